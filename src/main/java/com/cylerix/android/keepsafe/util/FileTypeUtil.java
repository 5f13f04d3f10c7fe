/*
 * Maps a file name to a numeric category by its extension: 8 for image, 9 for video, 10 for audio
 * and 6 for anything else. The static block fills the extension table once. An mp4 under either
 * Instagram music directory counts as audio before the table is looked at.
 */
package com.cylerix.android.keepsafe.util;

import android.text.TextUtils;

import com.cylerix.android.keepsafe.constants.Constants;

import java.util.HashMap;

public class FileTypeUtil {
	/**
	 * Keys are lowercase extensions without the dot. The only values are "image", "audio" and
	 * "video".
	 */
	private static final HashMap<String, String> extensionTypes = new HashMap<String, String>();
	/**
	 * Path prefixes matched with startsWith, built from Constants.EXTERNAL_STORAGE_PATH when the
	 * class loads.
	 */
	private static String[] musicDirs = new String[] {
			Constants.EXTERNAL_STORAGE_PATH + "/Android/data/com.instagram.android/files/music",
			Constants.EXTERNAL_STORAGE_PATH + "/Music/Instagram"
	};
	static {
		// image
		extensionTypes.put("jpg", "image");
		extensionTypes.put("jpeg", "image");
		extensionTypes.put("png", "image");
		extensionTypes.put("webp", "image");
		extensionTypes.put("gif", "image");
		extensionTypes.put("bmp", "image");
		// audio
		extensionTypes.put("mp3", "audio");
		extensionTypes.put("m4a", "audio");
		extensionTypes.put("wav", "audio");
		extensionTypes.put("amr", "audio");
		extensionTypes.put("awb", "audio");
		extensionTypes.put("wma", "audio");
		extensionTypes.put("ogg", "audio");
		extensionTypes.put("flac", "audio");
		extensionTypes.put("opus", "audio");
		extensionTypes.put("slk", "audio");
		// video
		extensionTypes.put("mp4", "video");
		extensionTypes.put("m4v", "video");
		extensionTypes.put("mov", "video");
		extensionTypes.put("3gpp", "video");
		extensionTypes.put("3gpp2", "video");
		extensionTypes.put("wmv", "video");
		extensionTypes.put("avi", "video");
		extensionTypes.put("mkv", "video");
		extensionTypes.put("flv", "video");
		extensionTypes.put("rm", "video");
		extensionTypes.put("rmvb", "video");
		extensionTypes.put("asf", "video");
		extensionTypes.put("asx", "video");
		extensionTypes.put("vob", "video");
	}

	/**
	 * Returns the text after the last dot. "b.JPG" gives "JPG". A name with no dot, a trailing dot
	 * such as "b.", or an empty name gives null.
	 */
	private static String getExtension(String uri) {
		if (!TextUtils.isEmpty(uri)) {
			int dot = uri.lastIndexOf('.');
			if ((dot > -1) && (dot < (uri.length() - 1))) {
				return uri.substring(dot + 1);
			}
		}

		return null;
	}

	public static int getFileType(String fileName) {
		String mimetype = null;

		String extension = getExtension(fileName);

		if (extension != null) {
			// This mp4 test is case-sensitive and runs before lowercasing. So "clip.MP4" in a
			// music directory falls through to the table and returns 9.
			if ("mp4".equals(extension) && isInstagramMusicPath(fileName)) {
				return 10;
			}
			// Lowercasing lets "PNG" match the "png" key and return 8.
			mimetype  = extensionTypes.get(extension.toLowerCase());

		}

		if (!TextUtils.isEmpty(mimetype)) {
			if (mimetype.contains("video")) {
				return 9;
			}

			if (mimetype.contains("image")) {
				return 8;
			}

			if (mimetype.contains("audio")) {
				return 10;
			}
		}

		return 6;
	}

	private static boolean isInstagramMusicPath(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		for (String item : musicDirs) {
			if (fileName.startsWith(item)) {
				return true;
			}
		}
		return false;
	}
}
