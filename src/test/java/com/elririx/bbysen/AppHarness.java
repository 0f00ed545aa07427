/*
 * Base for the app tests. Before each test it starts the test server, gives the app's package the
 * server's signature, points the SDK at the server and binds the billing service; after each test
 * it puts back the SDK statics, settings and held replies. Tests start the app with launch or
 * startHolding, then step it with next, idle and waitUntil, which run the main looper while
 * background threads do network work. logged reads the Robolectric log so tests can wait for
 * messages the app writes. JUnit runs a subclass's @After methods before these.
 */
package com.elririx.bbysen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;


import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.floatwindow.FloatWindowManager;
import com.caltanix.mosdk.ui.MOActivity;
import com.android.vending.billing.StandInBillingService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the app as a user does (the manifest's Application, then the launcher activity) against the
 * stand-in servers, and drives the main looper while background work runs. The SDK keeps its state
 * in statics, which Robolectric does not reset between tests: each test ends by putting them back.
 */
public abstract class AppHarness {
    /**
     * Replaced by a freshly started server before each test.
     */
    protected static StandInServer server;
    protected Application app;
    /** The device's Play Store billing service (stubs/java), bound by the app's Google billing. */
    protected StandInBillingService play;

    @Before
    public void startServer() throws Exception {
        // Also copies Robolectric's captured log to standard output.
        ShadowLog.stream = System.out;
        // A device always has a default uncaught-exception handler; Bugly's crash handler hands
        // crashes on to it, and without one ends the process (here: the test JVM).
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Replaces the package's signatures with the one the server reports, for app code that
        // reads its own signature.
        info.signatures = new Signature[] { new Signature(server.signatureHex()) };
        // Stored before any launch, pointing the mosdk.aas.link preference at the test server.
        app.getSharedPreferences("mosdk", 0).edit().putString("mosdk.aas.link", server.aasLink()).commit();
        play = Robolectric.setupService(StandInBillingService.class);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Binding this intent now returns the service's binder, so the app's Google billing talks
        // to play.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", StandInBillingService.class.getName()), play.onBind(bind));
    }

    /** Launches PokemonActivity through its launcher intent and waits until init is reported. */
    protected PokemonActivity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        PokemonActivity activity = Robolectric.buildActivity(PokemonActivity.class, intent).setup().get();
        // Either message ends the wait. Within one test the log keeps earlier messages, so a
        // second launch returns after its first idle.
        waitUntil(() -> logged("MOPlatform.initSuccess") || logged("MOPlatform.initFailure"));
        return activity;
    }

    /** Starts the next activity the app asked for, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Class<T> type) {
        // Takes the intent off the queue, so each started activity is returned only once.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started");
        // setup runs the activity through create, start and resume.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Substring match over every message logged so far in the test; items without a
            // message are skipped.
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper, including results posted back from background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, waiting for background threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Fifteen-second deadline.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            // The condition is tested before the deadline, so it is always tried at least once,
            // even after the time has run out.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short sleep lets background threads progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void resetStatics() throws Exception {
        // A fresh MOPlatform from the private constructor replaces the singleton, so the next test
        // does not see this test's login or listeners.
        Constructor<MOPlatform> c = MOPlatform.class.getDeclaredConstructor();
        c.setAccessible(true);
        set(MOPlatform.class, "gInstance", c.newInstance());
        set(com.caltanix.mosdk.caltanix.Plugin.class, "gInstance", null); // account plugin
        set(MOActivity.class, "gListeners", new Vector<>());
        set(MOActivity.class, "gActivity", null);
        set(MOActivity.class, "gDialog", null);
        set(FloatWindowManager.class, "mFloatLayout", null);
        // help desk and attribution stand-ins
        set(com.appsflyer.AppsFlyerLib.class, "sInstance", null);
        set(it.partytrack.sdk.Track.class, "sPayments", null);
        set(com.helpshift.Core.class, "sDomain", null);
        // The help desk delegate is cleared along with the statics above.
        com.helpshift.support.Support.setDelegate(null);
        // Facebook (stand-in SDK and the facebook plugin's singleton)
        com.facebook.FacebookActivity.signOut();
        // The current token and profile are cleared so the next test starts signed out of
        // Facebook.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.Profile.setCurrentProfile(null);
        // Logged events are kept in a shared list that tests read; clearing it keeps the list to
        // one test.
        com.facebook.appevents.AppEventsLogger.events().clear();
        set(com.caltanix.mosdk.facebook.Plugin.class, "gInstance", null);
    }

    /** The Crosswalk start: the device ABI file and the runtime's statics. */
    @After
    public void resetXWalk() throws Exception {
        // Deletes the file named by the GETPROP_ABI_FILE environment variable before the runtime
        // statics are reset.
        new java.io.File(System.getenv("GETPROP_ABI_FILE")).delete();
        set(org.xwalk.core.XWalkCoreWrapper.class, "sCore", null);
        set(org.xwalk.core.XWalkCoreWrapper.class, "sDocked", false);
    }

    // ---- settings for one test; a start with one server's replies held
    protected static final String AAS = "hk-aas.vendor.example/api/";
    /**
     * Holds each setting's value from before this test's first change.
     */
    private final Map<String, String> changedSettings = new HashMap<>();
    /**
     * Host and path pairs held during this test, released after it.
     */
    private final Vector<String> held = new Vector<>();

    /** server.setAppVar for this test only: the old value is put back after it. */
    protected void setting(String name, String value) {
        // Only the first change records the old value, so after several changes the value from
        // before the test is the one restored.
        if (!changedSettings.containsKey(name)) changedSettings.put(name, server.appVar(name));
        server.setAppVar(name, value);
    }

    /** Launches the app with replies to host + path held (until server.release) and returns once until holds. */
    protected void startHolding(String hostPath, BooleanSupplier until) {
        held.add(hostPath);
        // Replies are held before the launch, so the very first request is caught.
        server.hold(hostPath);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Unlike launch, this does not wait for init, which may depend on the held replies.
        Robolectric.buildActivity(PokemonActivity.class, intent).setup();
        // Returns with the replies still held; the test releases them with server.release.
        waitUntil(until);
    }

    @After
    public void resetSettings() {
        // Every hold is released again here, so no hold outlives the test, even when the test
        // fails before releasing it.
        held.forEach(server::release);
        changedSettings.forEach(server::setAppVar);
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // Only static fields: the instance argument is null.
        f.set(null, value);
    }
}
