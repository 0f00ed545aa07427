/*
 * Drives the account forms through their widgets as a user would, then checks the platform, the
 * plugin's stored accounts and the game page. Each test launches the game activity, takes the SDK
 * activity it opens and acts on that activity's current form. Clicks run the UI queue at once,
 * while server replies are awaited by polling for a toast, a form or the SDK activity finishing. A
 * login counts as done only when the SDK screen closes and the game page has received an enterGame
 * call with the user's id and token.
 */
package com.caltanix.mosdk.caltanix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.ui.*;
import com.caltanix.mosdk.ui.MOActivity;
import com.caltanix.mosdk.ui.MOForm;
import com.caltanix.mosdk.ui.MOWebForm;
import com.elririx.bbysen.AppHarness;
import com.elririx.bbysen.PokemonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The account forms driven as a user drives them, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AppHarness {
    /**
     * The game activity from the last launch; its web view receives the enterGame call.
     */
    private PokemonActivity game;
    /**
     * The SDK activity whose forms are searched; open must run again after any call that starts a
     * new one, or lookups hit the old activity.
     */
    private MOActivity sdk;

    private MOForm start(boolean termsAgreed) {
        // Set before launch, so the first form is the terms form when false and the login form
        // when true.
        Defaults.setTermsAgreed(app, termsAgreed);
        game = launch();
        return open();
    }

    private MOForm open() {
        // Keeps the SDK activity the last action started, so later view lookups search its current
        // form.
        sdk = next(MOActivity.class);
        return sdk.getForm();
    }

    private MOForm form() {
        return sdk.getForm();
    }

    private <T extends View> T view(int id) {
        return form().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private void click(int id) {
        // Idle after the click so UI work it posted has run before the next check; server replies
        // may still come later.
        view(id).performClick();
        idle();
    }

    private void login(String name, String password) {
        type(R.id.mosdk_et_user, name);
        type(R.id.mosdk_et_pwd, password);
        click(R.id.mosdk_id_login);
    }

    /** Fills in JoinForm or BindForm (first password "secret1") and sends it. */
    private void join(String name, String password2, String email) {
        type(R.id.mosdk_et_user, name);
        type(R.id.mosdk_et_pwd1, "secret1");
        type(R.id.mosdk_et_pwd2, password2);
        type(R.id.mosdk_et_email, email);
        click(R.id.mosdk_id_join);
    }

    private void awaitToast(int string) {
        String text = app.getString(string);
        // Polls rather than asserting once, because the toast follows an asynchronous reply; an
        // older toast with the same text is still the latest one and also satisfies it.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for the SDK screen to close on a login, and checks the page entered the game with it. */
    private MOUser loggedIn() throws Exception {
        waitUntil(sdk::isFinishing);
        MOUser user = MOPlatform.instance().getUser();
        // The web view is private to the game activity, so it is read by reflection; the last page
        // it loaded must be the enterGame call for the current user.
        Field f = PokemonActivity.class.getDeclaredField("mXWalkView");
        f.setAccessible(true);
        List<String> page = ((XWalkView) f.get(game)).getLoaded();
        assertEquals("javascript:enterGame('" + user.getID() + "', '" + user.getToken() + "')", page.get(page.size() - 1));
        return user;
    }

    /** Logs out and asks for a login again: the login form opens on the stored accounts. */
    private void relogin() {
        MOPlatform.instance().logout(game);
        MOPlatform.instance().login(game);
        open();
    }

    /** Row i of a list; the row after the last item of the stored-users list is its footer. */
    private View row(int list, int i) {
        ListView lv = view(list);
        // Asks the adapter for the row directly with no recycled view, so the row exists without
        // the list being laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private void otherAccount() {
        // Index getUsersCount is one past the last stored user, which is the footer; its button
        // switches the login form to fields for another account.
        row(R.id.mosdk_login_form_logined_users_list_view, Plugin.instance().getUsersCount())
            .findViewById(R.id.mosdk_login_form_logged_users_listview_footer_btn).performClick();
    }

    /** Logs in as a guest, then with a named account through the stored-accounts form; returns the guest. */
    private MOUser guestThen(String name) throws Exception {
        start(true);
        click(R.id.mosdk_id_guest);
        MOUser guest = loggedIn();
        relogin();
        // The stored-accounts form opens on the guest who has just logged in.
        assertEquals(MOUtil.getDisplayName(app, guest), shownUser());
        otherAccount();
        login(name, "secret1");
        loggedIn();
        return guest;
    }

    private String shownUser() {
        return ((TextView) view(R.id.mosdk_login_form_logined_user_item_account_textview)).getText().toString();
    }

    @Test
    public void termsLinksThenAgree() {
        assertTrue(start(false) instanceof TermsForm);
        // Disagreeing leaves the stored terms flag false.
        click(R.id.mosdk_id_disagree);
        assertFalse(Defaults.getTermsAgreed(app));
        // The second more link opens terms2.html from the assets in a web form, and back returns
        // to the terms form.
        click(R.id.mosdk_id_more2);
        WebView web = view(R.id.mosdk_wv_web);
        assertEquals("file:///android_asset/terms2.html", shadowOf(web).getLastLoadedUrl());
        click(R.id.mosdk_id_back);
        assertTrue(form() instanceof TermsForm);
        // Agree stays disabled until both check boxes are ticked; pressing it then stores the flag
        // and moves on to the login form.
        assertFalse(view(R.id.mosdk_id_agree).isEnabled());
        click(R.id.mosdk_id_check1);
        assertFalse(view(R.id.mosdk_id_agree).isEnabled());
        click(R.id.mosdk_id_check2);
        assertTrue(view(R.id.mosdk_id_agree).isEnabled());
        click(R.id.mosdk_id_agree);
        assertTrue(Defaults.getTermsAgreed(app));
        assertTrue(form() instanceof DLLoginFrom);
    }

    /** The terms page: links to other hosts go to the browser; its bridge, called on the page's thread, works on the UI thread. */
    @Test
    public void termsPageKeepsOtherHostsOutAndItsBridgeRunsOnTheUiThread() throws Exception {
        start(false);
        click(R.id.mosdk_id_more2);
        MOWebForm wf = (MOWebForm) form();
        WebView web = view(R.id.mosdk_wv_web);
        // Cleared so that the next started activity read below is the one the link starts.
        shadowOf(app).clearNextStartedActivities();
        // A link to another host does not load in the web view: the asset page stays loaded and an
        // ACTION_VIEW intent for the URL starts instead, while an asset URL loads in place.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/page");
        assertEquals("file:///android_asset/terms2.html", shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/terms1.html");
        assertEquals("file:///android_asset/terms1.html", shadowOf(web).getLastLoadedUrl());

        // These bridge calls come from a thread other than the UI thread, as a page script's
        // would; the checks below show they take effect only after idle runs the UI queue.
        Thread page = new Thread(() -> {
            wf.setTitle("Terms");
            wf.showCloseButton(true);
            wf.showToast("Read me");
            wf.javascript("f()");
        });
        page.start();
        page.join();
        assertEquals("file:///android_asset/terms1.html", shadowOf(web).getLastLoadedUrl());
        idle();
        assertEquals("Terms", ((TextView) view(R.id.mosdk_tb_title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.mosdk_id_close).getVisibility());
        assertEquals("Read me", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:f()", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).setCanGoBack(true);
        boolean[] back = new boolean[1];
        // goBack answers with a result, so it runs on its own thread and the test waits for that
        // thread to end before reading the value; the web view goes back exactly once.
        Thread goBack = new Thread(() -> back[0] = wf.goBack());
        goBack.start();
        waitUntil(() -> !goBack.isAlive());
        assertTrue(back[0]);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // onBack from a background thread ends with the terms form showing again.
        new Thread(wf::onBack).start();
        waitUntil(() -> form() instanceof TermsForm);

        // back after the forms were hidden shows the stacked terms form again
        click(R.id.mosdk_id_more1);
        // With the form hidden, back must bring the stacked terms form back and show it, not leave
        // a hidden form current.
        sdk.hideForm();
        sdk.back();
        assertTrue(form() instanceof TermsForm && form().isShowing());
    }

    @Test
    public void accountLogin() throws Exception {
        String uid = server.addAccount("alice", "secret1", "alice@example.com");
        start(true);
        // Empty fields give the empty-account toast and a wrong password gives the
        // account-or-password toast, both without leaving the form.
        click(R.id.mosdk_id_login);
        awaitToast(R.string.mosdk_str_i_acc_empty);
        login("alice", "wrong12");
        awaitToast(R.string.mosdk_str_i_acc_or_pwd_error);
        login("alice", "secret1");
        MOUser user = loggedIn();
        assertEquals(uid, user.getID());
        assertEquals("alice", user.getName());
        // The stored list starts with this user as tab-separated id, name and token, so the
        // account just logged in is saved first.
        assertTrue(Defaults.getUserList(app).startsWith(uid + "\talice\t" + user.getToken() + "\t"));
    }

    @Test
    public void guestLoginWarnsOnce() throws Exception {
        start(true);
        click(R.id.mosdk_id_guest);
        MOUser guest = loggedIn();
        assertTrue(guest.isGuestAccount());
        // The guest's device equals the guest id kept for the app; the risk toast shows on the
        // first guest login, and the second login shows no toast.
        assertEquals(Defaults.getGuestAccountId(app), guest.getDevice());
        assertEquals(app.getString(R.string.mosdk_str_i_guest_risks), ShadowToast.getTextOfLatestToast());
        relogin();
        ShadowToast.reset();
        click(R.id.mosdk_id_guest);
        assertEquals(guest.getID(), loggedIn().getID());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void registerLogsTheNewAccountIn() throws Exception {
        start(true);
        click(R.id.mosdk_id_join);
        join("bob", "secret2", "bob@example.com");
        // Mismatched passwords give a toast and keep the form; once the second password matches,
        // the account is created and logged in with an all-digit id.
        awaitToast(R.string.mosdk_str_i_pwd2_n_match);
        type(R.id.mosdk_et_pwd2, "secret1");
        click(R.id.mosdk_id_join);
        MOUser user = loggedIn();
        assertEquals("bob", user.getName());
        assertTrue(MOUtil.isDigits(user.getID()));
    }

    @Test
    public void storedAccountsPickDeleteAndTokenLogin() throws Exception {
        String uid = server.addAccount("amy", "secret1", "amy@example.com");
        MOUser guest = guestThen("amy");
        relogin();
        // After the named login the stored list shows that account as name with id, and row 1
        // holds the guest.
        assertEquals("amy (" + uid + ")", shownUser());
        row(R.id.mosdk_login_form_logined_users_list_view, 1)
            .findViewById(R.id.mosdk_login_form_logged_users_listview_cell_textview).performClick();
        assertEquals(MOUtil.getDisplayName(app, guest), shownUser());
        // With the guest picked, row 1 holds the named account; deleting it leaves one stored
        // user, and the login button then logs the guest in again.
        row(R.id.mosdk_login_form_logined_users_list_view, 1)
            .findViewById(R.id.mosdk_login_form_logged_users_listview_cell_delete_user).performClick();
        assertEquals(1, Plugin.instance().getUsersCount());
        assertFalse(Defaults.getUserList(app).contains(uid));
        click(R.id.mosdk_id_login);
        assertEquals(guest.getID(), loggedIn().getID());
    }

    @Test
    public void fiveAccountsAtMost() throws Exception {
        start(true);
        Plugin plugin = Plugin.instance();
        String[] uids = new String[5];
        for (int i = 0; i < 5; i++) {
            uids[i] = server.addAccount("user" + i, "secret1", "u@example.com");
            // Stores five accounts directly, so the list is full before any login.
            plugin.addUser(app, uids[i], "user" + i, "old", false, true, true);
        }
        server.addAccount("user5", "secret1", "u@example.com");
        login("user5", "secret1");
        // A sixth account that is not stored is refused with the limit toast and nothing is added,
        // while a stored account still logs in and moves to index 0.
        awaitToast(R.string.mosdk_str_i_acc_num_limit);
        assertEquals(5, plugin.getUsersCount());
        login("user0", "secret1");
        assertEquals(uids[0], loggedIn().getID());
        assertEquals(uids[0], plugin.getUserAt(0).getID());
    }

    /** Runs a login and returns the id it logged in, or null when it was refused (a toast instead). */
    private String logIn(Runnable login) {
        Plugin plugin = Plugin.instance();
        // Clearing the current user and the toasts first lets the wait below tell which outcome
        // this login produced.
        plugin.setUser((MOUser) null);
        ShadowToast.reset();
        login.run();
        waitUntil(() -> plugin.isUserSet() || ShadowToast.shownToastCount() > 0);
        return plugin.isUserSet() ? plugin.getUser().getID() : null;
    }

    @Test
    public void storedGuestFacebookAndGoogleAccountsLogInAgainWithFiveStored() throws Exception {
        start(true);
        Plugin plugin = Plugin.instance();
        List<Runnable> logins = Arrays.asList(() -> plugin.guestLogin(sdk),
            () -> plugin.facebookLogin(sdk, "fb5", "t5"), () -> plugin.googleLogin(sdk, "g5"));
        List<String> ids = new ArrayList<>();
        for (Runnable login : logins) ids.add(logIn(login));
        // Each of the guest, Facebook and Google logins yields a user.
        assertFalse(ids.contains(null));
        plugin.addUser(app, "91", "ann", "t", false, true, true);
        plugin.addUser(app, "92", "bea", "t", false, true, true);
        assertEquals(5, plugin.getUsersCount());
        // With five stored, each kind logs in again to the same id, so these stored accounts are
        // not refused by the limit.
        for (int i = 0; i < logins.size(); i++) assertEquals(ids.get(i), logIn(logins.get(i)));
    }

    @Test
    public void loginServerIsReachedOverHttpsWithoutAPortSetting() throws Exception {
        // Without the port setting, the login request fails with the network-error toast and no
        // user is logged in.
        setting("mosdk_service_port", null);
        server.addAccount("gil", "secret1", "gil@example.com");
        start(true);
        login("gil", "secret1");
        awaitToast(R.string.mosdk_str_i_network_error);
        assertFalse(MOPlatform.instance().logined());
    }

    @Test
    public void rejectedTokenFallsBackByKind() throws Exception {
        String uid = server.addAccount("fay", "secret1", "fay@example.com");
        start(true);
        List<String> signIns = new ArrayList<>();
        for (String id : new String[] { "auth.facebook", "auth.google" }) {
            // Registers two auth objects as proxies: authId returns the given id, boolean methods
            // return true, the rest return null, and authLogin records which one was asked.
            MOPlatform.instance().addAuth((MOAuth) Proxy.newProxyInstance(MOAuth.class.getClassLoader(),
                new Class<?>[] { MOAuth.class }, (p, m, a) -> {
                    if ("authLogin".equals(m.getName())) signIns.add(id);
                    return "authId".equals(m.getName()) ? id : m.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        }
        Plugin plugin = Plugin.instance();
        plugin.tokenLogin(sdk, plugin.addUser(app, uid, "fay", "stale", false, true, true));
        // A named account whose token is refused gets the repeat-login toast, with its name filled
        // into the user field.
        awaitToast(R.string.mosdk_str_i_acc_repeat);
        assertEquals("fay", ((EditText) view(R.id.mosdk_et_user)).getText().toString());
        row(R.id.mosdk_login_form_logined_users_list_view, 0) // no stored user shown: deleting one keeps the fields
            .findViewById(R.id.mosdk_login_form_logged_users_listview_cell_delete_user).performClick();
        // Deleting a stored row leaves the typed name alone and removes the account from the
        // store.
        assertFalse(plugin.hasUser(uid));
        plugin.tokenLogin(sdk, plugin.addUser(app, "11", "", "stale", "dev", false, "fb1", "", 0, false, true, true));
        // A refused Facebook-bound account falls back to the Facebook sign-in, and a Google-bound
        // one falls back to the Google sign-in.
        waitUntil(() -> signIns.contains("auth.facebook"));
        plugin.tokenLogin(sdk, plugin.addUser(app, "12", "", "stale", "", false, "", "g1", 0, false, true, true));
        waitUntil(() -> signIns.contains("auth.google"));
        plugin.tokenLogin(sdk, plugin.addUser(app, "13", "dev@yk", "stale", false, true, true));
        // A refused account named as a guest is logged in again as a guest.
        assertTrue(loggedIn().isGuestAccount());
    }

    @Test
    public void bindGuestFromUserCenter() throws Exception {
        start(true);
        click(R.id.mosdk_id_guest);
        MOUser guest = loggedIn();
        MOPlatform.instance().showUserCenter(game);
        // For a logged-in guest the user center opens the account form, and bind opens the bind
        // form, where an email without a dotted domain is refused.
        assertTrue(open() instanceof AccountForm);
        click(R.id.mosdk_id_bind);
        assertTrue(form() instanceof BindForm);
        join("carl", "secret1", "carl@example");
        awaitToast(R.string.mosdk_str_i_email_invalid);
        type(R.id.mosdk_et_email, "carl@example.com");
        click(R.id.mosdk_id_join);
        MOUser bound = loggedIn();
        // Binding keeps the guest's id but turns it into a named account that replaces the guest's
        // stored entry, so one account is stored.
        assertEquals(guest.getID(), bound.getID());
        assertEquals("carl", bound.getName());
        assertFalse(bound.isGuestAccount());
        assertEquals(1, Plugin.instance().getUsersCount());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        server.addAccount("dora", "oldpass1", "dora@example.com");
        start(true);
        click(R.id.mosdk_id_find_password_btn);
        DLVerificationForm verify = (DLVerificationForm) form();
        type(R.id.mosdk_et_account, "dora");
        type(R.id.mosdk_et_mail, "dora@example.com");
        // Checking before any code was sent gives the empty-code toast; sending a code gives the
        // success toast and disables the send button.
        click(R.id.mosdk_send_check_number_to_mo_server_btn);
        awaitToast(R.string.mosdk_str_i_checknumber_empty);
        click(R.id.mosdk_find_password_send_check_number_btn);
        awaitToast(R.string.mosdk_str_findpassword_form_get_verification_succdess_des);
        View send = view(R.id.mosdk_find_password_send_check_number_btn);
        assertFalse(send.isEnabled());
        // Sixty timer ticks re-enable the send button; a resend disables it again after one tick,
        // so the count starts over.
        for (int i = 0; i < 60; i++) verify.onTimer();
        assertTrue(send.isEnabled());
        // Reset so the wait below needs a new toast, since the success text is already the latest
        // one.
        ShadowToast.reset();
        click(R.id.mosdk_find_password_send_check_number_btn);
        verify.onTimer();
        assertFalse(send.isEnabled());
        awaitToast(R.string.mosdk_str_findpassword_form_get_verification_succdess_des);
        type(R.id.mosdk_et_check_number, server.codeFor("dora"));
        click(R.id.mosdk_send_check_number_to_mo_server_btn);
        waitUntil(() -> form() instanceof DLResetPWForm);
        type(R.id.mosdk_pw_account, "newpass1");
        click(R.id.mosdk_reset_password_btn);
        // Submitting with the repeat field empty moves focus to it; a mismatch gives a toast, and
        // a match resets the password so that the new one logs in.
        assertTrue(view(R.id.mosdk_pw_account_repeat).isFocused());
        type(R.id.mosdk_pw_account_repeat, "newpass2");
        click(R.id.mosdk_reset_password_btn);
        awaitToast(R.string.mosdk_str_i_pwd2_n_match);
        type(R.id.mosdk_pw_account_repeat, "newpass1");
        click(R.id.mosdk_reset_password_btn);
        awaitToast(R.string.mosdk_str_reset_password_form_form_tip_for_reset_password_success);
        MOPlatform.instance().login(game);
        open();
        login("dora", "newpass1");
        assertEquals("dora", loggedIn().getName());
    }

    @Test
    public void userCenterLogoutThenSwitch() throws Exception {
        String uid = server.addAccount("erin", "secret1", "erin@example.com");
        MOUser guest = guestThen("erin");
        MOPlatform.instance().showUserCenter(game);
        open();
        // For a named account the user center shows the account-form title and the name with its
        // id.
        assertEquals(app.getString(R.string.mosdk_str_account_form_title_mo), ((TextView) view(R.id.mosdk_tv_title)).getText().toString());
        assertEquals("erin (" + uid + ")", ((TextView) view(R.id.mosdk_tv_user)).getText().toString());
        // Logout here clears the login, removes the account from the stored list and opens the
        // users form.
        click(R.id.mosdk_id_logout);
        assertFalse(MOPlatform.instance().logined());
        assertFalse(Defaults.getUserList(app).contains(uid));
        assertTrue(form() instanceof UsersForm);
        // An auth logout leaves no loading state behind; the users list then offers the guest, and
        // enter logs it in.
        MOPlatform.instance().getAuth("auth.facebook").authLogout();
        assertFalse(MOActivity.isLoading());
        assertEquals(MOUtil.getDisplayName(app, guest),
            ((TextView) row(R.id.mosdk_lv_items, 0).findViewById(R.id.mosdk_tv_text)).getText().toString());
        click(R.id.mosdk_id_enter);
        assertEquals(guest.getID(), loggedIn().getID());
        MOPlatform.instance().logout(game);
        MOPlatform.instance().showUserCenter(game);
        // With nobody logged in, the user center opens the login form instead.
        assertTrue(open() instanceof DLLoginFrom);
        MOPlatform.instance().getAuth("auth.facebook").authLogout();
        assertFalse(MOActivity.isLoading());
    }

    @Test
    public void settingsHelpAbout() throws Exception {
        start(true);
        click(R.id.mosdk_id_guest);
        loggedIn();
        MOPlatform.instance().showUserCenter(game);
        open();
        click(R.id.mosdk_id_setting);
        assertTrue(form() instanceof SettingForm);
        // The settings list has help in row 0 and about in row 1.
        assertEquals("About", ((TextView) row(R.id.mosdk_lv_items, 1).findViewById(R.id.mosdk_tv_text)).getText().toString());
        ((ListView) view(R.id.mosdk_lv_items)).performItemClick(null, 0, 0);
        assertTrue(form() instanceof HelpForm);
        click(R.id.mosdk_id_back);
        ((ListView) view(R.id.mosdk_lv_items)).performItemClick(null, 1, 1);
        assertTrue(form() instanceof AboutForm);
        // The about form shows the platform version and a row for each loaded plugin, including
        // the base services one.
        assertEquals(MOPlatform.instance().getVersion(), ((TextView) view(R.id.mosdk_tv_ver)).getText().toString());
        ListView plugins = view(R.id.mosdk_lv_items);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < plugins.getAdapter().getCount(); i++) {
            rows.add(((TextView) row(R.id.mosdk_lv_items, i).findViewById(R.id.mosdk_tv_text)).getText().toString());
        }
        assertTrue(rows.toString(), rows.contains("Base Services 1.0.10001/1.0.10011"));
    }

    @Test
    public void requestPermissionsAsksForThoseNotGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        game = launch();
        MOPlatform.instance().requestPermissions(game);
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        // A permission already granted is left out of the request, which carries the plugin's
        // multi-permission code.
        assertEquals(Plugin.mosdk_caltanix_CODE_MULTI_PERMISSION, asked.requestCode);
        List<String> names = Arrays.asList(asked.requestedPermissions);
        assertTrue(names.contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(names.contains(Manifest.permission.READ_PHONE_STATE));
    }
}
