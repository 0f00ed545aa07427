/*
 * Checks the web page that PokemonActivity hosts in a Crosswalk XWalkView and the
 * JavaScriptMethods bridge it registers under the name host. page() finds the view under the root
 * layout and host() gets its bridge. The tests read the view's loaded URLs and the log to see what
 * the activity told the page. Writing x86 to the file named by GETPROP_ABI_FILE makes the app
 * fetch the runtime through DownloadManager first. The tests then act as the download service by
 * writing the destination file and setting each request's status. retry() and request() find the
 * dialog and the request the app made.
 */
package com.elririx.bbysen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.Button;

import com.caltanix.mosdk.MOPlatform;
import com.caltanix.mosdk.caltanix.Defaults;
import com.caltanix.mosdk.ui.MOActivity;

import org.chromium.base.CommandLine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkCoreWrapper;
import org.xwalk.core.XWalkView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/** The game page's bridge, and Crosswalk downloaded on x86 before the page. */
@RunWith(RobolectricTestRunner.class)
public class GamePageTest extends AppHarness {
    static XWalkView page(PokemonActivity a) {
        // Returns the first XWalkView child of the root layout, or null while no page exists yet,
        // as on x86 before the runtime arrives.
        ViewGroup group = a.findViewById(R.id.activitymain);
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof XWalkView) return (XWalkView) group.getChildAt(i);
        return null;
    }

    static PokemonActivity.JavaScriptMethods host(PokemonActivity a) {
        // The bridge is the object registered on the view under the name host; the cast fails if
        // another type is registered there.
        return (PokemonActivity.JavaScriptMethods) page(a).getJavascriptInterface("host");
    }

    /** Logs in as a guest on the login form the app opened (terms already agreed). */
    void guestLogin() {
        // next() consumes the login activity the app opened; the guest button is then found in the
        // latest dialog, not in that activity.
        next(MOActivity.class);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.mosdk_id_guest)).performClick();
        // Login finishes asynchronously, so the wait must come before the session id or the loaded
        // URLs are read.
        waitUntil(() -> MOPlatform.instance().logined());
    }

    static String last(XWalkView view) {
        List<String> loaded = view.getLoaded();
        // Throws if nothing has been loaded; callers use it only after the page has loaded its
        // index.
        return loaded.get(loaded.size() - 1);
    }

    static int count(String text) {
        int n = 0;
        // Counts log entries whose message equals text exactly; GoogleTest's count matches
        // substrings instead.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (text.equals(item.msg)) n++;
        return n;
    }

    @Test
    public void bridgeAnswersThePageAndLoginEntersTheGame() {
        // A fixed ANDROID_ID, so getDeviceID can be compared with a known value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
        Defaults.setTermsAgreed(app, true);
        PokemonActivity a = launch();
        PokemonActivity.JavaScriptMethods host = host(a);
        // webgl is the render mode without the x86 runtime; the x86 test expects canvas.
        assertEquals("webgl", host.getRenderMode());
        assertEquals("a1b2c3d4e5f60708", host.getDeviceID());
        assertEquals("com.elririx.bbysen", host.getPackageName());
        assertEquals("click.mp3", host.getResList());
        // Before login there is no session and the product list is an empty string.
        assertNull(host.getSessionId());
        assertEquals("", host.GetProducts());
        // Nothing is bought because no product list has been requested yet.
        host.pay("com.jancy.nlqygp.g60", "s1", "r1", "e1", "e2"); // before any product request: nothing bought
        idle();

        guestLogin();
        String id = host.getSessionId(), token = host.getTokenID();
        // The session id must be all digits and equal the account id; the token only has to be
        // nonempty.
        assertTrue(id.matches("\\d+") && !token.isEmpty());
        assertEquals(id, host.getAccountId());
        // Exactly two loads, the bundled index and then enterGame with id and token quoted, so
        // login calls into the page once.
        assertEquals(Arrays.asList("file:///android_asset/index.html", "javascript:enterGame('" + id + "', '" + token + "')"),
                page(a).getLoaded());

        // The game requests products itself after login; the explicit request below makes a second
        // call, hence the expected count of 2.
        waitUntil(() -> !host.GetProducts().isEmpty());
        host.RequestProductMO();
        idle();
        assertEquals(2, count("Caltanix.requestProducts"));
        String order = server.lastOrder();
        host.pay("no.such.product", "s1", "r1", "e1", "e2");
        idle();
        // An unknown product creates no order, so the server's last order id is unchanged.
        assertEquals(order, server.lastOrder());

        host.RequestFBLike("https://www.facebook.com/elririx");
        idle();
        // A like request opens the given page through a plain ACTION_VIEW intent.
        Intent like = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, like.getAction());
        assertEquals("https://www.facebook.com/elririx", like.getDataString());
    }

    @Test
    public void pageFollowsTheActivityAndBackAsksFirst() {
        Defaults.setTermsAgreed(app, true);
        PokemonActivity a = launch();
        XWalkView view = page(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        // Before login the page holds only its index, so pausing loads nothing; after login each
        // lifecycle step loads a javascript: call.
        assertEquals(1, view.getLoaded().size()); // not in the game yet: the page is not told
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        guestLogin();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        assertEquals("javascript:onPause()", last(view));
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
        assertEquals("javascript:onResume()", last(view));

        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit game？", shadowOf(exit).getMessage().toString());
        // The negative button dismisses the exit question and leaves the activity running.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(exit.isShowing() || a.isFinishing());

        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
        // Destroy tells the page leaveGame as its last load.
        assertEquals("javascript:leaveGame()", last(view));
    }

    /** The stand-in CDN speaks plain http; the app's own default is https. */
    static final String CDN = "http://cdn2.studio.example/xwalk/";

    /** The x86 start: login may finish before the runtime; a failed download is tried again when the user asks. */
    @Test
    public void x86DownloadsTheRuntimeThenShowsThePage() throws Exception {
        // The ABI is read from the file named by GETPROP_ABI_FILE; writing x86 there sends the app
        // down the download path.
        Files.write(Paths.get(System.getenv("GETPROP_ABI_FILE")), "x86\n".getBytes());
        // The stored url replaces the default base, so this request goes out over plain http while
        // the next test's goes over https.
        app.getSharedPreferences("libxwalkcore", 0).edit().putString("url", CDN).commit();
        Defaults.setTermsAgreed(app, true);
        PokemonActivity a = launch();
        // On x86 no page exists until the runtime is in place, and GPU rasterization is switched
        // off on the command line.
        assertNull(page(a));
        assertTrue(Arrays.asList(CommandLine.getArgs()).contains("--disable-gpu-rasterization"));
        guestLogin(); // init's listener was set before the runtime came: login runs now
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        // Pausing and resuming while the download runs must not fail even though no page exists.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);

        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request first = request(dm);
        shadowOf(first).setStatus(DownloadManager.STATUS_FAILED);
        // A failed first download shows the retry dialog; its negative button queues a second
        // request, so the count reaches 2.
        retry("文件下载失败").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(() -> shadowOf(dm).getRequestCount() == 2);
        DownloadManager.Request req = request(dm);
        // The request URL is the stored base plus the ABI directory and the compressed library
        // name.
        assertEquals("http://cdn2.studio.example/xwalk/x86/libxwalkcore.so.lzma", shadowOf(req).getUri().toString());
        // the device's download service fetches the file into the request's destination
        File dest = new File(shadowOf(req).getDestination().getPath());
        // Reads the whole archive from the request's URL into its destination file.
        try (InputStream in = new URL(shadowOf(req).getUri().toString()).openStream()) {
            Files.write(dest.toPath(), in.readAllBytes());
        }
        // Size and progress are set to the file's length before success, so the app sees a
        // complete download.
        shadowOf(req).setTotalSize(dest.length());
        shadowOf(req).setBytesSoFar(dest.length());
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        waitUntil(() -> page(a) != null);
        File core = new File(a.getDir("xwalkcore", Context.MODE_PRIVATE), "libxwalkcore.so");
        // Once the page appears, the unpacked library in the private xwalkcore directory must
        // match the server payload, with the archive deleted, version 1 stored and the runtime
        // docked.
        assertArrayEquals(server.xwalkCorePayload(), Files.readAllBytes(core.toPath()));
        assertFalse(dest.exists());
        assertEquals(1, a.getSharedPreferences("libxwalkcore", 0).getInt("version", 0));
        assertTrue(XWalkCoreWrapper.isDocked());
        PokemonActivity.JavaScriptMethods host = host(a);
        // With the downloaded runtime the render mode is canvas, not webgl.
        assertEquals("canvas", host.getRenderMode());
        assertEquals(Arrays.asList("file:///android_asset/index.html",
                "javascript:enterGame('" + host.getSessionId() + "', '" + host.getTokenID() + "')"), page(a).getLoaded());

        PokemonActivity again = launch(); // a later start loads the runtime straight away
        assertEquals("file:///android_asset/index.html", page(again).getLoaded().get(0));
        // The second launch finds the stored version and library, so it queues no third request
        // and the count stays 2.
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    /** On x86 the runtime is fetched over https; leaving before it comes closes the page's host cleanly. */
    @Test
    public void x86FetchesTheRuntimeOverHttpsAndMayBeLeftBeforeIt() throws Exception {
        Files.write(Paths.get(System.getenv("GETPROP_ABI_FILE")), "x86\n".getBytes());
        PokemonActivity a = launch();
        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request req = request(dm);
        // With no stored url the default base is used, over https.
        assertEquals("https://cdn2.studio.example/xwalk/x86/libxwalkcore.so.lzma", shadowOf(req).getUri().toString());
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
        // The activity is destroyed before the download ends, and the task must still finish, as
        // the awaited log line shows.
        shadowOf(req).setStatus(DownloadManager.STATUS_FAILED); // ends the download task
        waitUntil(() -> logged("DownloadTask finished"));
    }

    /** A stored runtime that is gone, a download cut short and a request that can't be queued each ask the user. */
    @Test
    public void x86RuntimeFailuresAskTheUserToRetry() throws Exception {
        Files.write(Paths.get(System.getenv("GETPROP_ABI_FILE")), "x86\n".getBytes());
        // Version 1 is stored but no library file exists, so the first dialog reports the core as
        // missing.
        app.getSharedPreferences("libxwalkcore", 0).edit().putInt("version", 1).putString("url", CDN).commit();
        PokemonActivity a = launch();
        // The negative button starts a download here too, as it does after a failed one.
        retry("xwalk core not found").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
        waitUntil(() -> shadowOf(dm).getRequestCount() == 1);
        DownloadManager.Request req = request(dm);
        try (InputStream in = new URL(shadowOf(req).getUri().toString()).openStream()) {
            // Only the first 16 bytes of the archive are written, so unpacking fails and no page
            // is ever created.
            Files.write(Paths.get(shadowOf(req).getDestination().getPath()), Arrays.copyOf(in.readAllBytes(), 16));
        }
        shadowOf(req).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        retry("解压错误");
        assertNull(page(a));
        assertFalse(XWalkCoreWrapper.isDocked());

        File downloads = a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Replacing the downloads directory with a plain file makes the next request impossible to
        // queue; retry then shows the queue error and the task is cancelled.
        assertTrue(downloads.delete() && downloads.createNewFile()); // a file where the downloads go
        retry("解压错误").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        retry("下载遇到错误");
        waitUntil(() -> logged("DownloadTask cancelled"));
    }

    /** The runtime's update error dialog once it shows a message containing text. */
    static AlertDialog retry(String text) {
        // Polls until the latest alert dialog is showing and its message contains text, then
        // returns that dialog so callers can click its buttons.
        waitUntil(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(text);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The latest download request the app queued. */
    static DownloadManager.Request request(DownloadManager dm) {
        Cursor c = dm.query(new DownloadManager.Query());
        long id = 0;
        while (c.moveToNext()) id = Math.max(id, c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        c.close();
        return shadowOf(dm).getRequest(id);
    }
}
