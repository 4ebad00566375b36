/*
 * Feeds a Gallery with one fixed-size ImageView per screenshot URL. Each image loads through the
 * ImageLoader obtained with dianjin_screen_default.png.
 */
package com.jaldalin.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 截屏的GalleryAdapter
 */
public class ScreenshotGalleryAdapter extends BaseAdapter
{

    private String[] screenshotUrls;

    private Context context;

    public ScreenshotGalleryAdapter(Context context, String[] screenshotUrls)
    {
        super();
        this.context = context;
        this.screenshotUrls = screenshotUrls;
    }

    @Override
    public int getCount()
    {
        // A null array counts as empty, giving zero items.
        return null != screenshotUrls ? screenshotUrls.length : 0;
    }

    public String getScreenshotUrl(int position)
    {
        // Only the upper end is checked: positions at or past the end return an empty string,
        // while a negative position would throw ArrayIndexOutOfBoundsException.
        if (null != screenshotUrls && screenshotUrls.length > position)
        {
            Logger.info("DetailScreenshotGalleryAdapter", screenshotUrls[position]);
            return screenshotUrls[position];
        }
        return "";
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused, so every call builds a new ImageView and starts a new load.
        ImageView imageView = newImageView();

        ImageLoader.getInstance(context, "dianjin_screen_default.png").displayImage(getScreenshotUrl(position), imageView);
        return imageView;
    }

    private ImageView newImageView()
    {
        ImageView imageView = new ImageView(context);
        // 260 by 320 dp, converted to pixels for the screen density.
        int width = DensityUtils.dip2px(context, 260);
        int height = DensityUtils.dip2px(context, 320);
        imageView.setLayoutParams(new Gallery.LayoutParams(width, height));

        return imageView;
    }

    @Override
    public Object getItem(int position)
    {
        return getScreenshotUrl(position);
    }

}
