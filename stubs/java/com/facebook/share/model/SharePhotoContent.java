/* Stand-in for the Facebook SDK's SharePhotoContent: a photo share; Facebook gets the count of usable photos. */
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    public Bundle extras() {
        int n = 0;
        for (SharePhoto p : photos) if (null != p && null != p.bitmap) n++;
        Bundle b = new Bundle();
        b.putString("type", "photo");
        b.putInt("photos", n);
        return b;
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<SharePhoto>();

        public Builder setPhotos(List<SharePhoto> list) {
            photos.clear();
            if (null != list) photos.addAll(list);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<SharePhoto>(photos));
        }
    }
}
