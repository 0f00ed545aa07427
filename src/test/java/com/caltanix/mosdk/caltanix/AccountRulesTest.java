/*
 * Checks the caltanix plugin's stored-account rules on new Plugin objects, with nothing launched:
 * list order, saving and reloading, migration of older comma-separated preferences, account kinds
 * read from the name, display names and the input validators. Plugins read the app's preferences,
 * so a new Plugin that loads them sees what an earlier one saved.
 */
package com.caltanix.mosdk.caltanix;

import static org.junit.Assert.*;

import android.app.Application;

import com.caltanix.mosdk.MOUser;
import com.caltanix.mosdk.MOUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The stored-account rules of the caltanix plugin, its account kinds and the form validators. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Joins the stored ids in list order with commas, for example "3,2,1".
     */
    private static String ids(Plugin plugin) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < plugin.getUsersCount(); i++) b.append(i > 0 ? "," : "").append(plugin.getUserAt(i).getID());
        return b.toString();
    }

    @Test
    public void accountJustAddedGoesFirstThenGuestsQuickAndNamed() {
        Plugin plugin = new Plugin();
        plugin.addUser(app, "1", "dev1@yk", "t", false, false, true);
        plugin.addUser(app, "2", "ann", "t", false, false, true);
        plugin.addUser(app, "3", "dev3@fb3", "t", false, false, true);
        // Adds not made current go to the front one after another: 1, 2 and then 3 give 3,2,1.
        assertEquals("3,2,1", ids(plugin));
        plugin.addUser(app, "4", "bea", "t", true, false, true);
        // Adding account 4 as current puts it first, followed by the guest 1, the quick account 3
        // and the named account 2, giving 4,1,3,2.
        assertEquals("4,1,3,2", ids(plugin));
        assertEquals("4", plugin.getUser().getID());
        plugin.addUser(app, "2", "ann", "t2", false, false, true);
        // Re-adding id 2 moves it to the front without a second entry and replaces its token.
        assertEquals("2,4,1,3", ids(plugin));
        assertEquals("t2", plugin.getUser("2").getToken());
    }

    @Test
    public void savedAccountsLoadBackWithTheCurrentOne() {
        Plugin plugin = new Plugin();
        plugin.addUser(app, "1", "ann", "t1", false, false, true);
        plugin.addUser(app, "2", "", "t2", "dev", true, "", "", Plugin.MOUSER_M_GUEST_SISKS_SHOWED, false, false, true);
        plugin.addUser(app, "3", "", "t3", "dev", false, "fb3", "", 0, true, false, true);
        plugin.addUser(app, "4", "", "t4", "", false, "", "g4", 0, false, true, true);
        Plugin loaded = new Plugin();
        loaded.loadUsers(app);
        // The reloaded order is 4, added last, then the guest, the quick account and the named
        // one; account 3 comes back as current, and the guest's device and modifiers, the bound
        // ids and the tokens all survive.
        assertEquals("4,2,3,1", ids(loaded));
        assertEquals("3", loaded.getUser().getID());
        MOUser guest = loaded.getUser("2");
        assertTrue(guest.isGuestAccount());
        assertEquals("dev", guest.getDevice());
        assertEquals(Plugin.MOUSER_M_GUEST_SISKS_SHOWED, guest.getModifiers());
        assertEquals("fb3", loaded.getUser("3").getFacebookID());
        assertEquals("g4", loaded.getUser("4").getGoogleID());
        assertEquals("t1", loaded.getUser("1").getToken());
    }

    @Test
    public void legacyAccountsAreMigratedOnce() {
        // Older format: parallel comma-separated lists of ids, names and tokens.
        app.getSharedPreferences("caltanix_accounts", 0).edit().putString("account_uid", "7,8")
            .putString("account_user", "ann,dev@yk").putString("account_token", "t7,t8").commit();
        Plugin plugin = new Plugin();
        plugin.loadUsers(app);
        // Migration puts the guest 8 ahead of the named 7 and empties the old id list; a second
        // load neither duplicates entries nor sets a current user.
        assertEquals("8,7", ids(plugin));
        assertTrue(plugin.getUser("8").isGuestAccount());
        assertEquals("", app.getSharedPreferences("caltanix_accounts", 0).getString("account_uid", ""));
        plugin.loadUsers(app);
        assertEquals("8,7", ids(plugin));
        assertNull(plugin.getUser());
    }

    @Test
    public void legacyAccountsWithAnEmptyLastTokenAreMigratedAndNotLogged() {
        app.getSharedPreferences("caltanix_accounts", 0).edit().putString("account_uid", "7,8")
            .putString("account_user", "ann,bea").putString("account_token", "tok7secret,").commit();
        Plugin plugin = new Plugin();
        plugin.loadUsers(app);
        assertEquals("8,7", ids(plugin));
        // An empty trailing token is kept as an empty token, and no log message contains the other
        // token.
        assertEquals("", plugin.getUser("8").getToken());
        assertEquals("", app.getSharedPreferences("caltanix_accounts", 0).getString("account_uid", ""));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains("tok7secret"));
    }

    @Test
    public void userNotStoredIsMovedToTopAndStaysCurrent() {
        Plugin plugin = new Plugin();
        plugin.addUser(app, "1", "ann", "t1", false, true, true);
        // An account not yet stored is added at the front and becomes current.
        plugin.moveUserToTop(app, new MOUser("2", "bea", "t2"));
        assertEquals("2,1", ids(plugin));
        assertEquals("2", plugin.getUser().getID());
    }

    @Test
    public void accountKindsFollowTheAccountName() {
        MOUser guest = new MOUser("1", "dev@yk", "t");
        // The name's suffix sets the kind: @yk marks a guest with the device before the @, @fb
        // adds a Facebook id after it, a name ending in @google carries the Google id before the
        // @, and a plain name is neither guest nor quick.
        assertTrue(guest.isGuestAccount());
        assertFalse(guest.isQuickAccount());
        assertEquals("dev", guest.getDevice());
        MOUser facebook = new MOUser("2", "dev@fb9", "t");
        assertTrue(facebook.isQuickAccount() && facebook.isFacebookBound() && !facebook.isGoogleBound());
        assertEquals("dev", facebook.getDevice());
        assertEquals("fb9", facebook.getFacebookID());
        MOUser google = new MOUser("3", "g5@google", "t");
        assertTrue(google.isQuickAccount() && google.isGoogleBound() && !google.isFacebookBound());
        assertEquals("g5", google.getGoogleID());
        MOUser named = new MOUser("4", "ann", "t");
        assertFalse(named.isGuestAccount() || named.isQuickAccount());
        assertEquals("ann", named.getName());
        assertEquals("", new MOUser("5", null, "t").getID());
        // Guests show as Guest with their id, Facebook accounts as Facebook with the id in
        // brackets, and named accounts as name with the id in brackets.
        assertEquals("Guest 1", MOUtil.getDisplayName(app, guest));
        assertEquals("Facebook (2)", MOUtil.getDisplayName(app, facebook));
        assertEquals("ann (4)", MOUtil.getDisplayName(app, named));
    }

    @Test
    public void validators() {
        assertTrue(MOUtil.validEmail("a.b-c@mail.example.com"));
        // Emails need a dotted domain and no spaces.
        assertFalse(MOUtil.validEmail("a@mail"));
        assertFalse(MOUtil.validEmail("a b@mail.example"));
        // validPassword accepts digest output but not a plain password; the level check accepts
        // six characters and refuses five.
        assertTrue(MOUtil.validPassword(MOUtil.digest("x")));
        assertFalse(MOUtil.validPassword("secret1"));
        assertTrue(MOUtil.validPasswordLevel("123456"));
        assertFalse(MOUtil.validPasswordLevel("12345"));
        assertTrue(MOUtil.validName("_a1"));
        // Names may start with an underscore but not a digit, and isDigits refuses 1e3.
        assertFalse(MOUtil.validName("1ab"));
        assertFalse(MOUtil.validUser(""));
        assertFalse(MOUtil.validCheckNumber(null));
        assertTrue(MOUtil.isDigits("10000001"));
        assertFalse(MOUtil.isDigits("1e3"));
    }
}
