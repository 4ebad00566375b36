/*
 * Decodes image bytes into a Bitmap and can downsample it to about 240 by 240 pixels or fewer.
 * decodeSampled first reads only the dimensions. calculateInSampleSize then turns them into a
 * sample size through computeSampleSize, and a second decode applies that size.
 */
package com.jaldalin.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder
{
    public static Bitmap decodeSampled(byte[] data, boolean freeMemory)
    {
        // A null array throws NullPointerException here.
        int arrayLength = data.length;
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (freeMemory)
        {
            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, arrayLength, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, -1, 240 * 240);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
        }
        
        options.inPurgeable = true;
        options.inInputShareable = true;

        return BitmapFactory.decodeByteArray(data, 0, arrayLength, options);
    }
    
    /**
     * Rounds the computed sample size up to a power of two, or to a multiple of 8 above 8.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels)
    {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8)
        {
            roundedSize = 1;
            // Doubles from 1 until it reaches initialSize, so 3 becomes 4 and 5 becomes 8.
            while (roundedSize < initialSize)
            {
                roundedSize <<= 1;
            }
        }
        else
        {
            // Rounds up to the next multiple of 8, so 11 becomes 16.
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength,
            int maxNumOfPixels)
    {
        double w = options.outWidth;
        double h = options.outHeight;

        // Example: a 3000 by 2000 image with the 57600 pixel cap gives sqrt(6000000 / 57600),
        // about 10.2, so lowerBound is 11. upperBound stays 128, and 11 is returned.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h
                / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w
                / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound)
        {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1))
        {
            return 1;
        }
        else if (minSideLength == -1)
        {
            return lowerBound;
        }
        else
        {
            return upperBound;
        }
    }
    
}
