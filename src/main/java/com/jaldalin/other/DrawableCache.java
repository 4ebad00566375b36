package com.jaldalin.other;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.HashMap;

/**
 * Asset drawables decoded once by name; each caller gets its own drawable over the shared bitmap.
 */
public class DrawableCache {
	private static final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();

	/**
	 * A ".9.png" name loads through NinePatchLoader, any other through ResourceHelper.
	 */
	public static synchronized Drawable getDrawable(Context context, String name) throws IOException {
		Drawable drawable = cache.get(name);
		if (drawable == null) {
			drawable = name.endsWith(".9.png") ? NinePatchLoader.load(context, name)
					: ResourceHelper.loadDrawable(context, name);
			cache.put(name, drawable);
		}
		// The new drawable shares the cached bitmap, but bounds or alpha one caller sets don't
		// reach another.
		return drawable.getConstantState().newDrawable();
	}
}
