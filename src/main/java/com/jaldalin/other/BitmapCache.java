/*
 * Caches bitmaps in two levels behind one lazily created instance: an access-ordered map holding
 * up to 15 strong entries, and a map of soft references that receives whatever the first map
 * evicts. get checks the strong map first, then the soft map. scheduleClear empties both levels 30
 * seconds after its last call.
 */
package com.jaldalin.other;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache
{
    private static BitmapCache instance;

    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance, so that thread
     * needs a Looper, and clearRunnable runs on it.
     */
    private final Handler handler = new Handler();

    private final HashMap<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(7, 0.75f, true)
        {
            private static final long serialVersionUID = -7547187865297433349L;

            // Beyond 15 entries the eldest bitmap moves to the soft-reference cache
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest)
            {
                if (size() > 15)
                {
                    softCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
                    return true;
                }
                return false;
            }
        };

    private static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            7);

    private BitmapCache()
    {

    }

    public synchronized static BitmapCache getInstance()
    {
        if (null == instance)
        {
            instance = new BitmapCache();
        }
        return instance;
    }

    public void put(String key, Bitmap bitmap)
    {
        if (null != bitmap)
        {
            synchronized (memoryCache)
            {
                memoryCache.put(key, bitmap);
            }
        }
    }

    public Bitmap get(String key)
    {
        synchronized (memoryCache)
        {
            final Bitmap bitmap = memoryCache.get(key);
            if (bitmap != null)
            {
                // Re-inserting moves the key to the most recently used end, so it is the last
                // entry evicted when a 16th bitmap is put.
                memoryCache.remove(key);
                memoryCache.put(key, bitmap);
                return bitmap;
            }
        }
        SoftReference<Bitmap> bitmapReference = softCache.get(key);
        if (bitmapReference != null)
        {
            final Bitmap bitmap = bitmapReference.get();
            if (bitmap != null)
            {
                return bitmap;
            }
            else
            {
                // The collector already cleared this SoftReference, so the key is dropped instead
                // of holding an empty reference, and the method returns null.
                softCache.remove(key);
            }
        }
        return null;
    }

    public void scheduleClear()
    {
        // Removing first makes each call restart the 30 second countdown instead of queueing a
        // second clear.
        handler.removeCallbacks(clearRunnable);
        handler.postDelayed(clearRunnable, 30 * 1000);
    }

    public void clear()
    {
        synchronized (memoryCache)
        {
            memoryCache.clear();
        }
        softCache.clear();
    }

    private final Runnable clearRunnable = new Runnable()
        {
            public void run()
            {
                clear();
            }
        };
}
