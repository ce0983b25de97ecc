package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google Play services' PlusShare, whose package (play-services-plus) is not served:
 * its Builder makes a plain ACTION_SEND intent with the type, the text and the content URL.
 */
public class PlusShare {

    /** Extra that holds the shared URL. */
    public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";

    /**
     * Builds the share intent.
     */
    public static class Builder {

        private final Intent mIntent = new Intent(Intent.ACTION_SEND);

        public Builder(Activity activity) {
        }

        public Builder setType(String type) {
            mIntent.setType(type);
            return this;
        }

        public Builder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mIntent.putExtra(EXTRA_CONTENT_URL, uri == null ? null : uri.toString());
            return this;
        }

        public Intent getIntent() {
            return mIntent;
        }
    }
}
