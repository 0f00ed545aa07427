/* Stand-in for the Facebook SDK's ShareLinkContent: a link share (title, description, image, link). */
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareLinkContent extends ShareContent {
    private final Bundle extras = new Bundle();

    private ShareLinkContent() {
        extras.putString("type", "link");
    }

    public Bundle extras() {
        return new Bundle(extras);
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentTitle(String title) {
            content.extras.putString("title", title);
            return this;
        }

        public Builder setContentDescription(String description) {
            content.extras.putString("desc", description);
            return this;
        }

        public Builder setImageUrl(Uri url) {
            content.extras.putString("img", null == url ? null : url.toString());
            return this;
        }

        public Builder setContentUrl(Uri url) {
            content.extras.putString("url", null == url ? null : url.toString());
            return this;
        }

        /**
         * Returns the builder's single object, so later setters alter built content; the SDK
         * builds a new object each call.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
