/*
 * Checks that start-up syncs the app's settings, loads the caltanix and webpay plugins and opens
 * the terms form, and that init fails with no screen opened when the settings server cannot be
 * reached.
 */
package com.elririx.bbysen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.caltanix.ui.TermsForm;
import com.caltanix.mosdk.ui.MOActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppHarness {
    @Test
    public void startSyncsSettingsLoadsPluginsAndOpensLoginFlow() {
        launch();
        assertTrue(logged("MOPlatform.initSuccess"));
        MOPlatform platform = MOPlatform.instance();
        assertEquals("200015", platform.getValue("mosdk_app_name"));
        assertTrue(platform.hasPlugin("com.caltanix.mosdk.caltanix.Plugin"));
        assertTrue(platform.hasPlugin("com.caltanix.mosdk.webpay.Plugin"));
        MOActivity activity = next(MOActivity.class);
        assertEquals("case.user.terms", activity.getCase());
        assertTrue(activity.getForm() instanceof TermsForm);
    }

    @Test
    public void initFailsWithTheProgressTextWhenTheSettingsServerIsDown() {
        // The stored settings link is replaced before launch, pointing the sync at port 81 where
        // no server answers; commit writes it at once.
        app.getSharedPreferences("mosdk", 0).edit()
                .putString("mosdk.aas.link", "http://hk-aas.vendor.example:81/api/").commit();
        launch();
        assertTrue(logged("MOPlatform.initFailure: Sync failed!"));
        // A failed sync starts no screen at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
