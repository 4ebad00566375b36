package com.jaldalin.other;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages are fixed views supplied up front; nothing is created or recycled beyond them.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private String[] titles;

	public ViewPagerAdapter(View[] pages, String[] titles, Context context) {
		this.pages = pages;
		this.titles = titles;
	}

	private View[] pages;

	@Override
	public int getCount() {
		return pages == null ? 0 : pages.length;
	}

	@Override
	public Object instantiateItem(View viewPager, int currentPosition) {
		((ViewPager) viewPager).addView(pages[currentPosition], 0);
		return pages[currentPosition];
	}

	@Override
	public void destroyItem(View container, int position, Object info) {
		((ViewPager) container).removeView(pages[position]);
	}

	@Override
	public void finishUpdate(View arg0) {
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Works because instantiateItem returns the page view itself as the key.
		return arg0 == arg1;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, so restoreState has nothing to read back.
		return null;
	}

	@Override
	public void startUpdate(View arg0) {
	}

	public String[] getTitles() {
		return titles;
	}
}
