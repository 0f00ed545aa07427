/*
 * Robolectric tests of the help-desk screen and of the analytics and crash plugins as the launched
 * app drives them. Help-desk tests call the page's "host" bridge through page(), then deskShown()
 * takes the intent the app started, runs that SupportActivity through its whole life and checks
 * its title and the float window. Purchase tests fire the platform's billing-end event through
 * billingEnd() and read what the AppsFlyer and PartyTrack libraries recorded. removeVar() must run
 * before launch() so plugins start without their app var, and restoreVars() puts each removed
 * value back after every test.
 */
package com.elririx.bbysen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.caltanix.mosdk.MOEvent;
import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.MOPlugin;
import com.caltanix.mosdk.MOProduct;
import com.helpshift.support.SupportActivity;
import com.tencent.bugly.crashreport.CrashReport;

import it.partytrack.sdk.Track;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The Helpshift help desk, and the AppsFlyer, PartyTrack and Bugly plugins. */
@RunWith(RobolectricTestRunner.class)
public class HelpDeskAnalyticsTest extends AppHarness {
    /**
     * The app vars removeVar can clear; saved holds each one's old value at the same index.
     */
    private static final String[] VARS = { "mosdk_appsflyer_app_id", "mosdk_bugly_app_id", "mosdk_partytrack_app_id",
            "mosdk_helpshift_api_key" };
    private final String[] saved = new String[VARS.length];

    @After
    public void restoreVars() {
        for (int i = 0; i < VARS.length; i++) {
            // A null slot means the var was not removed in this test, or had no value, so there is
            // nothing to put back.
            if (saved[i] != null) server.setAppVar(VARS[i], saved[i]);
        }
    }

    private void removeVar(String name) {
        // indexOf gives -1 for a name missing from VARS, so saved[i] then throws; only these four
        // vars can be removed.
        int i = Arrays.asList(VARS).indexOf(name);
        saved[i] = server.appVar(name);
        server.setAppVar(name, null);
    }

    /** Calls a method of the page's "host" bridge as the page's JavaScript does. */
    private static void page(PokemonActivity activity, String method) throws Exception {
        Field f = PokemonActivity.class.getDeclaredField("mXWalkView");
        f.setAccessible(true);
        // The view field is private, so it is read by reflection; the bridge is looked up by the
        // name the page uses.
        Object host = ((org.xwalk.core.XWalkView) f.get(activity)).getJavascriptInterface("host");
        // getMethod finds only public no-argument methods; setAccessible lets invoke reach them
        // even when the bridge's own class is not public.
        Method m = host.getClass().getMethod(method);
        m.setAccessible(true);
        m.invoke(host);
    }

    /** Opens the help-desk screen the app asked for, checks its title, then closes it. */
    private void deskShown(String title) {
        // getNextStartedActivity takes the intent off the queue, so a second call sees the next
        // screen the app started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SupportActivity> desk = Robolectric.buildActivity(SupportActivity.class, intent).setup();
        // The title is read as the first child of the content view, so this check holds only while
        // the screen puts its title TextView there.
        ViewGroup content = desk.get().findViewById(android.R.id.content);
        assertEquals(title, ((TextView) content.getChildAt(0)).getText().toString());
        // Finishing and then driving pause, stop and destroy runs the screen's whole end, which
        // the float-window checks after this call depend on.
        desk.get().finish();
        desk.pause().stop().destroy();
    }

    private static void billingEnd(Context context, String channel, MOProduct product) {
        MOEvent event = new MOEvent(context, "event.platform.billing.end");
        event.put("arg.channel", channel);
        event.put("arg.order", "10000001");
        event.put("arg.product", product);
        // The context goes in only when given, so a null context sends an event with no
        // arg.context, as the purchase test needs.
        if (context != null) event.put("arg.context", context);
        MOPlatform.instance().trigger(event);
    }

    @Test
    public void pageOpensFaqsAndConversationAndSessionEndAllowsFloatWindow() throws Exception {
        PokemonActivity activity = launch();
        assertTrue(logged("MOPlatform.initSuccess"));
        MOPlatform platform = MOPlatform.instance();

        // After disabling and opening the FAQs, floatWindowExpaned reads true while the desk is
        // open and false once deskShown has closed it.
        platform.disableFloatWondowToShow(activity);
        page(activity, "showFAQMO");
        assertTrue(platform.floatWindowExpaned(activity));
        deskShown("FAQs - elririx.helpdesk.example");
        assertFalse(platform.floatWindowExpaned(activity));

        platform.disableFloatWondowToShow(activity);
        page(activity, "showConversationMO");
        deskShown("Conversation - elririx.helpdesk.example");
        assertFalse(platform.floatWindowExpaned(activity));
    }

    @Test
    public void purchaseEndReachesAppsFlyerAndPartyTrack() {
        PokemonActivity activity = launch();
        assertEquals("900036521", CrashReport.getAppID());
        // Price micros 4990000 divided by one million gives the 4.99 checked as AppsFlyer revenue
        // and PartyTrack price.
        MOProduct gems = new MOProduct("com.elririx.bbysen.gems330", "gp", "en", "330 Gems", "A bag of 330 gems",
                "$4.99", "USD", "$", 4990000L, "1002");
        billingEnd(activity, "gp", gems);

        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
        assertEquals(1, events.size());
        assertEquals("af_purchase", events.get(0).name);
        Map<String, Object> v = events.get(0).values;
        assertEquals(4.99f, (Float) v.get("af_revenue"), 0.0001f);
        assertEquals("USD", v.get("af_currency"));
        assertEquals("com.elririx.bbysen.gems330", v.get("af_content_id"));
        assertEquals("gp", v.get("af_content_type"));
        Track.Payment paid = Track.getPayments().get(0);
        assertEquals("330 Gems", paid.item);
        assertEquals(4.99f, paid.price, 0.0001f);
        assertEquals("USD", paid.currency);
        assertEquals(1, paid.count);

        // without the context AppsFlyer drops the purchase; PartyTrack needs none
        billingEnd(null, "gp", gems);
        assertEquals(1, events.size());
        assertEquals(2, Track.getPayments().size());
        // MyCard prices are reported in USD
        billingEnd(null, "mycard", new MOProduct("com.elririx.bbysen.gems330", "mycard", "en", "330 Gems", "", "NT$150", "TWD",
                "NT$", 150000000L, "1002"));
        // 150000000 micros is 150 TWD; the 4.8 USD checked here means 31.25 TWD to the dollar (150
        // / 4.8).
        assertEquals(4.8f, Track.getPayments().get(2).price, 0.0001f);
        assertEquals("USD", Track.getPayments().get(2).currency);
        // PartyTrack destroyed and inited again reports again
        MOPlugin partyTrack = MOPlatform.instance().getPlugin("com.caltanix.mosdk.partytrack.Plugin");
        partyTrack.pluginDestory();
        assertTrue(partyTrack.pluginInit(activity));
        billingEnd(null, "gp", gems);
        // The size falls back to 1, so a fresh pluginInit starts the payment list anew rather than
        // adding to the three before.
        assertEquals(1, Track.getPayments().size());
    }

    @Test
    public void conversationAloneAllowsFloatWindowWhenItEnds() throws Exception {
        PokemonActivity activity = launch();
        MOPlatform.instance().disableFloatWondowToShow(activity);
        page(activity, "showConversationMO");
        deskShown("Conversation - elririx.helpdesk.example");
        assertFalse(MOPlatform.instance().floatWindowExpaned(activity));
    }

    @Test
    public void gameMilestonesReachAppsFlyer() {
        PokemonActivity activity = launch();
        MOPlatform platform = MOPlatform.instance();
        platform.selectGameServer(activity);
        platform.createRole(activity);
        platform.throughTheNoviceTutorial(activity);
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getEvents();
        // The three milestone calls reach AppsFlyer as three events in call order, and the
        // tutorial event carries null values rather than an empty map.
        assertEquals(3, events.size());
        assertEquals("gameserver", events.get(0).name);
        assertEquals("role", events.get(1).name);
        assertEquals("novicetutorial", events.get(2).name);
        assertNull(events.get(2).values);
    }

    @Test
    public void pluginsWithoutAppIdStayOffAndStartGoesOn() {
        // The three app ids are cleared before launch, since the plugins check them at start;
        // Helpshift keeps its key, so init still succeeds.
        removeVar("mosdk_appsflyer_app_id");
        removeVar("mosdk_bugly_app_id");
        removeVar("mosdk_partytrack_app_id");
        PokemonActivity activity = launch();
        assertTrue(logged("MOPlatform.initSuccess"));
        assertTrue(logged("AppsFlyer: app id is not setup"));
        assertTrue(logged("Bugly: app id is not setup"));
        assertTrue(logged("PartyTrack: app id is not setup"));
        MOPlatform.instance().createRole(activity);
        billingEnd(activity, "gp", new MOProduct("g", "gp", "en", "G", "", "$1", "USD", "$", 1000000L, "1"));
        assertTrue(AppsFlyerLib.getInstance().getEvents().isEmpty());
        // With PartyTrack never started, getPayments gives null rather than an empty list.
        assertNull(Track.getPayments());
    }

    @Test
    public void helpshiftWithoutApiKeyFailsStart() {
        removeVar("mosdk_helpshift_api_key");
        launch();
        // Without the Helpshift key the whole platform init fails, naming that plugin.
        assertTrue(logged("mosdk:helpshft app_key == null"));
        assertTrue(logged("MOPlatform.initFailure: Init plugin failed: com.caltanix.mosdk.helpshft.Plugin"));
        assertFalse(logged("MOPlatform.initSuccess"));
    }
}
