/*
 * Saves an object by Java-serializing it, Base64-encoding the bytes and storing them as a string
 * under the key in the dianjin_sdk preferences; load reverses each step. Both methods hold the
 * class lock, so a save and a load never interleave.
 */
package com.jaldalin.other;

import android.util.Base64;

import com.jaldalin.DianJinPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects between runs, as Base64 strings in the SDK's preferences.
 */
public class ObjectStore {
	public static synchronized void save(String key, Object object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closed before toByteArray so that the stream's buffered data reaches the array.
			out.close();
			PreferenceHelper preferences = getPreferences();
			preferences.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
			preferences.commit();
		} catch (Exception e) {
			// A failure is only logged; the caller gets no sign that nothing was saved.
			Logger.error("ObjectStore", "save " + key + " failed: " + e);
		}
	}

	/**
	 * @return the saved object, or null when none is saved or it cannot be read back
	 */
	public static synchronized Object load(String key) {
		String data = getPreferences().getString(key, null);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
			Object object = in.readObject();
			in.close();
			return object;
		} catch (Exception e) {
			Logger.error("ObjectStore", "load " + key + " failed: " + e);
			return null;
		}
	}

	private static PreferenceHelper getPreferences() {
		return PreferenceHelper.getInstance(DianJinPlatform.sContext, "dianjin_sdk");
	}
}
