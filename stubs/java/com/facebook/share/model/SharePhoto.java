/* Stand-in for the Facebook SDK's SharePhoto: one photo (a bitmap) of a photo share. */
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    final Bitmap bitmap;

    private SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
