// Stand-in for the Facebook SDK (outside sign-in service): a user profile.
package com.facebook;

import android.net.Uri;

/** Stand-in for the Facebook SDK's user profile (outside sign-in service). */
public class Profile {
    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Uri getProfilePictureUri(int width, int height) {
        return null;
    }
}
