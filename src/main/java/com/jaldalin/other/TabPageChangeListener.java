package com.jaldalin.other;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.jaldalin.activity.pager.ViewPagerTitleIndicator;

/**
 * The offer wall pager's listener: a page shown for the first time loads its list, and the title
 * indicator follows the selected page.
 */
public class TabPageChangeListener implements ViewPager.OnPageChangeListener {
	private SparseArray<AppListController> controllers;
	private ViewPagerTitleIndicator indicator;

	public TabPageChangeListener(SparseArray<AppListController> controllers, ViewPagerTitleIndicator indicator) {
		this.controllers = controllers;
		this.indicator = indicator;
	}

	@Override
	public void onPageSelected(int position) {
		// Every page position needs a controller in the array, and that controller's list an
		// adapter, before the page can be selected.
		AppListController controller = controllers.get(position);
		// An empty list gets its first page here; a filled one keeps what it shows.
		if (controller.getListView().getAdapter().isEmpty()) {
			controller.loadMore();
		}
		// An offset of 0 puts the indicator fully on the selected page rather than between two
		// pages.
		indicator.setScrollPosition(position, 0);
	}

	/**
	 * Left empty, so the indicator moves only once a page is selected, not while it is dragged.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
