package com.cylerix.android.safebox;

import com.cylerix.android.keepsecure.R;

/** Drawables of the safe box screens (the app's R.drawable). */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int chat_add_photo_pictures = R.drawable.chat_add_photo_pictures;
    public static final int chat_add_photo_video = R.drawable.chat_add_photo_video;
    public static final int floating_camera = R.drawable.floating_camera;
    public static final int ic_filesapplication = R.drawable.ic_filesapplication;
    public static final int ic_filesaudio = R.drawable.ic_filesaudio;
    public static final int ic_filesfile = R.drawable.ic_filesfile;
    public static final int ic_recycle_bin = R.drawable.ic_recycle_bin;
    public static final int ic_register_selected = R.drawable.ic_register_selected;
    public static final int ic_register_unselected = R.drawable.ic_register_unselected;
}
