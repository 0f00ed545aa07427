/*
 * Drives the floating ball that MOPlatform.showFloatWindow puts over the game. Each test first
 * sets the settings and the overlay permission, then starts the game and calls showFloatWindow. It
 * then builds FloatWindowService from the intent the app started, so the service adds its view to
 * the shadow window manager. ball() finds that view, tap() and pick() feed it touches and menu
 * clicks, and each item's screen is checked and closed before the next pick. Order matters: game()
 * must clear the billing bind first, and the service must be built before ball() can find
 * anything.
 */
package com.elririx.bbysen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.caltanix.mosdk.DLAnnouncementDialog;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.ui.AccountForm;
import com.caltanix.mosdk.floatwindow.SVActivity;
import com.caltanix.mosdk.floatwindow.service.FloatWindowService;
import com.caltanix.mosdk.floatwindow.view.FloatLayout;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The float window over the game, its menu from the settings and the screens its items open. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest extends AppHarness {
    /**
     * One user for every test; its role, server and language strings are only passed into
     * showFloatWindow and never read back here.
     */
    private final MOGameUser gameUser = new MOGameUser("role1", "server1", "en");

    /** The game started, with the Play billing bind it records as a started service cleared. */
    private PokemonActivity game() {
        PokemonActivity game = launch();
        // Without this, service() would pop the billing bind as the next started service and fail
        // its class-name check.
        shadowOf(app).clearStartedServices();
        return game;
    }

    /** The started FloatWindowService, run as the system runs it. */
    private ServiceController<FloatWindowService> service() {
        // getNextStartedService pops the queue, so each showFloatWindow start can be read only
        // once; a second call sees nothing.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), intent.getComponent().getClassName());
        // Building with the started intent and calling create() runs onCreate as the system would;
        // the ball exists in the window manager only after this.
        return Robolectric.buildService(FloatWindowService.class, intent).create();
    }

    private FloatLayout ball() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Scans every view the shadow window manager holds and returns the first FloatLayout, or
        // null once the service has removed it, as the first test asserts after destroy.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) if (v instanceof FloatLayout) return (FloatLayout) v;
        return null;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same time and the same point (5,5) read as a tap, not a drag, because
        // nothing moves between them.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Taps the ball and picks menu item i; returns the menu. */
    private ViewGroup pick(int i) {
        FloatLayout ball = ball();
        // The menu lives inside the ball's own layout, so it is found from the ball rather than
        // from any activity.
        ViewGroup menu = ball.findViewById(R.id.id_mosdk_floatwindow_menu);
        tap(ball);
        // A tap must show the menu; i counts children in menu order, which the first test pins as
        // Account, Facebook, Events, News, Help, Top up.
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.getChildAt(i).performClick();
        // Clicking an item hides the menu before its screen opens; idle() then runs the posted
        // work, so the screen exists when the caller looks for it.
        assertEquals(View.GONE, menu.getVisibility());
        idle();
        return menu;
    }

    @Test
    public void shownForALoggedInUserAndItsItemsOpenTheirScreens() {
        setting("mosdk_fw_enable", "Y");
        ShadowSettings.setCanDrawOverlays(true);
        PokemonActivity game = game();
        MOActivity terms = next(MOActivity.class);
        // Logs in through the plugin directly on the terms screen instead of a form button; the
        // wait blocks until MOPlatform reports the login.
        com.caltanix.mosdk.caltanix.Plugin.instance().guestLogin(terms);
        waitUntil(() -> MOPlatform.instance().logined());
        MOPlatform.instance().showFloatWindow(game, gameUser);
        ServiceController<FloatWindowService> service = service();
        ViewGroup menu = ball().findViewById(R.id.id_mosdk_floatwindow_menu);
        // The menu starts hidden, but its children already exist and are counted below.
        assertEquals(View.GONE, menu.getVisibility());
        StringBuilder titles = new StringBuilder();
        // Each item's title is followed by a comma, so six items give the string below, ending in
        // a comma.
        for (int i = 0; i < menu.getChildCount(); i++)
            titles.append(((TextView) menu.getChildAt(i).findViewById(R.id.id_mosdk_floatwindow_item_tittle)).getText()).append(',');
        assertEquals("Account,Facebook,Events,News,Help,Top up,", titles.toString());

        // Index 3 is News: it opens the announcement dialog, which is closed by its header button
        // before the next pick.
        pick(3);
        Dialog news = ShadowDialog.getLatestDialog();
        assertTrue(news instanceof DLAnnouncementDialog);
        news.findViewById(R.id.mosdk_id_announcement_form_header_close_button).performClick();

        // Index 5 is Top up: an SVActivity dialog whose web view loads the store page. It is
        // closed here by its own button.
        pick(5);
        Dialog sv = ShadowDialog.getLatestDialog();
        assertTrue(sv instanceof SVActivity);
        WebView web = sv.findViewById(R.id.id_mosdk_fw_sv_webview);
        assertEquals("http://pay.shop.example/store/app/index.html", shadowOf(web).getLastLoadedUrl());
        sv.findViewById(R.id.id_mosdk_fw_sv_close_button).performClick();
        // Top up is opened a second time to cover the back key path; idle then lets the ball come
        // back before the next pick.
        pick(5);
        ShadowDialog.getLatestDialog().onBackPressed(); // closed with the back key: the ball opens again below
        idle();

        // Facebook (index 1) and Events (index 2) each open an MOActivity whose form is
        // type-checked and closed with its own close button.
        pick(1);
        MOForm panel = next(MOActivity.class).getForm();
        assertTrue(panel instanceof com.caltanix.mosdk.facebook.SnsViewForm);
        panel.findViewById(R.id.mosdk_facebook_close).performClick();

        pick(2);
        MOForm mode1 = next(MOActivity.class).getForm();
        assertTrue(mode1 instanceof com.caltanix.mosdk.activitymodes.ActivityMode1);
        mode1.findViewById(R.id.id_mosdk_activity_close_activity_btn).performClick();

        // Help starts an outside activity rather than a dialog. That activity is built from the
        // started intent, set up, finished and torn down so its lifecycle completes.
        pick(4);
        Intent desk = shadowOf(app).getNextStartedActivity();
        assertEquals(com.helpshift.support.SupportActivity.class.getName(), desk.getComponent().getClassName());
        ActivityController<com.helpshift.support.SupportActivity> help =
                Robolectric.buildActivity(com.helpshift.support.SupportActivity.class, desk).setup();
        help.get().finish();
        help.pause().stop().destroy();

        // Account is picked last and its form is left open; the test then dismisses the ball.
        pick(0);
        assertTrue(next(MOActivity.class).getForm() instanceof AccountForm);

        // dismisFloatWindow only records a stop, so destroy() is called by hand to run onDestroy,
        // which removes the ball.
        MOPlatform.instance().dismisFloatWindow(game);
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(ball());
    }

    @Test
    public void straightDragMovesTheBallAndAnEmptyTypesMenuOpens() {
        setting("mosdk_fw_enable", "Y");
        // An empty types setting still gives a ball, whose menu opens with no items.
        setting("mosdk_fw_types", "");
        ShadowSettings.setCanDrawOverlays(true);
        MOPlatform.instance().showFloatWindow(game(), gameUser);
        service();
        FloatLayout ball = ball();
        ViewGroup menu = ball.findViewById(R.id.id_mosdk_floatwindow_menu);
        long t = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Held down at (5,5) and moved to (5,105), a move of 100 pixels straight down; the
        // window's y is then expected to be 100.
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 105, 0));
        assertEquals(100, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 105, 0));
        assertEquals(View.GONE, menu.getVisibility()); // a drag, not a tap
        // A clean tap after the drag opens the menu, so the drag leaves no state behind.
        tap(ball);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(0, menu.getChildCount());
    }

    @Test
    public void notShownUnlessEnabled() {
        // The enable setting is left unset, so even with overlay permission granted no service
        // starts.
        ShadowSettings.setCanDrawOverlays(true);
        MOPlatform.instance().showFloatWindow(game(), gameUser);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void overlayPermissionIsAskedOnceAndTheWindowStartsWhenGranted() {
        setting("mosdk_fw_enable", "Y");
        PokemonActivity game = game();
        // Activities the launch started are cleared, so the permission request is the next one
        // seen.
        shadowOf(app).clearNextStartedActivities();
        MOPlatform.instance().showFloatWindow(game, gameUser);
        // Without overlay permission, showFloatWindow asks for it through the system settings
        // screen for this package, for a result.
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:com.elririx.bbysen", ask.intent.getDataString());
        // A cancelled answer shows the toast checked below and starts no service.
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals("ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // A second call while the first request is unanswered does not ask again; this is the
        // "once" in the test name.
        MOPlatform.instance().showFloatWindow(game, gameUser);
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission now granted, RESULT_OK for the first request starts the service, so
        // the ball appears.
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_OK, null);
        service();
        assertTrue(ball() != null);
    }
}
