/*
 * Downloads one image by URL on an AsyncTask worker and reports the decoded Bitmap, or a failure,
 * to a listener on the UI thread. The caller sets the listener and then calls downloadImage once
 * per instance, since an AsyncTask can execute only once.
 */
package com.caltanix.mosdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class MOImageDownloader extends AsyncTask<String, Void, Bitmap> {

    private imageDownloaderEventListener EventListener;

    public void setEventListener(imageDownloaderEventListener pListener) {

        this.EventListener = pListener;
    }

    private imageDownloaderEventListener getEventListener() {

        return this.EventListener;
    }

    /**
     * error is 0 with a bitmap, or -1 with null when the fetch or decode failed.
     */
    public interface imageDownloaderEventListener {
        void imageDownloaderComplete(int error, Bitmap bitmap);
    }


    private Activity activity;
    private MOImageDownloader self;

    public MOImageDownloader(Activity aActivity) {
        activity = aActivity;
        self 	 = this;
    }

    public void downloadImage(String aUrl) {

        self.execute(aUrl);
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the UI thread and needs the listener from setEventListener to be set by now.
     */
    @Override
    protected void onPostExecute(Bitmap aImage) {
        super.onPostExecute(aImage);

        if( aImage == null) {
            getEventListener().imageDownloaderComplete(-1,null);
            return;
        }

        getEventListener().imageDownloaderComplete(0, aImage);
    }

    /**
     * Only the first URL is used. An IOException is printed and null is returned, and decodeStream
     * also returns null for data it cannot decode, so both cases reach onPostExecute as null.
     */
    @Override
    protected Bitmap doInBackground(String... aURLs) {

        Bitmap result 	= null;
        String urlText 	= aURLs[0];

        try {
            URL url = new URL(urlText);
            URLConnection conn = url.openConnection();

            InputStream in = conn.getInputStream();
            BufferedInputStream bin = new BufferedInputStream(in);

            result = BitmapFactory.decodeStream(bin);

            in.close();
            bin.close();

        } catch (IOException aException) {
            aException.printStackTrace();
        }

        return result;
    }
}
