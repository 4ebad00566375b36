/*
 * Serves a fixed array of prebuilt page views to a ViewPager, attaching a page when the pager asks
 * for it and detaching it when it is destroyed. The view itself is the page key, so
 * isViewFromObject is an identity check. Titles are only stored and handed back.
 */
package com.jaldalin.other;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerAdapter extends PagerAdapter {
	private String[] titles;

	public ViewPagerAdapter(View[] pages, String[] titles, Context context) {
		this.pages = pages;
		this.titles = titles;
	}

	private View[] pages;

	@Override
	public int getCount() {
		// A null page array counts as zero pages.
		return pages == null ? 0 : pages.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(pages[position], 0);
		return pages[position];
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(pages[position]);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	public String[] getTitles() {
		return titles;
	}
}
