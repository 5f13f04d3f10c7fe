/*
 * Process-wide holder of the default SharedPreferences that stores Media and LockFile lists as
 * Gson JSON under caller keys. getInstance lazily builds one instance, and init must run before
 * any save or get.
 */
package com.cylerix.android.safebox.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cylerix.android.safebox.data.model.LockFile;
import com.cylerix.android.safebox.data.model.Media;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrivik.android.base.utils.L;

import java.util.ArrayList;
import java.util.Locale;

public class SpUtil {

	private static volatile SpUtil instance;

	public static SpUtil getInstance() {
		if (instance == null) {
			// The second null check inside the lock stops two racing threads from each building an
			// instance.
			synchronized (SpUtil.class) {
				if (instance == null) {
					instance = new SpUtil();
				}
			}
		}

		return instance;
	}

	private Context context;
	private SharedPreferences preferences;

	private SpUtil() {
		Locale locale = Locale.ENGLISH;
	}

	public void init(Context context) {
		// Only the first context is kept; later init calls replace neither it nor preferences.
		if (null == this.context) {
			this.context = context;
		}

		if (null == this.preferences) {
			this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
	}

	public void saveMedias(String key, ArrayList<Media> medias) {
		String json = new Gson().toJson(medias);
		L.log("media service saved json is " + json);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, json);
		// commit writes synchronously and its boolean result is ignored.
		editor.commit();
	}

	public ArrayList<Media> getMedias(String key){
		ArrayList<Media> medias = new ArrayList<>();
		// A missing key yields an empty list rather than null.
		String json = preferences.getString(key, null);

		if (json != null) {
			medias = new Gson().fromJson(json, new TypeToken<ArrayList<Media>>(){}.getType());
		}

		return medias;
	}

	public void saveLockFiles(String key, ArrayList<LockFile> medias) {
		String json = new Gson().toJson(medias);
		L.log("media service saved json is " + json);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, json);
		editor.commit();
	}

	public ArrayList<LockFile> getLockFiles(String key){
		ArrayList<LockFile> medias = new ArrayList<>();
		String json = preferences.getString(key, null);

		if (json != null) {
			// TypeToken keeps the element type so Gson builds LockFile objects.
			medias = new Gson().fromJson(json, new TypeToken<ArrayList<LockFile>>(){}.getType());
		}

		return medias;
	}

}
