/* Stand-in for the Facebook SDK's GameRequestContent: a game request (title, message, recipient ids). */
package com.facebook.share.model;

import android.os.Bundle;

public final class GameRequestContent {
    private final Bundle extras = new Bundle();

    public Bundle extras() {
        return new Bundle(extras);
    }

    public static class Builder {
        private final GameRequestContent content = new GameRequestContent();

        public Builder setTitle(String title) {
            content.extras.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            content.extras.putString("message", message);
            return this;
        }

        /** Comma-separated ids of the recipients; none lets the user pick friends. */
        public Builder setTo(String to) {
            content.extras.putString("to", to);
            return this;
        }

        public GameRequestContent build() {
            return content;
        }
    }
}
