package com.jaldalin.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * convenient wrapper of {@link android.content.SharedPreferences}
 *
 */

public class PreferenceHelper implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Not registered as a change listener anywhere in this class, so listeners only fire if
	 * something else registers this helper with these preferences.
	 */
	private SharedPreferences preferences;
	private final List<PreferenceChangeListener> listeners = new ArrayList<PreferenceChangeListener>();
	private static PreferenceHelper instance = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Singleton: the first caller's context and name win; later calls with a different name still
	 * get the preferences opened by the first call.
	 */
	public static synchronized PreferenceHelper getInstance(Context context,
			String name) {
		if (null == instance) {
			instance = new PreferenceHelper(context, name);
		}
		return instance;
	}

	private PreferenceHelper(Context context, String name) {
		preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Commit your preferences changes back from this Editor to the
	 * {@link android.content.SharedPreferences} object it is editing. This
	 * atomically performs the requested modifications, replacing whatever is
	 * currently in the SharedPreferences.
	 */
	public void commit(){
		// Pending puts and removes accumulate in one editor until this runs; with nothing pending
		// it does nothing.
		if (editor != null) {
			editor.commit();
			// Dropping the editor makes the next put or remove start a fresh batch.
			editor = null;
		}
	}

	/**
	 * Retrieve a String value from the preferences.
	 * 
	 * @param key
	 *            The name of the preference to retrieve.
	 * @param defValue
	 *            Value to return if this preference does not exist.
	 * 
	 * @return Returns the preference value if it exists, or defValue. Throws
	 *         ClassCastException if there is a preference with this name that
	 *         is not a String.
	 */
	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/**
	 * Retrieve all values from the preferences.
	 * 
	 * @return Returns a map of all key/value pairs in the preferences.
	 */
	public Map<String, ?> getAll(){
		return preferences.getAll();
	}

	/**
	 * Set a String value in the preferences editor, to be written back once
	 * {@link #commit} is called.
	 * 
	 * @param key
	 *            The name of the preference to modify.
	 * @param value
	 *            The new value for the preference.
	 */
	public void putString(String key, String value) {
		// Lazily opens a shared editor, so several puts are written together by one commit.
		if (editor == null)
			editor = preferences.edit();
		editor.putString(key, value);
	}

	/**
	 * Mark in the editor that the preference corresponding to
	 * <var>key<var> should be removed, to be written back once
	 * {@link #commit} is called.
	 * 
	 * @param key
	 *            The name of the preference to remove.
	 */
	public void remove(String key) {
		if (editor == null)
			editor = preferences.edit();
		editor.remove(key);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (null != listeners) {
			// Iterates backwards so a listener removing itself from the list during the callback
			// does not shift an unvisited entry.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				PreferenceChangeListener listener = listeners.get(i);
				listener.onPreferenceChanged(sharedPreferences, key);
			}
		}

	}

	public interface PreferenceChangeListener {

		void onPreferenceChanged(SharedPreferences sharedPreferences, String key);
	}

}
