/*
 * Exercises the platform singleton and the sync client from outside: settings parsing, locale
 * normalising, plugin loading, slot messages, event dispatch, downloads and client caching. Tests
 * that set server app vars clear them in finally blocks so a leftover value cannot reach a later
 * sync.
 */
package com.caltanix.mosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltanix.mosdk.sc.MOClient;
import com.caltanix.mosdk.sc.MOWebInst;
import com.elririx.bbysen.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest extends AppHarness {
    @Test
    public void settingsReadAsBooleansAndInts() {
        server.setAppVar("t_y", "Y");
        server.setAppVar("t_True", "True");
        server.setAppVar("t_int", "42");
        server.setAppVar("t_bad", "4x");
        try {
            launch();
            MOPlatform p = MOPlatform.instance();
            // A present value is parsed rather than defaulted: "Y" reads true, while "True" reads
            // false even with a default of true; a missing key returns the default.
            assertTrue(p.getBoolean("t_y", false));
            assertFalse(p.getBoolean("t_True", true));
            assertTrue(p.getBoolean("t_missing", true));
            assertEquals(42, p.getInt("t_int", 0));
            // Text that is not a whole number, such as "4x", yields the default 7 instead of
            // throwing.
            assertEquals(7, p.getInt("t_bad", 7));
            assertEquals(5, p.getInt("t_missing", 5));
        } finally {
            for (String k : new String[] { "t_y", "t_True", "t_int", "t_bad" }) server.setAppVar(k, null);
        }
    }

    @Test
    public void setLocaleNormalisesCodes() {
        MOPlatform p = MOPlatform.instance();
        // Codes are mapped to a fuller tag: zh-TW becomes zh-Hant and ja becomes ja-JP, an empty
        // code keeps the previous locale, and an unlisted language such as fr falls back to en.
        p.setLocale("zh-TW");
        assertEquals("zh-Hant", p.getLocale());
        p.setLocale("");
        assertEquals("zh-Hant", p.getLocale());
        p.setLocale("ja");
        assertEquals("ja-JP", p.getLocale());
        p.setLocale("fr");
        assertEquals("en", p.getLocale());
    }

    @Test
    public void pluginLoadFailsOnDuplicateIdOrUnknownClass() {
        MOPlatform p = MOPlatform.instance();
        MOProgress progress = new MOProgress();
        // A class that cannot be found fails the load, and the progress description names that
        // class.
        assertFalse(p.loadPlugins("com.example.Missing", progress));
        assertEquals("Invalid plugin: com.example.Missing", progress.getDesc());
        // A second list fails too, and its description names the caltanix plugin class rather than
        // the class passed in.
        assertFalse(p.loadPlugins("com.caltanix.mosdk.webpay.Plugin", progress));
        assertEquals("Invalid plugin: com.caltanix.mosdk.caltanix.Plugin", progress.getDesc());
    }

    @Test
    public void missingOrEmptyPluginListIsReportedAsInvalid() {
        // With the plugin setting missing, the launch logs an init failure; with it empty, a
        // direct init returns false and reports the same cause.
        setting("mosdk_plugins", null);
        launch();
        assertTrue(logged("MOPlatform.initFailure: Invalid plugins"));
        setting("mosdk_plugins", "");
        MOProgress progress = new MOProgress();
        assertFalse(MOPlatform.instance().init(MOClient.sync(app), progress));
        assertEquals("Invalid plugins", progress.getDesc());
    }

    @Test
    public void downloadOfAnInvalidUrlIsAnsweredAndCanBeAskedAgain() {
        launch();
        List<File> got = new ArrayList<>();
        MOTransfer transfer = MOPlatform.instance().getTransfer();
        // An unusable URL still gets its callback, so the wait ends; the repeated request is
        // answered again, with a null file, so the failed first request does not block a second
        // one.
        transfer.download(app, "not a url", 127, (context, url, file, digest) -> got.add(file));
        waitUntil(() -> got.size() == 1);
        transfer.download(app, "not a url", 127, (context, url, file, digest) -> got.add(file));
        waitUntil(() -> got.size() == 2);
        assertNull(got.get(1));
    }

    @Test
    public void slotKeepsItsIndexOnReRegisterAndDropsMessagesOnUnregister() {
        MOPlatform p = MOPlatform.instance();
        List<String> got = new ArrayList<>();
        p.slotRegister("t.slot", (slot, args) -> got.add("first"));
        // Sent before the re-register, this message reaches the second handler when idle runs,
        // because by then that handler holds the slot.
        p.slotMessage("t.slot", new HashMap<>());
        p.slotRegister("t.slot", (slot, args) -> got.add("second"));
        idle();
        assertEquals(List.of("second"), got);
        p.slotMessage("t.slot", new HashMap<>());
        // Unregistering drops the queued message, and messaging the slot afterwards returns false.
        p.slotUnregister("t.slot");
        idle();
        assertEquals(List.of("second"), got);
        assertFalse(p.slotMessage("t.slot", new HashMap<>()));
    }

    @Test
    public void eventStopsAtTheFirstListenerThatHandlesIt() {
        MOPlatform p = MOPlatform.instance();
        List<String> got = new ArrayList<>();
        // ArrayList.add returns true, so this listener's result is the name test: it handles
        // t.handled and stops dispatch there, but passes t.other on to the next listener.
        p.addListener(e -> got.add("a") && e.getName().equals("t.handled"));
        p.addListener(e -> got.add("b"));
        p.trigger(new MOEvent(p, "t.handled"));
        assertEquals(List.of("a"), got);
        p.trigger(new MOEvent(p, "t.other"));
        assertEquals(List.of("a", "a", "b"), got);
    }

    @Test
    public void clientKeepsAccessedTimesAndStoresInstValues() {
        MOClient client = MOClient.sync(app);
        MOWebInst aas = client.getAASInst();
        assertEquals(0, aas.getModified());
        assertTrue(aas.getAccessed() > 0);
        // A fresh client reports modified 0, and the copy constructor keeps the accessed time
        // instead of stamping a new one.
        assertEquals(aas.getAccessed(), new MOWebInst(aas).getAccessed());
        client.setInstValue("t_role", "Ann & Bo");
        assertEquals("Ann & Bo", client.getInstValue("t_role"));
    }

    @Test
    public void clientKeepsFreshDataAndMergesChanges() {
        MOClient first = MOClient.sync(app);
        assertEquals(server.appVar("mosdk_app_key"), first.getValue("mosdk_app_key"));
        assertNull(first.getValue("t_new"));
        MOClient cached = MOClient.sync(app);
        // A sync straight after the first logs that its data is fresh and still returns the same
        // values.
        assertTrue(logged("aas.sync: data fresh"));
        assertEquals(server.appVar("mosdk_app_key"), cached.getValue("mosdk_app_key"));
        server.setAppVar("t_new", "v");
        try {
            // A var added on the server shows up in the next sync, so the kept data still takes in
            // changes.
            assertEquals("v", MOClient.sync(app).getValue("t_new"));
        } finally {
            server.setAppVar("t_new", null);
        }
    }
}
