// Stand-in for Firebase Dynamic Links (outside service): the long link, built locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Stand-in for Firebase Dynamic Links' DynamicLink (see FirebaseDynamicLinks).
 */
public class DynamicLink {
    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {
        private Uri link;
        private String prefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            this.androidParameters = parameters;
            return this;
        }

        /**
         * The long link is always built on the spot from the prefix. It carries only link, apn and
         * amv query parameters, and amv is written even when setMinimumVersion was never called,
         * giving amv=0.
         */
        public DynamicLink buildDynamicLink() {
            Uri.Builder b = Uri.parse(prefix).buildUpon().appendQueryParameter("link", String.valueOf(link));
            if (androidParameters != null) {
                b.appendQueryParameter("apn", androidParameters.packageName)
                        .appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            return new DynamicLink(b.build());
        }
    }

    public static class AndroidParameters {
        final String packageName;
        final int minimumVersion;

        AndroidParameters(String packageName, int minimumVersion) {
            this.packageName = packageName;
            this.minimumVersion = minimumVersion;
        }

        public static class Builder {
            private final String packageName;
            private int minimumVersion;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName, minimumVersion);
            }
        }
    }
}
