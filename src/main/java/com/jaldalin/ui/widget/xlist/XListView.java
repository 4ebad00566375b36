package com.jaldalin.ui.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jaldalin.other.DensityUtils;

/**
 * ListView with a pull-to-refresh header and a load-more footer. Pulling the first row down past the
 * header's height refreshes; reaching the last row (or tapping the footer) loads more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Footer state passed to setListViewIsLoading: 0 shows 查看更多, 2 shows 正在加载. */
	private static final int STATE_LOADING = 2;

	private XListViewListener listener;
	private LinearLayout headerContainer;
	private TextView headerHint;
	private TextView headerTime;
	private LinearLayout footerContent;
	private ProgressBar footerProgress;
	private TextView footerHint;
	/**
	 * 60 dip: the pull needed to refresh, and the header's height while a refresh runs.
	 */
	private final int headerHeight;
	/**
	 * -1 means no touch has been seen since the last release.
	 */
	private float lastY = -1;
	private boolean enablePullRefresh = true;
	/**
	 * Off by default: until setPullLoadEnable(true), neither a footer tap nor the list's end
	 * loads.
	 */
	private boolean enablePullLoad;
	private boolean refreshing;
	/** A load-more request started from the footer or the list's end is running. */
	private boolean pullLoading;
	/** The first page is loading (setListViewIsLoading(2)); loadMore waits for it. */
	private boolean listLoading;
	/** The last row was visible at the previous scroll, so reaching it again only loads once. */
	private boolean atEnd;
	/**
	 * Shown with currentItemCount as "current/total" in the footer; 0 leaves the numbers out.
	 */
	private int totalItemCount;
	private int currentItemCount;

	public XListView(Context context) {
		super(context);
		headerHeight = DensityUtils.dip2px(context, 60);
		// The list is its own scroll listener so it can spot its end; another listener set later
		// would replace this one and stop load-more at the end.
		setOnScrollListener(this);
		addHeaderView(createHeader());
		addFooterView(createFooter());
	}

	private View createHeader() {
		LinearLayout header = new LinearLayout(getContext());
		headerContainer = new LinearLayout(getContext());
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		// The container's height is the pulled distance; its text sits at its bottom edge.
		headerContainer.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Height 0 hides the header until a pull opens it.
		headerContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerHint = createText("下拉刷新");
		headerTime = createText("");
		headerContainer.addView(headerHint);
		headerContainer.addView(headerTime);
		// The 10 dip bottom padding keeps the text off the header's bottom edge.
		headerContainer.setPadding(0, 0, 0, DensityUtils.dip2px(getContext(), 10));
		header.addView(headerContainer);
		return header;
	}

	private View createFooter() {
		LinearLayout footer = new LinearLayout(getContext());
		footerContent = new LinearLayout(getContext());
		footerContent.setGravity(Gravity.CENTER);
		footerContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(getContext(), 48)));
		footerProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		footerProgress.setVisibility(View.GONE);
		footerHint = createText("查看更多");
		footerContent.addView(footerProgress);
		footerContent.addView(footerHint);
		footer.addView(footerContent);
		// The listener sits on the outer row, and a tap goes through the same checks as reaching
		// the end.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		return footer;
	}

	private TextView createText(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextColor(Color.rgb(60, 64, 75));
		view.setTextSize(14);
		view.setPadding(DensityUtils.dip2px(getContext(), 6), 0, 0, 0);
		return view;
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	/**
	 * With load-more off the footer is hidden, e.g. when every item the server counts is shown.
	 */
	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		// Only the inner content is hidden; the footer row itself stays in the list.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** @param state 2 while a first page loads, 0 when it failed (查看更多 then tries again) */
	public void setListViewIsLoading(int state) {
		// Any state other than 2 clears the flag, so 0 lets 查看更多 load again.
		listLoading = state == STATE_LOADING;
		updateFooter();
	}

	public boolean isLoading() {
		return listLoading;
	}

	public void setTotalItemCount(int count) {
		totalItemCount = count;
		updateFooter();
	}

	public void setCurrentItemCount(int count) {
		currentItemCount = count;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/** 加载更多完成 */
	public void onLoad() {
		// Ends a load-more and a first-page load alike.
		pullLoading = false;
		listLoading = false;
		updateFooter();
	}

	/** 刷新完成 */
	public void onRefreshComplete() {
		// Only a refresh started by a pull is ended here; the header then collapses to 0.
		if (refreshing) {
			refreshing = false;
			headerHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	private void updateFooter() {
		// The loading text wins over the counts; 20 of 55 loaded shows 查看更多(20/55).
		boolean loading = pullLoading || listLoading;
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		if (loading) {
			footerHint.setText("正在加载...");
		} else if (totalItemCount > 0) {
			footerHint.setText("查看更多(" + currentItemCount + "/" + totalItemCount + ")");
		} else {
			footerHint.setText("查看更多");
		}
	}

	private void startLoadMore() {
		// One load at a time, and none while the first page loads.
		if (enablePullLoad && !pullLoading && !listLoading) {
			// Set before the callback, so a listener that calls onLoad at once leaves the list not
			// loading.
			pullLoading = true;
			updateFooter();
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerContainer.getLayoutParams();
		// Clamped, since a push up on an open header can ask for a negative height.
		params.height = Math.max(height, 0);
		headerContainer.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// lastY is taken from the first event seen, since a row may have consumed the down event.
		if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		}
		// Read before this event changes it: the hint and the release check use the height as it
		// was.
		int visibleHeight = headerContainer.getLayoutParams().height;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Only with the first row shown, and either the header already open or the finger
			// moving down; moving up shrinks an open header. E.g. a 90 px pull adds 50 px.
			if (enablePullRefresh && getFirstVisiblePosition() == 0 && (visibleHeight > 0 || deltaY > 0)) {
				// Pulling is damped so the header follows the finger at about half its speed.
				setHeaderHeight((int) (visibleHeight + deltaY / 1.8f));
				if (!refreshing) {
					headerHint.setText(visibleHeight > headerHeight ? "松开刷新" : "下拉刷新");
				}
				// Keeps the list at its top while the header grows.
				setSelection(0);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			// Releasing past headerHeight starts one refresh; refreshing blocks a second call
			// until onRefreshComplete.
			if (enablePullRefresh && !refreshing && visibleHeight > headerHeight) {
				refreshing = true;
				headerHint.setText("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			}
			// A running refresh keeps the header at headerHeight even if pulled further; otherwise
			// it collapses.
			setHeaderHeight(refreshing ? headerHeight : 0);
		}
		// super still handles every event, so rows scroll and take clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Here totalItemCount is the parameter, which counts header and footer, so end means the
		// footer row is on screen. An empty adapter is never at its end.
		boolean end = getAdapter() != null && !getAdapter().isEmpty()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// Loads only on reaching the end, not on every scroll event while there.
		if (end && !atEnd) {
			startLoadMore();
		}
		atEnd = end;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
