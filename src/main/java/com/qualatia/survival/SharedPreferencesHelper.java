package com.qualatia.survival;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the game's saved values in Android's SharedPreferences of the given name. Each
 * put is committed at once.
 */
public class SharedPreferencesHelper {
	/**
	 * Each get below throws ClassCastException if the key was saved as another type.
	 */
	private SharedPreferences mPreferences;

	public SharedPreferencesHelper(Context context, String name) {
		// MODE_PRIVATE keeps the file readable by this app only.
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void putValue(String key, String value) {
		// commit() writes before returning and gives whether it succeeded, which is ignored here.
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void putLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}
}
