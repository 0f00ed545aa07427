/*
 * Tests of the start-up ad shown on MOProgressForm before platform init is reported. Each ad test
 * turns ads on with server.showAds(true), starts the app with startHolding and a condition, and
 * later calls release on that host; adScreen() checks that init is not yet reported and returns
 * the form of the next started MOActivity.
 */
package com.elririx.bbysen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;

import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOProgressForm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start-up ad from the TLS ad stand-in (stubs/ads.json) on MOProgressForm, then init. */
@RunWith(RobolectricTestRunner.class)
public class StartAdTest extends AppHarness {
    private static final String AD = "ad.vendor.example/api/";

    @After
    public void stopAds() throws Exception {
        // Ads go back off after every test, so other tests start straight into init.
        server.showAds(false);
    }

    private MOProgressForm adScreen() {
        // Init must not be reported while the ad screen is up; the screen closes once it is.
        assertFalse(logged("MOPlatform.initSuccess"));
        MOActivity activity = next(MOActivity.class);
        assertEquals("case.progress", activity.getCase());
        return (MOProgressForm) activity.getForm();
    }

    @Test
    public void adShownAtStartWithItsImageAndProgressThenInitReported() throws Exception {
        server.showAds(true);
        startHolding(AAS, () -> shadowOf(app).peekNextStartedActivity() != null);
        MOProgressForm form = adScreen();
        server.release(AAS);
        // Once the image is hidden, the download is logged and the progress bar has a non-zero
        // maximum.
        waitUntil(() -> form.findViewById(R.id.mosdk_id_img).getVisibility() == View.INVISIBLE);
        assertTrue(logged("PF.downloaded"));
        assertTrue(((ProgressBar) form.findViewById(R.id.mosdk_progress_bar)).getMax() > 0);
        waitUntil(() -> logged("MOPlatform.initSuccess"));
        assertTrue(form.getActivity().isFinishing());
    }

    @Test
    public void adScreenClosesAndInitIsReportedWhenTheSyncReturnsFirst() throws Exception {
        server.showAds(true);
        // The ad host is released once the caltanix plugin is loaded, so the settings sync is done
        // first; the ad screen still opens, then closes when init is reported.
        startHolding(AD, () -> MOPlatform.instance().hasPlugin("com.caltanix.mosdk.caltanix.Plugin"));
        server.release(AD);
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MOProgressForm form = adScreen();
        waitUntil(() -> logged("MOPlatform.initSuccess"));
        assertTrue(form.getActivity().isFinishing());
    }

    @Test
    public void tapOnTheAdOpensItsLinkAndInitIsReported() throws Exception {
        server.showAds(true);
        startHolding(AAS, () -> shadowOf(app).peekNextStartedActivity() != null);
        MOProgressForm form = adScreen();
        form.findViewById(R.id.mosdk_id_ad).performClick();
        // Tapping the ad starts an activity whose data is the ad's link, before AAS is released.
        assertEquals("https://www.baidu.com/", shadowOf(app).getNextStartedActivity().getDataString());
        server.release(AAS);
        waitUntil(() -> logged("MOPlatform.initSuccess"));
    }

    @Test
    public void withoutAnAdInitIsReportedStraightAway() {
        launch();
        assertTrue(logged("MOPlatform.initSuccess"));
        assertEquals("case.user.terms", next(MOActivity.class).getCase());
    }
}
