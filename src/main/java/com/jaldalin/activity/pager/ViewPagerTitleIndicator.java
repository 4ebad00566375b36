/*
 * Draws a row of page titles for a ViewPager, marks the selected one with a theme colour and an
 * arrow bitmap, and turns short taps into item clicks. setViewPager takes the titles from a
 * ViewPagerAdapter and sets the starting selection. measureWidth splits the width into
 * 2*titleCount item widths, which onDraw uses to place titles and onTouchEvent uses to hit-test
 * taps. Two titles stay fixed in place; with more, getVisibleTitles builds a window of
 * titleCount+2 titles around selectedIndex, and setScrollPosition moves that window and shifts it
 * by centerX.
 */
package com.jaldalin.activity.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.Logger;
import com.jaldalin.other.ViewPagerAdapter;

public class ViewPagerTitleIndicator extends View
{
    /**
     * Number of visible titles; measureWidth divides the width into twice this many item widths.
     */
    private int titleCount = 3;
    private int normalColor;
    private int selectedColor;
    private float textSize;
    private float selectedTextSize;
    /**
     * Reset to one itemWidth on every width measure and subtracted from each title's x in onDraw.
     */
    private int scrollOffset = 0;
    private int itemWidth = 0;
    /**
     * Extra horizontal shift for the rotated layout, set by setScrollPosition to offset /
     * titleCount.
     */
    private int centerX = 0;
    private Bitmap arrowBitmap;
    private boolean showArrow;
    private ViewPagerAdapter adapter;
    private int selectedIndex = 0;
    private String[] titles;
    private OnItemClickListener listener;
    /**
     * Tap-versus-drag tracking: ACTION_DOWN resets these fields, ACTION_MOVE updates them and
     * ACTION_UP checks them.
     */
    private float moveCount = 0.0F;
    private float deltaX = 0.0F;
    private float deltaY = 0.0F;
    private ViewPager viewPager;
    private float downX;
    private float downY;

    public ViewPagerTitleIndicator(Context context, Drawable arrowDrawable, int selectedColor)
    {
        super(context);
        // The drawable must be a BitmapDrawable, otherwise this cast throws ClassCastException.
        this.arrowBitmap = ((BitmapDrawable)arrowDrawable).getBitmap();
        this.selectedColor = selectedColor;
        // Unselected titles use this fixed grey; the selected one uses the colour passed in.
        this.normalColor = Color.parseColor("#3c404b");
        this.textSize = DensityUtils.dip2px(context, 16.0F);
        this.selectedTextSize = DensityUtils.dip2px(context, 16.0F);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // getVisibleTitles returns null until setViewPager has found titles, so nothing is drawn
        // before that.
        String[] visibleTitles = getVisibleTitles(this.selectedIndex);
        if (visibleTitles == null)
        {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(this.textSize);
        paint.setAntiAlias(true);
        // With exactly two titles, each sits centred at itemWidth*2*(i+1) minus scrollOffset; with
        // a full width of 400 and titleCount 2, itemWidth is 100, so the centres are at 200 and
        // 400 minus 100, giving 100 and 300.
        if (this.titles.length == 2)
        {

            for (int i = 0; i < 2; i++)
            {
                float width = paint.measureText(this.titles[i]);
                float x = itemWidth * (i + 1) * 2 - width / 2.0F - this.scrollOffset;
                if (i == this.selectedIndex)
                {
                    paint.setColor(this.selectedColor);
                    paint.setTextSize(this.selectedTextSize);
                    // The arrow is drawn 10px left of the title's start and centred vertically in
                    // the view.
                    canvas.drawBitmap(this.arrowBitmap, x - this.arrowBitmap.getWidth() - 10.0F, getHeight() / 2 - this.arrowBitmap.getHeight() / 2, paint);
                }
                else
                {
                    paint.setColor(this.normalColor);
                    paint.setTextSize(this.textSize);
                }
                // Centres the tallest text size vertically and puts the baseline one textSize
                // below that; with height 60 and size 32 this gives 14 + 32 = 46.
                float y = (getHeight() - Math.max(this.selectedTextSize, this.textSize)) / 2.0F + this.textSize;
                canvas.drawText(this.titles[i], x, y, paint);
            }
        }
        else
        {
            // Slot i is centred at centerX + 2*itemWidth*i - scrollOffset, so slot 0 sits one
            // itemWidth left of centerX; only slot 2 can take the selected colour and the arrow.
            for (int i = 0; i < this.titleCount + 2; i++)
            {
                float width = paint.measureText(visibleTitles[i]);
                float x = this.centerX - width / 2.0F - this.scrollOffset + itemWidth * i * 2;
                if ((i == 2) && (this.showArrow))
                {
                    paint.setColor(this.selectedColor);
                    paint.setTextSize(this.selectedTextSize);
                    canvas.drawBitmap(this.arrowBitmap, x - this.arrowBitmap.getWidth() - 10.0F, getHeight() / 2 - this.arrowBitmap.getHeight() / 2, paint);
                }
                else
                {
                    paint.setColor(this.normalColor);
                    paint.setTextSize(this.textSize);
                }
                float y = (getHeight() - Math.max(this.selectedTextSize, this.textSize)) / 2.0F + this.textSize;
                canvas.drawText(visibleTitles[i], x, y, paint);
            }
        }
    }

    public void setViewPager(ViewPager viewPager)
    {
        this.viewPager = viewPager;
        try
        {
            // Another adapter type makes this cast throw; the error is logged and adapter is left
            // null. A pager with no adapter also leaves it null, and titles then keep any earlier
            // value.
            this.adapter = ((ViewPagerAdapter)viewPager.getAdapter());
        }
        catch (Exception e)
        {
            Logger.error("ViwePagerTitleIndicator", "adapter 不合法");
            this.adapter = null;
        }
        if (this.adapter != null)
        {
            this.titles = this.adapter.getTitles();
        }
        // Without the expected adapter there are no titles to draw; with more than two titles,
        // selectedIndex is shifted by 2 to match the buffered window.
        if (this.titles != null && this.titles.length > 2)
        {
            this.selectedIndex = (this.viewPager.getCurrentItem() + 2);
        }
        else
        {
            this.selectedIndex = 0;
        }
        invalidate();
    }

    /**
     * Returns titleCount+2 titles starting one before centerPos and wrapping with modulo. For
     * titles A,B,C with titleCount 3 and centerPos 2, the cursors run 1..5, giving B,C,A,B,C.
     */
    private String[] getVisibleTitles(int centerPos)
    {
        if (this.titles == null)
        {
            return null;
        }
        int buffLength = this.titleCount + 2;
        String[] content = new String[buffLength];
        int startCursor = centerPos - 1;
        for (int i = 0; i < buffLength; i++)
        {
            int cursor = startCursor + i;
            // A negative cursor only occurs for centerPos 0, at cursor -1; it wraps to the last
            // title.
            if (cursor < 0)
            {
                content[0] = this.titles[(this.titles.length - 1)];
            }
            else
            {
                content[i] = this.titles[(cursor % this.titles.length)];
            }
        }
        return content;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec)
    {
        int result = 0;
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize =  View.MeasureSpec.getSize(widthMeasureSpec);
        if (widthMode ==  View.MeasureSpec.EXACTLY)
        {
            result = widthSize;
        }
        else
        {
            // When the width is not EXACTLY, each title gets two itemWidths of half the widest
            // title and the arrow with its 10px gap, as onDraw places them.
            Paint paint = new Paint();
            paint.setTextSize(Math.max(this.textSize, this.selectedTextSize));
            float titleWidth = 0.0F;
            for (int i = 0; this.titles != null && i < this.titles.length; i++)
            {
                titleWidth = Math.max(titleWidth, paint.measureText(this.titles[i]));
            }
            result = getPaddingLeft() + getPaddingRight()
                    + this.titleCount * (int)(titleWidth + 2 * (this.arrowBitmap.getWidth() + 10.0F));
            if (widthMode ==  View.MeasureSpec.AT_MOST)
            {
                result = Math.min(result, widthSize);
            }
        }
        // itemWidth is half a title's share of the width: a width of 400 with titleCount 2 gives
        // 100, so each title owns 200px.
        this.itemWidth = (result / (this.titleCount * 2));
        // Shifting left by one itemWidth moves a point at 2*itemWidth*(i+1) to itemWidth*(2i+1),
        // the middle of area i.
        this.scrollOffset = this.itemWidth;
        return result;
    }

    public void setScrollPosition(int position, int offset)
    {
        // Adds 2 to match the buffered window and wraps by the adapter's page count: position 1 of
        // 3 pages gives (1+2) % 3 = 0.
        int newPosition = position + 2;
        this.centerX = (offset / this.titleCount);
        if (this.adapter != null)
        {
            this.selectedIndex = (newPosition % this.adapter.getCount());
        }
        invalidate();
    }

    private int measureHeight(int heightMeasureSpec)
    {
        int result = 0;
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode == View.MeasureSpec.EXACTLY)
        {
            result = heightSize;
        }
        else
        {
            // Without an exact height, it uses the larger text size plus the vertical padding plus
            // 1px; 32px text with no padding gives 33.
            result = (int)(1.0F + getPaddingTop() + getPaddingBottom() + Math.max(this.textSize, this.selectedTextSize));
            if (heightMode == View.MeasureSpec.AT_MOST)
            {
                result = Math.min(result, heightSize);
            }
        }
        return result;
    }

    public void setVisibleTitleCount(int count)
    {
        // Must be positive, since measureWidth divides by twice this count; set it before the view
        // is measured.
        this.titleCount = count;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.deltaX = 0.0F;
                this.deltaY = 0.0F;
                this.moveCount = 0.0F;
                this.downX = event.getX();
                this.downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // A tap is an up event after at most 10 move events, with under 10px of travel
                // from the down point on each axis.
                if ((this.deltaX < 10.0F) && (this.deltaY < 10.0F) && (this.moveCount <= 10.0F))
                {
                    if (this.listener != null && this.titles != null)
                    {
                        // The tap area is chosen as downX / (2*itemWidth). Two titles stand in
                        // place; more are the rotated window, whose area i shows slot i + 1 of
                        // getVisibleTitles(selectedIndex). A touch past the last title is ignored.
                        int clickIndex = (int)(this.downX / this.itemWidth / 2.0F);
                        boolean rotated = this.titles.length != 2;
                        if (clickIndex < (rotated ? this.titleCount : 2))
                        {
                            if (rotated)
                            {
                                // With five titles, selectedIndex 2 and a tap in area 1, this
                                // gives (2 + 1) % 5 = 3.
                                clickIndex = (this.selectedIndex + clickIndex) % this.titles.length;
                            }
                            this.listener.onItemClick(clickIndex, this.titles[clickIndex]);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                this.moveCount += 1.0F;
                this.deltaX = Math.abs(event.getX() - this.downX);
                this.deltaY = Math.abs(event.getY() - this.downY);
                break;
            default:
                break;
        }
        // Returns true for every action, so the view keeps getting the MOVE and UP events of a
        // gesture that began on it.
        return true;
    }

    /**
     * Receives the tapped title's index and text; jaldalinOfferAppActivity uses it to move its
     * pager to that page.
     */
    public interface OnItemClickListener
    {
        void onItemClick(int position, String title);
    }
}
