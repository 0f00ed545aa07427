/*
 * Drives the third-party pay flow end to end. start switches the pay style list on, logs a guest
 * in and hooks a recorder that keeps the latest platform event of each name; choose then buys a
 * product and taps one row of the pay-style form. The gp row fires a purchase event, the web
 * styles open WebViewActivity on a query built from the role and server, and gpextra creates an
 * order on the test server, opens the plugin for a result and completes the order from it. Call
 * start before choose, since choose needs the logged-in platform and the game activity that start
 * stores.
 */
package com.caltanix.mosdk.webpay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;

import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOEventListener;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOProduct;
import com.caltanix.mosdk.MOUtil;
import com.caltanix.mosdk.R;
import com.caltanix.mosdk.caltanix.Defaults;
import com.caltanix.mosdk.ui.MOActivity;
import com.elririx.bbysen.AppHarness;
import com.elririx.bbysen.PokemonActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** buyProduct with thirdpay "Y" -> pay-style form -> gp, the pay page, or the gpextra plugin. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends AppHarness {
    private static final String PLUGIN = "com.caltanix.gpextra";
    /**
     * Keeps only the latest event per name, so a repeated event replaces the earlier one.
     */
    private final Map<String, MOEvent> events = new HashMap<>();
    private PokemonActivity game;
    /**
     * Read by choose when it builds the buy parameters, so a test that changes it must do so
     * before calling choose.
     */
    private String role = "hero";

    /**
     * Shares the name and signature of AppHarness.resetSettings and so overrides it, and JUnit
     * runs only this one. That is enough here because this class uses neither setting nor
     * startHolding.
     */
    @After
    public void resetSettings() {
        server.setAppVar("mosdk_gppackage_thirdpay_enable", "N");
    }

    /** Starts the app with web pay on, logs a guest in from the login form and records platform events. */
    @SuppressWarnings("unchecked")
    private void start() throws Exception {
        // Set before launch so the app reads it during init.
        server.setAppVar("mosdk_gppackage_thirdpay_enable", "Y");
        // With terms agreed, the first activity started is the login form, which next then builds.
        Defaults.setTermsAgreed(app, true);
        game = launch();
        MOActivity login = next(MOActivity.class);
        login.getForm().findViewById(MOUtil.getIdentifier(login, "mosdk_id_guest")).performClick();
        // The recorder is added only after login, so login events are not kept.
        waitUntil(() -> MOPlatform.instance().logined());
        // The listener list is private, so it is reached by reflection; inserting at index 0 puts
        // the recorder ahead of listeners already in the Vector.
        Field f = MOPlatform.class.getDeclaredField("mEventListeners");
        f.setAccessible(true);
        ((Vector<MOEventListener>) f.get(MOPlatform.instance())).add(0, e -> {
            events.put(e.getName(), e);
            return false;
        });
    }

    /** buyProduct, then taps the style's button on the pay-style form. */
    private void choose(String style, String sku) {
        Map<String, String> params = new HashMap<>();
        params.put("server", "s1");
        params.put("role", role);
        // The sku is the only field the tests vary; the failing-create test passes an sku the
        // server does not know.
        MOProduct product = new MOProduct(sku, "mol", "en", "60 Gems", "", "$0.99", "USD", "$", 990000L, "1011");
        MOPlatform.instance().buyProduct(game, product, params);
        idle();
        // The form is taken as the latest dialog, so buyProduct must have shown it and nothing
        // after it.
        MOSelectPayStyleForm form = (MOSelectPayStyleForm) ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        ListView list = form.findViewById(R.id.mosdk_webpay_select_pay_style_form_content_listview);
        // Rows follow the order of the comma-separated options setting, so a style's index there
        // is its row; a style missing from the setting gives -1.
        List<String> styles = java.util.Arrays.asList(server.appVar("mosdk_gppackage_thirdpay_options").split(","));
        // The row view is built straight from the adapter rather than taken from the laid-out
        // list.
        list.getAdapter().getView(styles.indexOf(style), null, list)
                .findViewById(R.id.mosdk_webpay_select_pay_style_listview_cell_btn).performClick();
        idle();
        // Every style closes the form once tapped.
        assertFalse(form.isShowing());
    }

    @Test
    public void eachPayStyleReachesItsRoute() throws Exception {
        start();
        // gp opens no page and only fires the purchase event carrying the product and role.
        choose("gp", "com.elririx.bbysen.gems60");
        MOEvent buy = events.get("event.platform.purcharse");
        assertEquals("com.elririx.bbysen.gems60", ((MOProduct) buy.get("arg.product")).getIdentifier());
        assertEquals("hero", buy.get("arg.role"));
        for (String style : new String[] { "mol", "paypal", "mycard", "paymentwall", "others" }) {
            choose(style, "com.elririx.bbysen.gems60");
            // next takes the started intent off the queue, so each loop pass sees only the page
            // its own tap opened.
            WebViewActivity page = next(WebViewActivity.class);
            WebView web = page.findViewById(R.id.mosdk_webpay_id_webview);
            // Only the channel differs between styles; app, locale, role and server stay the same.
            assertEquals("https://pay.shop.example/store/app/getPayMethods.do?app=200015&locale=en&gamerole=hero&gameserver=s1&channel="
                    + style, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void payPageQueryCarriesTheRoleEncoded() throws Exception {
        start();
        // Changed after start and before choose, which reads it when building the parameters.
        role = "Ann & Bo 李";
        choose("mol", "com.elririx.bbysen.gems60");
        WebView web = next(WebViewActivity.class).findViewById(R.id.mosdk_webpay_id_webview);
        // The role is form-encoded: each space becomes '+', '&' becomes %26 so it cannot split the
        // query, and the last character becomes its three UTF-8 bytes in percent form.
        assertEquals("https://pay.shop.example/store/app/getPayMethods.do?app=200015&locale=en&gamerole=Ann+%26+Bo+%E6%9D%8E"
                + "&gameserver=s1&channel=mol", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void payPageResponseEndsBilling() throws Exception {
        start();
        choose("mol", "com.elririx.bbysen.gems60");
        WebViewActivity page = next(WebViewActivity.class);
        // The page's JavaScript bridge is the object registered under androidwebview; calling it
        // directly plays the page's side.
        WebViewActivity.JS_attached_class bridge = (WebViewActivity.JS_attached_class) shadowOf(
                (WebView) page.findViewById(R.id.mosdk_webpay_id_webview)).getJavascriptInterface("androidwebview");
        // A success code before the page reports a selected product ends nothing.
        bridge.responseCallback(0, "ok", "com.elririx.bbysen.gems330", "mol", "77");
        assertNull(events.get("event.platform.billing.end")); // no product chosen on the page yet
        bridge.selectedProduct("1012", "com.elririx.bbysen.gems330", "8", "1", "330 Gems", "A bag", "$4.99", "USD", "$", "4990000");
        // A non-zero code after the selection ends nothing either.
        bridge.responseCallback(3, "cancelled", "com.elririx.bbysen.gems330", "mol", "");
        assertNull(events.get("event.platform.billing.end"));
        // Only code 0 after selectedProduct ends billing. The event's product is the selected sku
        // with the callback's channel as its type, and the last argument becomes the order.
        bridge.responseCallback(0, "ok", "com.elririx.bbysen.gems330", "mol", "77");
        MOEvent end = events.get("event.platform.billing.end");
        MOProduct product = (MOProduct) end.get("arg.product");
        assertEquals("com.elririx.bbysen.gems330", product.getIdentifier());
        assertEquals("mol", product.getType());
        assertEquals("77", end.get("arg.order"));
    }

    @Test
    public void gpextraMissingPromptsInstallThenPays() throws Exception {
        start();
        choose("gpextra", "com.elririx.bbysen.gems60");
        // Without the plugin package installed, choosing gpextra shows this prompt instead of
        // paying.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Install the payment plugin from Google Play to pay with Google Play.", shadowOf(prompt).getMessage());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button sends the user to the plugin's store page, keyed by its package
        // name.
        assertEquals(Uri.parse("market://details?id=" + PLUGIN), shadowOf(app).getNextStartedActivity().getData());
        installPlugin();
        // The install is then announced with the package-added broadcast, after which
        // payWithPlugin expects the order to be created and the plugin opened.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PLUGIN)));
        payWithPlugin();
    }

    @Test
    public void gpextraInstalledCreatesOpensAndCompletesOrder() throws Exception {
        start();
        // Installed before choose, so no prompt appears and the order is created at once.
        installPlugin();
        choose("gpextra", "com.elririx.bbysen.gems60");
        payWithPlugin();
    }

    @Test
    public void failedCreateStopsBeforePluginOpens() throws Exception {
        start();
        installPlugin();
        // The server does not know this sku, so creating the order fails with the logged code.
        choose("gpextra", "com.elririx.bbysen.unknown");
        waitUntil(() -> logged("create order failed. code = 11"));
        assertNull(pluginOpened());
    }

    /** The plugin activity the app asked a result of, or null. */
    private ShadowActivity.IntentForResult pluginOpened() {
        // Each call of getNextStartedActivityForResult removes the entry it returns. This loop
        // therefore drains the queue up to the first match and discards other requests on the way,
        // and a second call will not find the same one.
        for (ShadowActivity.IntentForResult r; null != (r = shadowOf(game).getNextStartedActivityForResult());)
            if (38484 == r.requestCode) return r;
        // null when nothing was started with that request code.
        return null;
    }

    private void installPlugin() {
        PackageInfo info = new PackageInfo();
        info.packageName = PLUGIN;
        // Registering the package info makes the package manager report the plugin as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The order is created, the plugin opened for 38484; its result completes the order and ends billing with it. */
    private void payWithPlugin() {
        // A one-element array lets the waitUntil lambda store the intent it found, since a
        // captured local must be effectively final.
        ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> null != (opened[0] = pluginOpened()));
        // The order the server created last, which is the one for this purchase.
        String order = server.lastOrder();
        assertEquals("caltanix200015://caltanix.gp.extra.pay.activity:9261/activity", opened[0].intent.getDataString());
        assertEquals(order, opened[0].intent.getStringExtra("mosdk_gp_extral_pay_customOrderId"));
        // The suffix is the sku after its package prefix: com.elririx.bbysen.gems60 gives gems60.
        assertEquals("gems60", opened[0].intent.getStringExtra("mosdk_gp_extral_pay_SkuSuffix"));
        // The order stays open until the plugin's result comes back.
        assertFalse(server.orderCompleted(order));
        // DeveloperPayload carries the order id back with the result.
        Intent result = new Intent().putExtra("DeveloperPayload", order).putExtra("gp_order", "GPA.1")
                .putExtra("gp_json", "{\"orderId\":\"GPA.1\"}").putExtra("gp_sign", "c2ln");
        // Delivered as the result for the same intent, so it reaches the game activity under the
        // plugin's request code.
        shadowOf(game).receiveResult(opened[0].intent, Activity.RESULT_OK, result);
        waitUntil(() -> events.containsKey("event.platform.billing.end"));
        MOEvent end = events.get("event.platform.billing.end");
        assertEquals(order, end.get("arg.order"));
        assertEquals("gpextra", end.get("arg.channel"));
        assertEquals("com.elririx.bbysen.gems60", ((MOProduct) end.get("arg.product")).getIdentifier());
        // Checked only after billing.end has arrived; both must hold at that point.
        assertTrue(server.orderCompleted(order));
    }
}
