/*
 * Checks the announcement dialog and the start-up dialogs chosen by server settings. The list test
 * opens DLAnnouncementDialog directly and checks that tapping a row shows its content and marks
 * only that row, both before and after scrolling. The start-up tests use launchSyncLast so the
 * settings reply is the last to arrive, then read the latest dialog to see which one the settings
 * picked. Each setting goes through setting, so it is put back after the test.
 */
package com.elririx.bbysen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanix.mosdk.DLAnnouncementDialog;
import com.caltanix.mosdk.DLTipDialog;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** DLAnnouncementDialog from the settings, and the tips / update dialogs at start. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest extends AppHarness {
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.elririx.bbysen";

    /** Starts the app with the settings reply held until the ad request has failed, so the sync returns last. */
    private void launchSyncLast() {
        // The held replies are released only once the log shows the ad request failed, so the app
        // has handled that failure before the settings arrive.
        startHolding(AAS, () -> logged("Can't connect to ADS."));
        server.release(AAS);
        // Waits for init, so the start-up dialog, if any, has been shown.
        waitUntil(() -> logged("MOPlatform.initSuccess"));
    }

    private static boolean selected(View row) {
        Button b = row.findViewById(R.id.announcement_content_button_id);
        // A row counts as selected when its button's background gradient has exactly this colour;
        // any other colour reads as not selected.
        return 0xFF546E7A == ((GradientDrawable) b.getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void announcementShowsTheSelectedItemsContentAlsoOnceScrolled() {
        // Eighteen items is more than fit on screen, so the list can scroll and recycle rows.
        setting("mosdk_announcement_items", "Update,Event,Maintenance,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18");
        MOPlatform.instance().showAnnouncement(launch());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof DLAnnouncementDialog);
        // Lets the list lay out its rows before they are read with getChildAt.
        idle();
        TextView content = d.findViewById(R.id.mosdk_id_announcement_content_texview);
        assertEquals("News", ((TextView) d.findViewById(R.id.mosdk_id_announcement_form_headr_title_textview)).getText().toString());
        assertEquals("Version 1.1 adds new monsters.", content.getText().toString());
        ListView list = d.findViewById(R.id.mosdk_id_announcement_content_items_listview);
        // getChildAt counts visible rows, so before scrolling child 2 is the third item.
        list.getChildAt(2).findViewById(R.id.announcement_content_button_id).performClick();
        assertEquals("Servers are down on Monday 02:00-04:00 UTC.", content.getText().toString());
        assertTrue(selected(list.getChildAt(2)));
        assertFalse(selected(list.getChildAt(0)));

        // Scrolls by five row heights, so rows are recycled and child indices no longer match item
        // positions.
        list.scrollListBy(list.getChildAt(0).getHeight() * 5);
        idle();
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        list.getChildAt(1).findViewById(R.id.announcement_content_button_id).performClick();
        // Child 1 is the item at position first + 1, and items past the named ones show generic
        // content ending in that number; with first at 5 the text ends in 6.
        assertEquals("公告内容 " + (first + 1), content.getText().toString());
        // Only the tapped row is marked, so the mark follows the item and not the recycled view.
        for (int i = 0; i < list.getChildCount(); i++) assertEquals(i == 1, selected(list.getChildAt(i)));
    }

    @Test
    public void announcementAtStartWhenEnabled() {
        setting("mosdk_announcement_enable", "Y");
        launchSyncLast();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DLAnnouncementDialog);
    }

    @Test
    public void tipsAtStartAndOkOpensTheLink() {
        setting("mosdk_tip_logic_type", "tips");
        launchSyncLast();
        // The tips type shows a plain AlertDialog, whose message and buttons are read through the
        // shadow.
        AlertDialog tips = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 1.1 is out.", shadowOf(tips).getMessage().toString());
        assertEquals("Later", tips.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LINK, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateTipAtStartTakesPrecedenceAndOkOpensTheLink() {
        setting("mosdk_tip_logic_type", "update");
        // Both are on, and the update tip is the dialog left on top.
        setting("mosdk_announcement_enable", "Y");
        launchSyncLast();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof DLTipDialog);
        assertEquals("New version", ((TextView) update.findViewById(R.id.id_mosdk_u_tip_title_textView)).getText().toString());
        update.findViewById(R.id.id_mosdk_u_tip_ok_button).performClick();
        assertEquals(LINK, shadowOf(app).getNextStartedActivity().getDataString());
        // The OK button opens the link and leaves the dialog showing.
        assertTrue(update.isShowing());
    }
}
