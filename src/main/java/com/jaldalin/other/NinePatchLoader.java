package com.jaldalin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * Loads an uncompiled ".9.png" asset: the black marks of its 1-px border on the top and left
 * edges give the stretchable columns and rows; the border itself is cut off.
 */
public class NinePatchLoader {

	public static NinePatchDrawable load(Context context, String name) throws IOException {
		InputStream stream = context.getAssets().open(name);
		Bitmap raw = BitmapFactory.decodeStream(stream);
		stream.close();
		// Precondition: each edge needs at least one black mark, or xDivs.get(0) below throws.
		if (raw == null) {
			throw new IOException("not an image: " + name);
		}
		ArrayList<Integer> xDivs = readDivs(raw, true);
		ArrayList<Integer> yDivs = readDivs(raw, false);
		// Cuts the border on every side, so a 50x30 asset gives a 48x28 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(raw, 1, 1, raw.getWidth() - 2, raw.getHeight() - 2);
		// Without padding marks the first and last stretch ends give the padding, as aapt does.
		Rect padding = new Rect(xDivs.get(0), yDivs.get(0), bitmap.getWidth() - xDivs.get(xDivs.size() - 1),
				bitmap.getHeight() - yDivs.get(yDivs.size() - 1));
		// Res_png_9patch layout: 4 counts, 2 offsets, padding, colour offset, divs; no colour hints.
		ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size())).order(ByteOrder.nativeOrder());
		chunk.put((byte) 1).put((byte) xDivs.size()).put((byte) yDivs.size()).put((byte) 0).putInt(0).putInt(0);
		chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom).putInt(0);
		for (int div : xDivs) {
			chunk.putInt(div);
		}
		for (int div : yDivs) {
			chunk.putInt(div);
		}
		return new NinePatchDrawable(context.getResources(), bitmap, chunk.array(), padding, name);
	}

	/**
	 * Start and end (exclusive) of each black run on the top row or left column, in the coordinates
	 * of the image without its border.
	 */
	private static ArrayList<Integer> readDivs(Bitmap raw, boolean top) {
		ArrayList<Integer> divs = new ArrayList<Integer>();
		int length = top ? raw.getWidth() : raw.getHeight();
		boolean inRun = false;
		for (int i = 1; i < length; i++) {
			// The last pixel is a corner and never counts as black, which closes a run that
			// reaches the far end.
			boolean black = i < length - 1 && (top ? raw.getPixel(i, 0) : raw.getPixel(0, i)) == Color.BLACK;
			if (black != inRun) {
				// i - 1 moves to border-less coordinates: black at x 3 to 5 gives divs 2 and 5.
				divs.add(i - 1);
				inRun = black;
			}
		}
		return divs;
	}
}
