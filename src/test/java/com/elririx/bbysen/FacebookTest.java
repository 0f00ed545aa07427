/*
 * Exercises Facebook login, the Facebook panel opened from the game page, the activity dialogs,
 * sharing, and the purchase events logged to Facebook. The device side is played by
 * FacebookActivity: signIn or signOut sets the account, and answer builds that activity for each
 * request the app starts and hands its result back. Each login, share or invite therefore runs
 * through startActivityForResult as on a device. Panel tests find buttons by their label text,
 * then wait on the test server's counters or the log, since likes, shares, invites and claims are
 * reported from background threads.
 */
package com.elririx.bbysen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOGameUser;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOShare;
import com.caltanix.mosdk.MOShareListener;
import com.caltanix.mosdk.MOShareType;
import com.caltanix.mosdk.MOWebLoaderActivity;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.Defaults;
import com.caltanix.mosdk.facebook.MOFacebookListener;
import com.caltanix.mosdk.facebook.Share;
import com.caltanix.mosdk.ui.MOActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.appevents.AppEventsLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Facebook login, the Facebook panel and activity dialogs, sharing, and Facebook's purchase events. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AppHarness {
    private PokemonActivity game;

    /** Starts the app, signs a Facebook account in on the device and logs in with it from DLLoginFrom. */
    private String facebookLogin() {
        // Agreed terms let the login form open straight away.
        Defaults.setTermsAgreed(app, true);
        game = launch();
        // The account must exist before the login button is tapped, since answer builds
        // FacebookActivity for that request at once.
        FacebookActivity.signIn("1000042", "Ann Lee", "2001", "2002");
        MOActivity form = next(MOActivity.class);
        form.getForm().findViewById(R.id.mosdk_id_facebook_login_btn).performClick();
        // Plays Facebook for the login request the form started.
        answer(form, false);
        waitUntil(() -> MOPlatform.instance().logined());
        // The platform's user id, which keys the server counters the tests read.
        return MOPlatform.instance().getUser().getID();
    }

    /** Plays the Facebook app for the request the activity started (or the user backing out), and hands the result back. */
    private Intent answer(Activity caller, boolean cancel) {
        ShadowActivity.IntentForResult r = shadowOf(caller).getNextStartedActivityForResult();
        // Fails if the app starts an intent that no manifest activity resolves.
        assertNotNull("declared in the manifest", app.getPackageManager().resolveActivity(r.intent, 0));
        // On cancel no Facebook activity is built, and the caller gets RESULT_CANCELED with no
        // data.
        Activity fb = cancel ? null : Robolectric.buildActivity(FacebookActivity.class, r.intent).setup().get();
        // Otherwise the built activity's own result code and intent are relayed, so success or
        // failure comes from how FacebookActivity answered.
        shadowOf(caller).receiveResult(r.intent, cancel ? Activity.RESULT_CANCELED : shadowOf(fb).getResultCode(),
                cancel ? null : shadowOf(fb).getResultIntent());
        idle();
        // The request intent is returned so tests can read what the app asked for.
        return r.intent;
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        // Searches depth-first, parent before children. The first view of the type matches, and
        // when text is given it must also be a TextView with exactly that text.
        if (type.isInstance(v) && (text == null || v instanceof TextView && text.contentEquals(((TextView) v).getText()))) return type.cast(v);
        // Leaf views skip the loop, since they are not ViewGroups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(MOActivity a, String text) {
        // Searches the form's whole window, so any TextView, buttons included, is found by its
        // label.
        View v = find(a.getForm().getWindow().getDecorView(), TextView.class, text);
        assertNotNull(text, v);
        v.performClick();
        // Idled so the click's posted work runs before the next step.
        idle();
    }

    /** The widths of the images shown on image buttons under v. */
    private static List<Integer> imageWidths(View v, List<Integer> widths) {
        // Only bitmap drawables count; other image buttons add nothing.
        if (v instanceof ImageButton && ((ImageButton) v).getDrawable() instanceof BitmapDrawable)
            widths.add(((BitmapDrawable) ((ImageButton) v).getDrawable()).getBitmap().getWidth());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) imageWidths(((ViewGroup) v).getChildAt(i), widths);
        return widths;
    }

    private PokemonActivity.JavaScriptMethods host() {
        // The game page's JavaScript object is registered on the XWalkView under host.
        return (PokemonActivity.JavaScriptMethods) find(game.getWindow().getDecorView(), XWalkView.class, null).getJavascriptInterface("host");
    }

    private MOActivity openPanel() {
        // Asks for the panel for role7 on server s1, as the page does.
        host().showFaceBook("role7", "s1");
        MOActivity panel = next(MOActivity.class);
        // Waits for the log line the panel writes when its like content has loaded.
        waitUntil(() -> logged("likeContent=======================end"));
        return panel;
    }

    @Test
    public void facebookLoginLogsIn() throws Exception {
        String uid = facebookLogin();
        // The user id is all digits.
        assertTrue(uid.matches("\\d+"));
        assertTrue(MOPlatform.instance().getUser().isFacebookBound());
        // The login is passed on to the game page with the user id.
        assertTrue(logged("enterGame('" + uid + "'"));
    }

    @Test
    public void panelShowsActivityAndReportsLikeShareInvite() throws Exception {
        String uid = facebookLogin();
        MOActivity panel = openPanel();
        // like: the app link opens and the like is reported
        click(panel, "Like us");
        // The like opens MOWebLoaderActivity.
        assertEquals(MOWebLoaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Waits for both the report to the server and the end of the loading state, so the next
        // click is not blocked.
        waitUntil(() -> logged(":/platform/activity/facebook/onlike:") && !MOActivity.isLoading());
        // share: the share dialog, then the share is reported and its success shown
        click(panel, "Share");
        click(panel, "Post");
        // Facebook answers the share dialog's request.
        answer(panel, false);
        waitUntil(() -> "Done!".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one share is recorded for the user.
        assertEquals(1, server.fbCount("share", uid));
        // invite: the server's reward rows, then a request with its title to the device user's friends
        click(panel, "Invite");
        View form = panel.getForm().getWindow().getDecorView();
        // These rows come from the server's invite reward data.
        assertNotNull(find(form, TextView.class, "Invite 3 friends"));
        assertNotNull(find(form, TextView.class, "200 gems"));
        assertNotNull(find(form, TextView.class, "0/10 invited"));
        click(panel, "Send");
        Intent request = answer(panel, false);
        // The invite request carries the title the app set.
        assertEquals("Join me in Pokemon Bbysen", request.getStringExtra("title"));
        waitUntil(() -> server.fbCount("invite", uid) == 2);
    }

    @Test
    public void panelModel1ClaimsRewardOnce() throws Exception {
        String uid = facebookLogin();
        MOActivity panel = openPanel();
        click(panel, "Event");
        click(panel, "Claim");
        // The claim is done once the server records reward 301 and loading has ended.
        waitUntil(() -> server.rewardClaimed(uid, "301") && !MOActivity.isLoading());
        // A successful claim opens the event page for that activity.
        assertEquals("http://activity.gamevendor.example/event/301", shadowOf(app).getNextStartedActivity().getStringExtra("urlforload"));
        click(panel, "Claim");
        // A second claim of the same reward is refused, as the log shows.
        waitUntil(() -> logged("reward already claimed"));
    }

    @Test
    public void panelTabsShowTheirImagesAndTheShareSeesAndClosesThePanel() throws Exception {
        // The w value in each image URL is checked against the shown bitmap's width: 41 for the
        // like tab, 43 for the event tab.
        setting("mosdk_like_image_url", "http://img5.duitang.com/bbysen/like.png?w=41");
        setting("mosdk_model_model1_image", "http://img5.duitang.com/bbysen/event301.png?w=43");
        facebookLogin();
        MOShare share = MOPlatform.instance().getShare(MOShareType.Facebook);
        // No panel is open yet.
        assertFalse(share.checkSnsView());
        MOActivity panel = openPanel();
        View form = panel.getForm().getWindow().getDecorView();
        // The like tab's image shows first; the event tab's image shows only after that tab is
        // chosen.
        waitUntil(() -> imageWidths(form, new ArrayList<>()).contains(41));
        click(panel, "Event");
        waitUntil(() -> imageWidths(form, new ArrayList<>()).contains(43));
        assertTrue(share.checkSnsView());
        // Closing through the share finishes the panel activity.
        share.closeSnsView();
        assertTrue(panel.isFinishing());
        assertFalse(share.checkSnsView());
    }

    @Test
    public void failedFriendListRequestTellsThePanel() throws Exception {
        game = launch();
        // Works on the Share plugin directly, without a login.
        Share share = (Share) MOPlatform.instance().getShare(MOShareType.Facebook);
        List<String> told = new ArrayList<>();
        // A dynamic proxy records the name of every listener method called.
        share.setFacebookSnsListener((MOFacebookListener) Proxy.newProxyInstance(MOFacebookListener.class.getClassLoader(),
                new Class<?>[] { MOFacebookListener.class }, (p, m, a) -> told.add(m.getName())));
        // The current token has the value expired and the user_friends permission, and the friend
        // list request made with it fails.
        AccessToken.setCurrentAccessToken(new AccessToken("expired", "1000042", List.of("user_friends")));
        share.doInvite();
        waitUntil(() -> !told.isEmpty());
        // Only the error callback is called, and only once.
        assertEquals(List.of("onInviteError"), told);
    }

    @Test
    public void shareTellsShareListener() throws Exception {
        game = launch();
        List<String> told = new ArrayList<>();
        MOPlatform.instance().setShareListener(new MOShareListener() {
            public void onShareSuccess() { told.add("success"); }
            public void onShareError() { told.add("error"); }
            public void onShareCancel() { told.add("cancel"); }
        });
        Bundle link = new Bundle();
        link.putString("action", "update");
        link.putString("title", "Bbysen");
        link.putString("url", "http://fb.gamevendor.example/bbysen");
        // Signed in on the device, so the first share succeeds.
        FacebookActivity.signIn("1000042", "Ann Lee");
        MOPlatform.instance().share(game, MOShareType.Facebook, link);
        // The url in the bundle reaches the Facebook share request.
        assertEquals("http://fb.gamevendor.example/bbysen", answer(game, false).getStringExtra("url"));
        MOPlatform.instance().share(game, MOShareType.Facebook, link);
        // Backing out gives the cancel callback.
        answer(game, true);
        // Signed out, Facebook answers with a failure even though the request is not cancelled,
        // which gives the error callback.
        FacebookActivity.signOut();
        MOPlatform.instance().share(game, MOShareType.Facebook, link);
        answer(game, false);
        // One callback per share, in order.
        assertEquals(List.of("success", "cancel", "error"), told);
    }

    @Test
    public void activityDialogsClaimRewards() throws Exception {
        String uid = facebookLogin();
        MOShare share = MOPlatform.instance().getShare(MOShareType.Facebook);
        share.showModel2View(game, MOPlatform.instance().getUser(), new MOGameUser("role7", "s1", "en"), null);
        MOActivity model2 = next(MOActivity.class);
        ImageView picture = model2.getForm().findViewById(R.id.mosdk_id_activity_model2_content_imageview);
        // The picture loads in the background; the dialog is ready once a bitmap is set.
        waitUntil(() -> picture.getDrawable() instanceof BitmapDrawable);
        click(model2, "Go");
        // Go claims reward 302 and opens its event page.
        waitUntil(() -> server.rewardClaimed(uid, "302"));
        assertEquals("http://activity.gamevendor.example/event/302", shadowOf(app).getNextStartedActivity().getStringExtra("urlforload"));
        share.showActivityMode1View(game, MOPlatform.instance().getUser(), new MOGameUser("role7", "s1", "en"), null);
        MOActivity mode1 = next(MOActivity.class);
        View description = mode1.getForm().findViewById(R.id.id_mosdk_activity_mode1_decription_view);
        View show = mode1.getForm().findViewById(R.id.id_mosdk_activity_mode1_show_description_btn);
        // The button toggles the description between shown and gone.
        show.performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        show.performClick();
        assertEquals(View.GONE, description.getVisibility());
        click(mode1, "Claim");
        // Claim in mode1 claims reward 304.
        waitUntil(() -> server.rewardClaimed(uid, "304"));
    }

    @Test
    public void purchaseEndIsLoggedToFacebook() throws Exception {
        game = launch();
        // Fires one billing.end per pay type, straight on the platform, with the same TWD product.
        for (String type : new String[] { "gp", "mycard" }) {
            MOEvent e = new MOEvent(this, "event.platform.billing.end");
            e.put("arg.product", new MOProduct("com.elririx.bbysen.gems60", type, "en", "60 Gems", "", "NT$30", "TWD", "NT$", 1000000L, "1"));
            // The game activity goes with the event as its context.
            e.put("arg.context", game);
            MOPlatform.instance().trigger(e);
        }
        List<String> bought = new ArrayList<>();
        for (String e : AppEventsLogger.events()) {
            // Each logged event is a space-separated string: name, amount, currency.
            String[] p = e.split(" ");
            // Amounts are rounded to two decimals so they can be compared as text.
            if (p[0].equals("fb_mobile_purchase")) bought.add(String.format("%.2f %s", Double.parseDouble(p[1]), p[2]));
        }
        // The gp purchase is logged in the product's currency, 1000000 giving 1.00 TWD, while the
        // mycard one is logged as 0.03 USD.
        assertEquals(List.of("1.00 TWD", "0.03 USD"), bought);
    }

    @Test
    public void showFaceBookLoggedOutDoesNothing() throws Exception {
        game = launch();
        // The login form is taken off the queue, so the check below sees only what showFaceBook
        // starts.
        next(MOActivity.class); // the login form
        host().showFaceBook("role7", "s1");
        // While logged out, no panel opens.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
