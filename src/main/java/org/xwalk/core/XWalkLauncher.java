/*
 * Downloads the native library libxwalkcore.so once, installs it in the app's private "xwalkcore"
 * directory, then hands it to XWalkCoreWrapper and runs the caller's callback. launch checks the
 * "version" int in the "libxwalkcore" preferences, and a value of zero starts a download.
 * DownloadTask enqueues a DownloadManager request to xwalk_download.tmp in the external Downloads
 * directory and polls it. On success, onDownloadCompleted either copies the file or runs
 * DecompressTask to LZMA-decode it; both paths set version to 1 and then call loadXWalkCore. Every
 * failure ends in showRetryDialog, which restarts the download or exits the process, and the
 * downloadDialog field is replaced and dismissed as the steps advance.
 */
package org.xwalk.core;

import SevenZip.Compression.LZMA.Decoder;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Callbacks from both AsyncTasks run on the UI thread, so the dialog field and the flow between
 * steps are only touched from that thread.
 */
public class XWalkLauncher {
    /**
     * The same name is the download path suffix and the installed file name, so the loader finds
     * what was downloaded.
     */
    private static final String MANDATORY_LIBRARRY = "libxwalkcore.so";
    /**
     * DownloadTask writes this file, and onDownloadCompleted or DecompressTask reads it and
     * deletes it after use.
     */
    static final String DEFAULT_DOWNLOAD_FILE_NAME = "xwalk_download.tmp";

    Context mContext;
    String mUrlPrefix;
    boolean mCompress;
    /**
     * launch sets this before any download starts, and it runs only after a successful load.
     */
    Runnable completeCommand;

    public XWalkLauncher(Context ctx) {
        mContext = ctx;
    }

    public void launch(String urlPrefix, boolean compress, Runnable cmd) {
        mUrlPrefix = urlPrefix;
        mCompress = compress;
        SharedPreferences sp = mContext.getSharedPreferences("libxwalkcore", Context.MODE_PRIVATE);
        completeCommand = cmd;
        // The key works as an installed flag: it is only ever written as 1, and a missing key
        // reads as 0, so the first launch downloads.
        if (sp.getInt("version", 0) == 0) {
            downloadXWalkCore();
        } else {
            loadXWalkCore();
        }
    }

    void loadXWalkCore() {
        try {
            XWalkCoreWrapper.attachXWalkCore(mContext);
            XWalkCoreWrapper.dockXWalkCore();
            // The callback runs only if both wrapper calls return without throwing; otherwise the
            // retry dialog offers a fresh download.
            completeCommand.run();
        } catch (Exception e) {
            e.printStackTrace();
            showRetryDialog(e.getMessage());
        }
    }

    public String getDeviceAbi() {
        try {
            // Runs getprop in a shell and reads only the first line of its output.
            Process process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
            InputStreamReader ir = new InputStreamReader(process.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            // Lowercased so the startsWith("x86") test in downloadXWalkCore matches regardless of
            // case.
            String abi =  input.readLine().toLowerCase();
            input.close();
            ir.close();
            return abi;
        } catch (IOException ex) {
            throw new RuntimeException("Can not detect device's ABI");
        }
    }

    void downloadXWalkCore() {
        Log.d("XWalkLib", "Start to download xwalk core.");
        // The ABI "x86_64" gives "x86/libxwalkcore.so", and any other ABI, such as "arm64-v8a",
        // gives "arm/libxwalkcore.so". The prefix is joined directly, so it needs its own trailing
        // separator.
        String downloadUrl = getDeviceAbi().startsWith("x86") ? "x86/" + MANDATORY_LIBRARRY : "arm/" + MANDATORY_LIBRARRY;
        if (mCompress) {
            downloadUrl += ".lzma";
        }
        // Returns at once, and the rest of the flow continues in DownloadTask callbacks.
        new DownloadTask(mContext, mUrlPrefix + downloadUrl).execute();
    }

    void showDownloadProgress() {
        // Starts indeterminate and switches to a byte count once onDownloadUpdated receives a
        // positive total.
        downloadDialog = new ProgressDialog(mContext);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setIndeterminate(true);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setTitle("更新游戏");
        downloadDialog.setMessage("正在下载更新包，请耐心等待...");
        downloadDialog.show();
    }

    public static void copyfile(File srcFile, File dstFile, Boolean overwrite) throws IOException {
        // FileOutputStream truncates an existing file anyway, so the content is replaced whether
        // or not overwrite is set.
        if (dstFile.exists() && overwrite)
            dstFile.delete();

        FileInputStream in = new FileInputStream(srcFile);
        FileOutputStream out = new FileOutputStream(dstFile);

        byte[] buffer = new byte[1024];
        int read;
        // Stops when read returns -1 at end of file.
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Shared by the download, copy and decompress steps, and dismissed by whichever step ends or
     * fails.
     */
    ProgressDialog downloadDialog;


    boolean decompress(File dir, File archive) {
        InputStream compressedStream = null;
        OutputStream uncompressedOutputStream = null;
        try {
            File decompressTo = new File(dir, MANDATORY_LIBRARRY);
            // Decoding goes to a .tmp name, and the final name is produced only by the rename
            // after a complete decode.
            File decompressToTmp = new File(dir, MANDATORY_LIBRARRY + ".tmp");
            // A leftover from an earlier failed attempt is cleared so the new output starts empty.
            if (decompressToTmp.exists())
                decompressToTmp.delete();
            Log.i("xWalk", "decompress " + archive.getAbsolutePath() + " to " + decompressToTmp.getAbsolutePath());

            compressedStream = new BufferedInputStream(new FileInputStream(archive));
            uncompressedOutputStream =  new BufferedOutputStream(new FileOutputStream(decompressToTmp));

            decodeWithLzma(compressedStream,
                    uncompressedOutputStream);
            // Reached only if decodeWithLzma returned without throwing.
            decompressToTmp.renameTo(decompressTo);
            return true;
        } catch (Resources.NotFoundException e) {
            Log.e("xWalk", "Could not find resource: " + e.getMessage());
        } catch (Exception e) {
            Log.e("xWalk", "Decompress failed: " + e.getMessage());
        } finally {
            if (uncompressedOutputStream != null) {
                try {
                    uncompressedOutputStream.flush();
                } catch (IOException ignored) {
                }
                try {
                    uncompressedOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (compressedStream != null) {
                try {
                    compressedStream.close();
                } catch (IOException ignored) {
                }
            }

        }
        return false;
    }

    /**
     * Expects a 5-byte properties header, then the uncompressed size as 8 little-endian bytes,
     * then the compressed data.
     */
    static void decodeWithLzma(InputStream compressStream,
                                      OutputStream uncompressedStream)
            throws IOException {

        byte[] properties = new byte[5];
        // A single read must return all five bytes, and anything shorter is reported as a
        // truncated file.
        if (compressStream.read(properties, 0, properties.length)
                            != properties.length) {
            throw new EOFException("Input .lzma file is too short");
        }
        Decoder decoder = new Decoder();
        if (!decoder.SetDecoderProperties(properties)) {
            throw new IOException("Incorrect stream properties");
        }
        long outSize = 0;
        for (int i = 0; i < 8; i++) {
            int v = compressStream.read();
            if (v < 0)
                throw new EOFException("Can't read stream size");
            // Little-endian assembly: the bytes 00 10 00 00 00 00 00 00 give 0x10 << 8 = 4096.
            outSize |= ((long) v) << (8 * i);
        }
        // The decoder writes up to outSize bytes, and a false result becomes an IOException that
        // decompress turns into false.
        if (!decoder.Code(compressStream, uncompressedStream, outSize)) {
            throw new IOException("Error in data stream");
        } else {
            Log.i("xWalk", "write file size:" + outSize);
        }
    }

    /**
     * Decoding runs off the UI thread, returning 0 for success and -1 for failure.
     */
    class DecompressTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {

            long current = System.currentTimeMillis();

            // This is the same path that DownloadTask writes to.
            File zipFile = new File(mContext.getExternalFilesDir(
                    Environment.DIRECTORY_DOWNLOADS), DEFAULT_DOWNLOAD_FILE_NAME);
            boolean ok = decompress(mContext.getDir("xwalkcore", Context.MODE_PRIVATE),
                    zipFile);

            Log.i("xWalk", "Decompress library cost: " + (System.currentTimeMillis() - current) + " milliseconds.");
            // The archive is deleted even on failure, so a retry must download it again, which the
            // retry button does.
            zipFile.delete();
            if (ok) {
                // The version flag is written on the background thread, before onPostExecute loads
                // the library.
                mContext.getSharedPreferences("libxwalkcore", Context.MODE_PRIVATE).edit()
                        .putInt("version", 1).apply();
            }
            return ok ? 0 : -1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d("xWalk", "DecompressTask finished, " + result);
            if (result == 0) {
                onDecompressFinish();
            } else {
                showRetryDialog("解压错误");
            }
        }
    }

    /**
     * Shifting by 10 converts bytes to KiB: a total of 5,242,880 gives a max of 5120, and
     * 1,048,576 downloaded gives 1024. The dialog exists because onPreExecute creates it before
     * any progress is published.
     */
    void onDownloadUpdated(int downloaded, int total) {
        downloadDialog.setIndeterminate(false);
        downloadDialog.setMax(total >> 10);
        downloadDialog.setProgress(downloaded >> 10);
    }

    /**
     * Empty hook, called right after the request is enqueued.
     */
    void onDownloadStarted() {
    }

    /**
     * The status is not used, and only the message reaches the user.
     */
    void onDownloadFailed(int status, String message) {
        showRetryDialog(message);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose to exit or retry.
     */
    void showRetryDialog(String message) {
        if (downloadDialog != null)
            downloadDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("错误");
        builder.setMessage("更新遇到错误：" + message);
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Ends the whole process, not just the dialog.
                System.exit(0);
            }
        });
        builder.setNegativeButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // A retry always restarts from the download, even when the load or decompress step
                // failed.
                downloadXWalkCore();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Called on the UI thread from DownloadTask.onPostExecute, and replaces the horizontal
     * progress dialog with a spinner.
     */
    void onDownloadCompleted() {
        downloadDialog.dismiss();
        downloadDialog = new ProgressDialog(mContext);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        downloadDialog.setIndeterminate(true);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setTitle("更新游戏");
        downloadDialog.setMessage("下载完成，正在更新...");
        downloadDialog.setIndeterminate(true);
        downloadDialog.show();
        // mCompress also chose the ".lzma" URL in downloadXWalkCore, so the file format and this
        // branch agree.
        if (mCompress) {
            new DecompressTask().execute();
        } else {
            try {
                File tmpFile = new File(mContext.getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS), DEFAULT_DOWNLOAD_FILE_NAME);
                // The uncompressed path copies on the UI thread, and it sets the version flag only
                // if the copy did not throw.
                copyfile(tmpFile, new File(mContext.getDir("xwalkcore", Context.MODE_PRIVATE), MANDATORY_LIBRARRY), true);
                // update preferences.
                mContext.getSharedPreferences("libxwalkcore", Context.MODE_PRIVATE).edit()
                        .putInt("version", 1).apply();

                tmpFile.delete();
                downloadDialog.dismiss();
                loadXWalkCore();
            } catch (Exception e) {
                Log.e("xWalk", "failed to copy file: " + e.getMessage());
                showRetryDialog(e.getMessage());
            }
        }
    }

    /**
     * Called on the UI thread from DecompressTask.onPostExecute after a successful decode.
     */
    void onDecompressFinish() {
        downloadDialog.dismiss();
        loadXWalkCore();
    }

    /**
     * Enqueues the request in onPreExecute on the UI thread, polls its status in doInBackground,
     * and reports progress and the result back on the UI thread.
     */
    class DownloadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * With 100 ms between polls, 6000 paused polls is about 600 seconds. The count is never
         * reset, so paused time adds up across separate pauses.
         */
        private static final int MAX_PAUSED_COUNT = 6000;
        private static final int QUERY_INTERVAL_MS = 100;

        /**
         * This field shadows the outer mContext, but it receives the same context from
         * downloadXWalkCore.
         */
        private Context mContext;
        private DownloadManager mDownloadManager;
        private String mDownloadUrl;
        private long mDownloadId;

        DownloadTask(Context context, String downloadUrl) {
            mContext = context;
            mDownloadUrl = downloadUrl;
            mDownloadManager = (DownloadManager) mContext.getSystemService(
                    Context.DOWNLOAD_SERVICE);
        }

        @Override
        protected void onPreExecute() {
            Log.d("XWalk", "DownloadTask started, " + mDownloadUrl);
            showDownloadProgress();
            try {
                // Parsing only validates the URL, and on failure the null URL makes doInBackground
                // return STATUS_FAILED at once.
                File urlFile = new File(new URL(mDownloadUrl).getPath());
            } catch (MalformedURLException | NullPointerException ex) {
                Log.e("XWalk", "Invalid download URL " + mDownloadUrl);
                mDownloadUrl = null;
                return;
            }

            try {
                File documentDir = mContext.getExternalFilesDir(
                        Environment.DIRECTORY_DOWNLOADS);
                File destinationFile = new File(documentDir, DEFAULT_DOWNLOAD_FILE_NAME);
                // Clears a file left by an earlier attempt so the new download takes the expected
                // name.
                if (destinationFile.isFile()) {
                    destinationFile.delete();
                }

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownloadUrl));
                request.setDestinationInExternalFilesDir(
                        mContext, Environment.DIRECTORY_DOWNLOADS, DEFAULT_DOWNLOAD_FILE_NAME);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI);
                mDownloadId = mDownloadManager.enqueue(request);
                onDownloadStarted();
            } catch (Exception ex) {
                Log.e("XWalk", ex.getMessage());
                ex.printStackTrace();
                showRetryDialog("下载遇到错误: " + ex.getMessage());
                // After cancel, doInBackground sees isCancelled and exits its loop, and
                // onCancelled runs instead of onPostExecute.
                cancel(false);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (mDownloadUrl == null) {
                return DownloadManager.STATUS_FAILED;
            }

            DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
            int progress;
            int pausedCount = 0;
            // Polls until a terminal status, the pause limit, cancellation or an interrupt is
            // reached. The last two return STATUS_RUNNING, which onPostExecute reports as a
            // failure.
            while (!isCancelled()) {
                try {
                    Thread.sleep(QUERY_INTERVAL_MS);
                } catch (InterruptedException ex) {
                    break;
                }

                Cursor cursor = mDownloadManager.query(query);
                // A missing cursor or an empty result is simply retried on the next poll.
                if (cursor == null) {
                    continue;
                }
                if (!cursor.moveToFirst()) {
                    continue;
                }

                int total = cursor.getInt(cursor.getColumnIndex(
                        DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                progress = cursor.getInt(cursor.getColumnIndex(
                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Progress is published only once a positive total is known, so the dialog stays
                // indeterminate until then.
                if (total > 0) {
                    publishProgress(progress, total);
                }

                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Both terminal states end polling, and onPostExecute decides between success and
                // failure.
                if (status == DownloadManager.STATUS_FAILED
                        || status == DownloadManager.STATUS_SUCCESSFUL) {
                    return status;
                } else if (status == DownloadManager.STATUS_PAUSED) {
                    if (++pausedCount == MAX_PAUSED_COUNT) {
                        return status;
                    }
                }
                cursor.close();
            }
            return DownloadManager.STATUS_RUNNING;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of bytes downloaded and values[1] is the total, both as
            // published by doInBackground.
            Log.i("XWalk", "DownloadTask updated: " + values[0] + "/" + values[1]);
            onDownloadUpdated(values[0], values[1]);
        }

        @Override
        protected void onCancelled(Integer status) {
            // Removes the enqueued request from DownloadManager when the task is cancelled.
            mDownloadManager.remove(mDownloadId);
            Log.d("XWalk", "DownloadTask cancelled");
        }

        @Override
        protected void onPostExecute(Integer status) {
            Log.d("XWalk", "DownloadTask finished, " + status);
            // Every status other than SUCCESSFUL counts as a failure. A reason code is looked up
            // only for STATUS_FAILED, and every other status reports ERROR_UNKNOWN.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                onDownloadCompleted();
            } else {
                int reason = DownloadManager.ERROR_UNKNOWN;
                if (status == DownloadManager.STATUS_FAILED) {
                    // Get error code.
                    DownloadManager.Query query = new DownloadManager.Query().setFilterById(mDownloadId);
                    Cursor cursor = mDownloadManager.query(query);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                            reason = cursor.getInt(columnIndex);
                        }
                    }
                }
                onDownloadFailed(status, "文件下载失败，错误: " + reason);
            }
        }
    }
}
