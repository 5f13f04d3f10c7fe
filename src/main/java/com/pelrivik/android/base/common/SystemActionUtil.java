package com.pelrivik.android.base.common;

/**
 * File kinds the system's own apps open; suffixes keep their leading ".".
 */
public class SystemActionUtil {

    public static final String[] AUDIO_SUFFIXES = {".mp3", ".wav", ".aac", ".m4a", ".amr", ".ogg", ".flac", ".wma", ".mid", ".midi"};
}
