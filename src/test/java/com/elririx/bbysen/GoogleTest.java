/*
 * Runs the SDK's Google parts against the game: sign-in, product prices from the store, Play
 * purchases and the payment list. The game's callbacks print their results to System.out, so each
 * test wraps it and printed() searches what was written; count() and logged() search the log. A
 * test calls start() to log in as a guest and wait for products, and pay() to create an order and
 * open the purchase screen. answer() then runs that screen and passes its result back to the
 * caller under the request code. Afterwards server and play report whether the order was completed
 * and the item consumed.
 */
package com.elririx.bbysen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.android.vending.billing.StandInPurchaseActivity;
import com.caltanix.mosdk.MOAuth;
import com.caltanix.mosdk.MOAuthListener;
import com.caltanix.mosdk.MOBilling;
import com.caltanix.mosdk.MOBillingType;
import com.caltanix.mosdk.MOOrder;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.caltanix.Defaults;
import com.caltanix.mosdk.caltanix.ui.PaymentListForm;
import com.caltanix.mosdk.ui.MOActivity;
import com.google.android.gms.auth.api.signin.StandInSignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.xwalk.core.XWalkView;

import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Google login, store-priced products, Google Play purchases, payment list. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTest extends AppHarness {
    private static final String SKU = "com.elririx.bbysen.gems330";
    /**
     * A synchronized buffer, so bytes appended from any thread are kept whole.
     */
    private final StringBuffer printed = new StringBuffer(); // the game's trade callbacks print to System.out
    private PrintStream out;
    private PokemonActivity game;
    private PokemonActivity.JavaScriptMethods host;

    @Before
    public void capture() {
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                // Each byte goes to the real stream and into printed; the byte-to-char cast keeps
                // ASCII text intact, and the searched words are ASCII.
                out.write(b);
                printed.append((char) b);
            }
        }, true));
    }

    @After
    public void release() {
        // Restores the stream saved in capture, so later tests print normally.
        System.setOut(out);
    }

    /** Starts the game (terms already agreed) and opens the login form. */
    private MOActivity launchToLogin() {
        Defaults.setTermsAgreed(app, true);
        game = launch();
        // Takes the root layout's first child as the page; unlike GamePageTest.page, it assumes
        // that child is the XWalkView.
        host = (PokemonActivity.JavaScriptMethods) ((XWalkView) ((ViewGroup) game.findViewById(R.id.activitymain)).getChildAt(0))
                .getJavascriptInterface("host");
        return next(MOActivity.class);
    }

    /** Logs in as a guest; the game then requests its products itself. */
    private void start() {
        // The wait covers both the login and the product request the game makes by itself
        // afterwards.
        launchToLogin().getForm().findViewById(R.id.mosdk_id_guest).performClick();
        waitUntil(() -> !host.GetProducts().isEmpty());
    }

    private boolean printed(String text) {
        // Searches everything printed in this test so far, so text printed earlier still matches.
        return printed.indexOf(text) > -1;
    }

    private static int count(String text) {
        int n = 0;
        // Matches log messages that contain text, skipping entries whose message is null.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg != null && item.msg.contains(text)) n++;
        return n;
    }

    /** JS host.pay: the order is created and the store's purchase screen opened for a result. */
    private void pay() {
        host.pay(SKU, "s1", "r1", "", "");
        // The wait ends when any activity has been started, which here is the purchase screen.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /** Runs the outside screen the caller opened and hands its result back under the request code. */
    private Intent answer(Activity caller, int requestCode, Class<? extends Activity> type, boolean tamper) {
        Activity screen = next(type);
        // Takes the result the outside screen set for itself; it is delivered below to the
        // caller's onActivityResult under the given code.
        Intent data = shadowOf(screen).getResultIntent();
        if (tamper) {
            // Swaps the bought SKU in the purchase data for the 700 one while leaving the
            // signature unchanged, so verification must fail.
            data.putExtra("INAPP_PURCHASE_DATA", data.getStringExtra("INAPP_PURCHASE_DATA").replace(SKU, SKU.replace("330", "700")));
        }
        shadowOf(caller).callOnActivityResult(requestCode, shadowOf(screen).getResultCode(), data);
        return data;
    }

    private void answerPurchase(boolean tamper) {
        // The purchase screen is opened through an intent sender, and its request code must match
        // the one the result is returned under.
        assertEquals(22136, shadowOf(game).getLastIntentSenderRequest().requestCode);
        answer(game, 22136, StandInPurchaseActivity.class, tamper);
    }

    @Test
    public void productListIsPricedByTheStore() {
        start();
        // Reads the count before asking again, so the wait ends only after a new inventory query,
        // not the one from start.
        int queries = count("GBilling.onQIF");
        host.RequestProductMO();
        waitUntil(() -> count("GBilling.onQIF") > queries && !host.GetProducts().isEmpty());
        // Each product is id#formatted price#amount, joined with semicolons, in the store's order.
        assertEquals("com.elririx.bbysen.gems60#$0.99#0.99;com.elririx.bbysen.gems330#$4.99#4.99;"
                + "com.elririx.bbysen.gems700#$9.99#9.99", host.GetProducts());
    }

    @Test
    public void paidPurchaseIsCompletedAndConsumed() throws Exception {
        start();
        // With paying on, the store screen returns a purchase; without it the purchase is
        // declined, as in the next test.
        play.setPaying(true);
        pay();
        String order = server.lastOrder();
        answerPurchase(false);
        // Success prints the buy and consume callbacks with the order id; the server marks the
        // order done and Play no longer owns the item.
        waitUntil(() -> printed("consumeSuccess"));
        assertTrue(printed("buyProductSuccess"));
        assertTrue(printed("arg.order=" + order));
        assertTrue(server.orderCompleted(order));
        assertNull(play.ownedData(SKU));
    }

    @Test
    public void unpaidPurchaseFailsAndLeavesTheOrderOpen() {
        start();
        pay();
        String order = server.lastOrder();
        answerPurchase(false);
        waitUntil(() -> printed("buyProductFailure"));
        // The failure carries this code; the order exists but stays incomplete.
        assertTrue(printed("300106"));
        assertNotNull(order);
        assertFalse(server.orderCompleted(order));
    }

    @Test
    public void secondBuyWhileOneRunsIsRefused() {
        start();
        pay();
        // A second pay before the first screen is answered is refused at once with its own code.
        host.pay(SKU, "s1", "r1", "", "");
        waitUntil(() -> printed("buyProductFailure"));
        assertTrue(printed("300103"));
    }

    @Test
    public void tamperedPurchaseDataIsRejected() throws Exception {
        start();
        play.setPaying(true);
        pay();
        String order = server.lastOrder();
        answerPurchase(true);
        waitUntil(() -> printed("buyProductFailure"));
        assertTrue(logged("Signature verification failed"));
        assertTrue(printed("300107"));
        assertFalse(server.orderCompleted(order));
        // Because the check failed the item is never consumed, so Play still owns it and the order
        // stays open.
        assertNotNull(play.ownedData(SKU));
    }

    @Test
    public void ownedPurchaseFoundAtInventoryIsCompletedAndConsumed() throws Exception {
        start();
        pay();
        String order = server.lastOrder();
        answerPurchase(false); // declined: the order stays open
        waitUntil(() -> printed("buyProductFailure"));
        play.setPaying(true);
        // Buys at the store directly under the open order, so only the inventory query can find
        // it.
        play.buy(app.getPackageName(), SKU, order); // paid at the store, never handed to the game
        // The product request runs an inventory query, which completes and consumes the owned
        // purchase.
        host.RequestProductMO();
        waitUntil(() -> printed("consumeSuccess"));
        assertTrue(server.orderCompleted(order));
        assertNull(play.ownedData(SKU));
    }

    @Test
    public void googleLoginReachesLoginSuccess() {
        // A Google account on the device lets the sign-in screen return an account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("player@gmail.example", "com.google"));
        MOActivity form = launchToLogin();
        form.getForm().findViewById(R.id.mosdk_id_google_login_btn).performClick();
        // The request code is taken from what the form started, so the result reaches the sign-in
        // handler.
        answer(form, shadowOf(form).getNextStartedActivityForResult().requestCode, StandInSignInActivity.class, false);
        waitUntil(() -> printed("loginSuccess"));
        assertTrue(MOPlatform.instance().getUser().isGoogleBound());
    }

    @Test
    public void googleSignInCancelledReinitedAndFromAPlainActivity() {
        MOActivity form = launchToLogin();
        MOAuth google = MOPlatform.instance().getAuth("auth.google");
        form.getForm().findViewById(R.id.mosdk_id_google_login_btn).performClick();
        // A cancelled result with no data must log a false sign-in result.
        shadowOf(form).callOnActivityResult(shadowOf(form).getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(logged("google sign in result:false"));
        // destroyed and inited again on the same activity, as initAuths does it
        MOAuthListener listener = google.getAuthListener();
        google.authDestroy();
        Map<String, Object> args = new HashMap<>();
        args.put("arg.fragment.activity", form);
        google.setAuthListener(listener);
        assertTrue(google.authInit(args));
        // a login started from an activity that is not a FragmentActivity
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        args.put("arg.fragment.activity", plain);
        google.authLogin(args);
        // Even from a plain Activity, the sign-in screen is started for a result under the
        // plugin's request code.
        assertEquals(com.caltanix.mosdk.google.Plugin.REQUEST_GOOGLE_SIGN_IN, shadowOf(plain).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void googlePluginDestroyedAndInitedAgainBillsAgain() {
        start();
        MOPlugin google = MOPlatform.instance().getPlugin("com.caltanix.mosdk.google.Plugin");
        MOBilling billing = MOPlatform.instance().getBilling();
        google.pluginDestory();
        assertTrue(google.pluginInit(app));
        // Destroying and re-initing the plugin keeps the same billing object registered.
        assertEquals(billing, MOPlatform.instance().getBilling());
        // Called right after init, billing is not set up yet, so the call only logs that.
        billing.requestProducts(game, new MOProduct[] { game.mProducts.get(0) }); // before the new setup is done
        assertTrue(logged("GBilling.requestProducts: IabHelper is not setup"));
        int queries = count("GBilling.onQIF");
        host.RequestProductMO();
        // The game's own request then waits for a new inventory query and gets store prices again.
        waitUntil(() -> count("GBilling.onQIF") > queries && !host.GetProducts().isEmpty());
        assertTrue(host.GetProducts().startsWith("com.elririx.bbysen.gems60#$0.99#0.99;"));
    }

    @Test
    public void paymentListThePayServerCannotGiveIsToldAsANetworkError() {
        // Port 81 sends the pay service request where nothing answers, so the list fails with the
        // network error toast.
        setting("mosdk_service_port", "81"); // no pay server there
        game = launch();
        MOPlatform.instance().showPaymentList(game, new MOProduct(SKU, "gp", "en", "330 Gems", "", "NT$150", "TWD", "NT$", 5000000L, "2"),
            new HashMap<String, String>());
        String text = app.getString(R.string.mosdk_str_i_network_error);
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paymentListOpensWithThePlistProducts() throws Exception {
        start();
        // Stands in for the game's mol billing, which the SDK does not provide.
        List<MOOrder> purchased = new ArrayList<>(); // the game's own mol billing: the SDK holds none
        MOPlatform.instance().setBillings(MOBillingType.Mol, (MOBilling) Proxy.newProxyInstance(MOBilling.class.getClassLoader(),
            new Class<?>[] { MOBilling.class }, (p, m, a) -> {
                // Records each purchase order; boolean methods return false and every other method
                // returns null.
                if ("purchase".equals(m.getName())) purchased.add((MOOrder) a[1]);
                return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }));
        MOProduct product = game.mProducts.get(0);
        MOPlatform.instance().showPaymentList(game, product, new HashMap<String, String>());
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MOActivity sdk = next(MOActivity.class);
        PaymentListForm form = (PaymentListForm) sdk.getForm();
        // mProducts is private, so it is read by reflection.
        Field f = PaymentListForm.class.getDeclaredField("mProducts");
        f.setAccessible(true);
        MOProduct[] products = (MOProduct[]) f.get(form);
        assertEquals(2, products.length);
        for (MOProduct p : products) assertEquals(product.getIdentifier(), p.getIdentifier());
        // Two entries with the same id, one per billing type, in gp then mol order.
        assertEquals("gp,mol", products[0].getType() + "," + products[1].getType());
        ViewGroup channels = form.findViewById(R.id.mosdk_id_payment_channel);
        // One channel view is shown; clicking it buys through the proxy above.
        assertEquals(1, channels.getChildCount());
        channels.getChildAt(0).performClick();
        waitUntil(() -> !purchased.isEmpty());
        // The order handed to the proxy is the one the server just created, typed mol, and the SDK
        // activity finishes afterwards.
        assertEquals(server.lastOrder(), purchased.get(0).getID());
        assertEquals("mol", purchased.get(0).getProduct().getType());
        assertTrue(sdk.isFinishing());
    }
}
