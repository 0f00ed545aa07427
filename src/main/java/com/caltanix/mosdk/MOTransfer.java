/*
 * Runs downloads and ad-info lookups on background threads, and resolves where files go on the
 * device. Each request is kept in a map keyed by URL or ad name while its thread runs, so a repeat
 * request in that time is dropped. When a thread finishes it takes its own entry out of the map
 * and posts itself to a platform slot. slotHandled, registered by init, then reads the result
 * fields off the thread and calls the caller's listener. Static helpers turn a bit-mask mode into
 * a File under internal or external files or cache directories, copy a stream to it while taking
 * its MD5, and rename it after that digest.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.caltanix.mosdk.sc.MOAdInfo;
import com.caltanix.mosdk.sc.MOClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MOTransfer implements MOConstants, MOSlotListener {

    /**
     * The worker threads post on these names and slotHandled switches on them, so each name must
     * be the same in both places.
     */
    private static final String SLOT_AD = "slot.platform.ad";
    private static final String SLOT_UPLOAD = "slot.platform.upload";
    private static final String SLOT_DOWNLOAD = "slot.platform.download";

    /**
     * adInfo fills every field but info before start; run fills info, then passes the whole thread
     * as "arg.return" so slotHandled can read info, activity and listener together.
     */
    private class AThread extends Thread {
        String name = "";
        int modifiers;
        int width;
        int height;

        MOAdInfo info;
        Activity activity;
        AdListener listener;

        @Override
        public void run() {
            MOPlatform platform;
            Map<String, Object> args;

            platform = MOPlatform.instance();

            // info is written on this worker thread and read only after the slot post, once the
            // work is done.
            info = MOClient.adInfo(activity, name, modifiers, width, height);
            // Removing the key before posting lets a new request for the same name start another
            // thread; a newer request's entry (after a cancel) stays.
            synchronized (als) {
                if (als.get(name) == this) als.remove(name);
            }

            args = new HashMap<>();
            args.put("arg.return", this);
            platform.slotMessage(SLOT_AD, args);
        }
    }

    private class UThread extends Thread {

        @Override
        public void run() {

        }
    }

    /**
     * download sets url, index, mode, context and listener before start. run leaves file null and
     * digest empty unless the fetch, save and MD5 check all succeed, and it posts to SLOT_DOWNLOAD
     * in every case that reaches its end.
     */
    private class DThread extends Thread {
        String url = "";
        int index;
        int mode;

        File file;
        String digest = "";

        Context context;
        DownloadListener listener;

        @Override
        public void run() {
            MOPlatform platform;
            Map<String, Object> args;

            platform = MOPlatform.instance();

            String md5;
            InputStream is;

            try {
                is = MOUtil.http_request_is(new URL(url), "GET", "");
                if (is != null) {
                    File temp;
                    // The index comes from dlc, so two downloads running at once write to
                    // different temp names, e.g. dl_0 and dl_1. An empty dir is passed, so only
                    // the name is chosen here.
                    temp = MOTransfer.getFile(this.context, this.mode, "", "dl_" + index);
                    if (temp != null) {
                        // saveTo returns null on any failure, and only a digest that
                        // MOUtil.validMD5 accepts leads to a rename. If renameTo fails, file is
                        // set to null while digest still holds the MD5, so the listener can get a
                        // null file with a non-empty digest.
                        md5 = MOTransfer.saveTo(is, temp);
                        if (MOUtil.validMD5(md5)) {
                            // name the downloaded file after its MD5 digest
                            this.file = rename(temp, md5);
                            this.digest = md5;
                        }
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Removed whether or not the save succeeded, so the same URL can be requested
            // again; a newer request's entry (after a cancel) stays.
            synchronized (dls) {
                if (dls.get(url) == this) dls.remove(url);
            }

            args = new HashMap<>();
            args.put("arg.return", this);
            platform.slotMessage(SLOT_DOWNLOAD, args);
        }
    }

    /**
     * Counter for temp-file names; it is only read and incremented inside download's lock on dls.
     */
    private int dlc;

    /**
     * Each map is guarded by synchronizing on that map in download, adInfo, their cancel
     * methods and the worker threads.
     */
    private HashMap<String, DThread> dls;
    private HashMap<String, UThread> uls;
    /**
     * dls is keyed by URL and als by ad name. An entry lives from the request until its thread
     * ends or it is cancelled, and while it exists a request with the same key starts nothing.
     */
    private HashMap<String, AThread> als;

    MOTransfer() {
        this.dls = new HashMap<>();
        this.uls = new HashMap<>();
        this.als = new HashMap<>();
    }

    /**
     * Writing needs MEDIA_MOUNTED; a read-only mount counts only for isExternalStorageReadable.
     */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a File path under the app's files directory without creating anything. It returns
     * null for a null context, a null or empty name, or when the platform gives no directory; the
     * cache variants below follow the same rules.
     */
    public static File getInternalFile(Context context, String name) {
        if ((context == null) || (name == null) || name.isEmpty())
            return null;

        File dir;

        dir = context.getFilesDir();
        if (dir == null)
            return null;

        return new File(dir, name);
    }

    public static File getInternalCache(Context context, String name) {
        if ((context == null) || (name == null) || name.isEmpty())
            return null;

        File dir;

        dir = context.getCacheDir();
        if (dir == null)
            return null;

        return new File(dir, name);
    }

    /**
     * A null dir becomes "" before getExternalFilesDir is asked for it; null comes back when the
     * platform gives no directory.
     */
    public static File getExternalFile(Context context, String dir, String name) {
        if ((context == null) || (name == null) || name.isEmpty())
            return null;

        File file;

        if (dir == null)
            dir = "";

        file = context.getExternalFilesDir(dir);
        if (file == null)
            return null;

        return new File(file, name);
    }

    public static File getExternalCache(Context context, String name) {
        if ((context == null) || (name == null) || name.isEmpty())
            return null;

        File file;

        file = context.getExternalCacheDir();
        if (file == null)
            return null;

        return new File(file, name);
    }

    /**
     * Needs MODE_INTERNAL. MODE_FILE_FIRST tries the files directory before the cache, and the
     * second choice is used only when the first is disabled or gave null. Example:
     * MODE_INTERNAL|MODE_FILE|MODE_CACHE (0x000D) lacks MODE_FILE_FIRST, so the cache directory
     * wins.
     */
    public static File getInternalStorage(Context context, int mode, String name) {
        File file = null;

        if (context == null)
            return null;
        if (isInternalEnabled(mode) == false)
            return null;

        if ((name == null) || name.isEmpty())
            return null;

        if (isFileFirst(mode)) {
            if (isFileEnabled(mode))
                file = MOTransfer.getInternalFile(context, name);

            if (file == null) {
                if (isCacheEnabled(mode))
                    file = MOTransfer.getInternalCache(context, name);
            }
        } else {
            if (isCacheEnabled(mode))
                file = MOTransfer.getInternalCache(context, name);

            if (file == null) {
                if (isFileEnabled(mode))
                    file = MOTransfer.getInternalFile(context, name);
            }
        }

        return file;
    }

    /**
     * Same order rules as getInternalStorage, but it needs MODE_EXTERNAL, and dir is used only on
     * the files path; the cache path ignores it.
     */
    public static File getExternalStorage(Context context, int mode, String dir, String name) {
        File file = null;

        if (context == null)
            return null;
        if (isExternalEnabled(mode) == false)
            return null;

        if ((name == null) || name.isEmpty())
            return null;

        if (isFileFirst(mode)) {
            if (isFileEnabled(mode))
                file = MOTransfer.getExternalFile(context, dir, name);

            if (file == null) {
                if (isCacheEnabled(mode))
                    file = MOTransfer.getExternalCache(context, name);
            }
        } else {
            if (isCacheEnabled(mode))
                file = MOTransfer.getExternalCache(context, name);

            if (file == null) {
                if (isFileEnabled(mode))
                    file = MOTransfer.getExternalFile(context, dir, name);
            }
        }

        return file;
    }

    /**
     * External storage is tried only if MODE_EXTERNAL is set and the storage state fits
     * MODE_WRITABLE. MODE_EXTERNAL_FIRST then decides which side goes first, with the other as
     * fallback. Example: 0x004F (internal, external, file, cache, writable) on mounted storage
     * goes internal first, and without MODE_FILE_FIRST it lands in the internal cache directory. A
     * mode with only MODE_EXTERNAL on unmounted storage returns null, because the internal path
     * needs MODE_INTERNAL.
     */
    public static File getFile(Context context, int mode, String dir, String name) {
        boolean external = false;
        File file = null;

        if (context == null)
            return null;

        if ((name == null) || name.isEmpty())
            return null;

        external = isExternalEnabled(mode);
        if (external) {
            if (isWritable(mode))
                external = isExternalStorageWritable();
            else
                external = isExternalStorageReadable();
        }

        if (external) {
            if (isExternalFirst(mode)) {
                file = MOTransfer.getExternalStorage(context, mode, dir, name);
                if (file == null)
                    file = MOTransfer.getInternalStorage(context, mode, name);
            } else {
                file = MOTransfer.getInternalStorage(context, mode, name);
                if (file == null)
                    file = MOTransfer.getExternalStorage(context, mode, dir, name);
            }
        } else {
            file = MOTransfer.getInternalStorage(context, mode, name);
        }

        return file;
    }

    // MARK - LIFE CYCLE

    public void init(MOPlatform platform) {
        // Registers this object as handler for the slots the worker threads post to; destroy
        // unregisters the same three names.
        platform.slotRegister(SLOT_DOWNLOAD, this);
        platform.slotRegister(SLOT_UPLOAD, this);
        platform.slotRegister(SLOT_AD, this);
    }

    public void destroy(MOPlatform platform) {
        platform.slotUnregister(SLOT_AD);
        platform.slotUnregister(SLOT_UPLOAD);
        platform.slotUnregister(SLOT_DOWNLOAD);
    }

    // MARK - SLOT

    @Override
    public void slotHandled(String slot, Map<String, Object> args) {
        // args carries the finished thread under "arg.return". SLOT_UPLOAD has no case, so posts
        // on it do nothing here.
        switch (slot) {
            case SLOT_DOWNLOAD: {
                DThread dl;

                dl = (DThread) args.get("arg.return");
                if (dl != null) {
                    String url;
                    String path;
                    String digest;
                    File file;
                    DownloadListener listener;

                    listener = dl.listener;
                    if (listener != null) {
                        url = dl.url;
                        file = dl.file;
                        if (file != null)
                            path = file.getAbsolutePath();
                        else
                            path = "";
                        digest = dl.digest;

                        // A failed download logs an empty path and empty digest, and the listener
                        // is still called so the caller learns the request ended.
                        MOLog.info("Transfer.downloaded: " + url + " " + path + " " + digest);
                        listener.downloaded(dl.context, dl.url, dl.file, dl.digest);
                    }
                }

                break;
            }
            case SLOT_AD: {
                AThread ad;

                ad = (AThread) args.get("arg.return");
                if (ad != null) {
                    AdListener listener;

                    listener = ad.listener;
                    if (listener != null)
                        listener.adInfo(ad.activity, ad.info);
                }

                break;
            }
        }
    }

    // MARK - IMPLEMENT

    public static String saveTo(InputStream is, File file) {
        if (is == null)
            return null;
        if (file == null)
            return null;

        int  i = 0;
        String md5 = null;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");

            FileOutputStream fos = new FileOutputStream(file);
            byte[] data = new byte[1024];

            // read returns -1 at end of stream; each chunk is written and digested with the same
            // length i, so a short final read adds no stale buffer bytes.
            while(-1 != (i = is.read(data))) {
                fos.write(data, 0, i);
                digest.update(data, 0, i);
            }

            fos.close();
            // MD5 gives 16 bytes, which MOUtil.toHexString turns into the text stored as the
            // digest and used as the file name.
            md5 = MOUtil.toHexString(digest.digest());
        }
        catch (IllegalArgumentException iae) {
            MOLog.info("Digest: " + iae);
        }
        catch(NoSuchAlgorithmException nsae) {
            MOLog.info("Digest: " + nsae);
        }
        catch(FileNotFoundException fnfe) {
            MOLog.info("File: " + fnfe);
        }
        catch(IOException ioe) {
            MOLog.info("File: " + ioe);
        }

        return md5;
    }

    /**
     * Keeps everything up to and including the last '/' of the absolute path and swaps in
     * basename, e.g. /x/cache/dl_3 with "abc" becomes /x/cache/abc. It returns null when the
     * arguments are empty or renameTo reports failure.
     */
    public static File rename(File src, String basename) {
        if ((src == null) || (basename == null) || basename.isEmpty())
            return null;

        String fullpath;
        File file;

        fullpath = src.getAbsolutePath();
        file = new File(fullpath.substring(0, fullpath.lastIndexOf('/') + 1) + basename);
        if (src.renameTo(file) == false)
            return null;

        return file;
    }

    public void upload() {

    }

    /**
     * The check and the put share one lock on dls, so two calls racing with the same URL start
     * only one thread. A later call for a URL still in progress is dropped, and its listener is
     * never called.
     */
    public void download(Context context, String url, int mode, DownloadListener listener) {
        if ((context == null) || (url == null) || url.isEmpty() || (listener == null)) {
            MOLog.error("Transfer.download: "
                    + (context == null) + " "
                    + ((url == null) || url.isEmpty()) + " "
                    + (listener == null));
            return;
        }

        synchronized (this.dls) {
            DThread dl;

            if (this.dls.containsKey(url) == false) {
                dl = new DThread();
                dl.index = this.dlc++;
                dl.mode = mode;
                dl.context = context;
                dl.url = url;
                dl.listener = listener;

                this.dls.put(url, dl);
                dl.start();
            }
        }
    }

    /**
     * Removing the entry first lets a new download of the same URL start at once; the old thread's
     * own removal then sees a different entry and leaves it alone.
     */
    public void downloadCancel(String uri) {
        if ((uri == null) || uri.isEmpty())
            return;

        synchronized (this.dls) {
            DThread dl;

            dl = this.dls.remove(uri);
            if (dl != null)
                dl.interrupt();
        }
    }

    /**
     * Works like download but keys on name; a repeat request while one is running is dropped,
     * along with its modifiers, size and listener.
     */
    public void adInfo(Activity activity, String name, int modifiers, int width, int height, AdListener listener) {
        if ((activity == null) || (name == null) || name.isEmpty() || (listener == null)) {
            MOLog.error("Transfer.adInfo: "
                    + (activity == null) + " "
                    + ((name == null) || name.isEmpty()) + " "
                    + (listener == null));
            return;
        }

        MOLog.info("Transfer.adInfo: n" + name + " m" + modifiers + " w" + width + " h" + height);
        synchronized (this.als) {
            AThread ad;

            if (this.als.containsKey(name) == false) {
                ad = new AThread();
                ad.activity = activity;
                ad.name = name;
                ad.modifiers = modifiers;
                ad.width = width;
                ad.height = height;
                ad.listener = listener;

                this.als.put(name, ad);
                ad.start();
            }
        }
    }

    public void adInfoCancel(String name) {
        if ((name == null) || name.isEmpty())
            return;

        synchronized (this.als) {
            AThread ad;

            ad = this.als.remove(name);
            if (ad != null)
                ad.interrupt();
        }
    }

    public interface UploadListener {
        void downloaded(Context context, String url, File file);
    }

    /**
     * file is null and digest empty when the download or save failed; file can also be null with a
     * digest when only the rename failed.
     */
    public interface DownloadListener {
        void downloaded(Context context, String url, File file, String digest);
    }

    public interface AdListener {
        void adInfo(Activity activity, MOAdInfo advertisement);
    }

    /**
     * Each mode is a separate bit, so they are OR'd together: INTERNAL and EXTERNAL pick the
     * storage, FILE and CACHE pick directories, the two FIRST bits set the order tried, and
     * WRITABLE picks which storage-state check getFile makes.
     */
    public static final int MODE_INTERNAL = 0x0001;
    public static final int MODE_EXTERNAL = 0x0002;
    public static final int MODE_EXTERNAL_FIRST = 0x0010;
    public static final int MODE_FILE = 0x0004;
    public static final int MODE_FILE_FIRST = 0x0020;
    public static final int MODE_CACHE = 0x0008;
    public static final int MODE_WRITABLE = 0x0040;

    public static boolean isCacheEnabled(int mode) { return (mode & MODE_CACHE) != 0; }
    public static boolean isExternalEnabled(int mode) { return (mode & MODE_EXTERNAL) != 0; }
    public static boolean isExternalFirst(int mode) { return (mode & MODE_EXTERNAL_FIRST) != 0; }
    public static boolean isFileEnabled(int mode) { return (mode & MODE_FILE) != 0; }
    public static boolean isFileFirst(int mode) { return (mode & MODE_FILE_FIRST) != 0; }
    public static boolean isInternalEnabled(int mode) { return (mode & MODE_INTERNAL) != 0; }
    public static boolean isWritable(int mode) { return (mode & MODE_WRITABLE) != 0; }
}
