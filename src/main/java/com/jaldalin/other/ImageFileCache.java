/*
 * Keeps downloaded bitmaps as PNG files named after the last segment of their URL with ".macache"
 * added. The directory is "dianjin/imgCache" under external storage when it is mounted, and under
 * the app's internal cache dir otherwise. loadBitmap reads a cached file and touches it on a hit,
 * and deletes it if it cannot be decoded. cacheBitmap writes new entries and skips them when
 * mounted external storage has 10 MB or less free. Each new instance first trims the directory,
 * deleting the oldest 40% plus one of its entries when they pass 10 MB or free space drops below
 * 10 MB.
 */
package com.jaldalin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache {
	/**
	 * Supplies the internal cache dir used when external storage is not mounted.
	 */
	private Context context;
	
	// 容量换算单位(1M)
    private int bytesPerMb = 1024 * 1024;
    
    /**
     * The trim runs on every construction, so creating a cache is also when old entries get
     * evicted.
     */
    public ImageFileCache(Context ctx){
    	context = ctx;
    	trimCacheDir(getCacheDirPath());
    }

    /**
     * Returns null on a miss or on a file that fails to decode. The cache path is recomputed on
     * each call, so it follows the current mount state of external storage.
     */
    public Bitmap loadBitmap(String imageUrl) {
        String fullPath = getCacheDirPath() + "/" +
                toCacheFileName(imageUrl);

        File file = new File(fullPath);
        Bitmap result = null;
        if (file.exists()) {
            result = BitmapFactory.decodeFile(fullPath);
            // 如果无法解码图片则删除
            if (result == null) {
                file.delete();
            } else {
                // Marks the file as recently used, which keeps it out of the oldest group that
                // trimCacheDir deletes first.
                FileCleaner.touch(fullPath);
            }
        }

        return result;
    }

    public void cacheBitmap(Bitmap bitmap, String imageUrl) {
        if (bitmap != null) {
            // The free-space check applies only to external storage. With it unmounted, the bitmap
            // goes to the internal cache with no size check.
            if (isExternalStorageMounted()) {
                // Writes only when more than 10 whole MB are free; exactly 10 MB skips the write.
                if (10 < getFreeSpaceMb()) {
                    writeBitmapFile(bitmap, imageUrl);
                }
            } else {
                writeBitmapFile(bitmap, imageUrl);
            }
        }
    }

    /**
     * Creates the directory tree on first use and overwrites any existing file of the same name.
     * Open and write errors are logged and the entry is skipped.
     */
    private void writeBitmapFile(Bitmap bitmap, String imageUrl) {
        String filename = toCacheFileName(imageUrl);
        String dir = getCacheDirPath();

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        
        File file = new File(dir + "/" + filename);

        Logger.log("file1", "file path"+file.getAbsolutePath());

        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException exception) {
            Logger.error("ImageFileCache", "FileNotFoundException");
        } catch (IOException exception) {
        	Logger.error("ImageFileCache", "IOException");
        }
    }

    /**
     * If size of cache dir reaches limit, or sdcard is full -> do clean up
     */
    private boolean trimCacheDir(String folderPath) {
        File file = new File(folderPath);
        File[] files = file.listFiles();

        // Does nothing for an empty or missing folder, or when external storage is not mounted,
        // and then returns true.
        if (files != null && files.length > 0 && isExternalStorageMounted()) {
            int totalSize = 0;
            for (int idx = 0; idx < files.length; ++idx) {
            	if(files[idx].getName().contains(".macache")){
            		// Only files ending in the cache suffix count toward the size; other files in
            		// the folder are ignored here.
            		totalSize += files[idx].length();
            	}
            }

            // 缓存文件总大小超过设置大小的十倍 或者 SD卡总体可用空间小于10M
            if (totalSize > bytesPerMb * 10 || 10 > getFreeSpaceMb()) {
                // Counts every file in the folder, not just cache files. Example: 20 files gives
                // (int)(8.0 + 1) = 9, so the 9 oldest are examined. The count never exceeds
                // files.length.
                int removalCount = (int) ((0.4 * files.length) + 1);

                // Sorting oldest-first means the entries touched most recently by loadBitmap
                // survive.
                Arrays.sort(files, new FileAgeComparator());

                for (int idx = 0; idx < removalCount; ++idx) {
                	if(files[idx].getName().contains(".macache")){
                		files[idx].delete();
                	}
                }
            }

            // The result reports whether more than 10 MB stayed free after trimming.
            if (getFreeSpaceMb() <= 10) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keeps only the text after the last "/". Example: ".../img/icon.png" becomes
     * "icon.png.macache", so two URLs ending in the same file name share one cache entry.
     */
    private String toCacheFileName(String imageUrl) {
        String[] urlSplits = imageUrl.split("/");
		return urlSplits[urlSplits.length - 1] + ".macache";
    }

    /**
     * Free external space in whole MB; the value is truncated.
     */
    private int getFreeSpaceMb() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getPath());

        // Example: 1000 free blocks of 4096 bytes is 4,096,000 / 1,048,576, about 3.9, which gives
        // 3.
        return (int) (stats.getAvailableBlocks() *
                ((double)stats.getBlockSize()) / bytesPerMb);
    }
    
    /**
     * Picks external storage when it is mounted, otherwise the app's internal cache dir, under the
     * same "dianjin/imgCache" subpath.
     */
    public String getCacheDirPath() {
        if(getExternalDirPath().equals("")){
            return context.getCacheDir() + "/" + "dianjin/imgCache";
        }
    	return getExternalDirPath() + "/" + "dianjin/imgCache";
    }
    
    private boolean isExternalStorageMounted(){
    	return Environment.getExternalStorageState()
        		.equals(Environment.MEDIA_MOUNTED);
    }
    
    private String getExternalDirPath() {
    	String externalDirPath = "";
        if (isExternalStorageMounted()) {
        	externalDirPath =  Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return externalDirPath;
    }

    /**
     * Sorts by lastModified ascending, so index 0 is the oldest file.
     */
    private class FileAgeComparator implements Comparator<File> {
        @Override
        public int compare(File fileFront, File fileBack) {
            if (fileFront.lastModified() > fileBack.lastModified()) {
                return 1;
            } else if (fileFront.lastModified() == fileBack.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }
}
