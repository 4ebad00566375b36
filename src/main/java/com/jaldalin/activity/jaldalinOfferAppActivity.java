/*
 * Hosts an offer-wall screen: a title bar, a tab indicator and a ViewPager with two app lists.
 * onCreate first restores the platform identifiers saved by onSaveInstanceState, then reads
 * orientation and style from the launching intent. It builds two AppListController pages and then
 * the view tree, and reports state 1 to a static listener; onDestroy reports state 0 and clears
 * that listener. onResume refreshes data and install states, then each page's adapter and download
 * receiver, while onPause removes this activity's views from the shared DownloadReceiver. The
 * indicator and pager are linked both ways: tapping a title moves the pager, and a
 * TabPageChangeListener holding both controllers and the indicator receives the pager's page
 * changes.
 */
package com.jaldalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.activity.pager.ViewPagerTitleIndicator;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.listener.OfferWallStateListener;
import com.jaldalin.other.AppDataLoader;
import com.jaldalin.other.AppListController;
import com.jaldalin.other.ButtonFactory;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.Logger;
import com.jaldalin.other.OfferWallStyleConfig;
import com.jaldalin.other.PlatformDataHub;
import com.jaldalin.other.ResourceHelper;
import com.jaldalin.other.SdkLifecycleHelper;
import com.jaldalin.other.TabPageChangeListener;
import com.jaldalin.other.ViewPagerAdapter;
import com.jaldalin.ui.widget.xlist.XListView;

public class jaldalinOfferAppActivity extends Activity implements ViewPagerTitleIndicator.OnItemClickListener
{
    private ViewPager viewpager;
    /**
     * Default only; setStyle replaces it from the intent in onCreate before any view is built, so
     * every style-dependent view uses the intent's value.
     */
    private DianJinPlatform.OfferWallStyle offerStyle = DianJinPlatform.OfferWallStyle.BLUE;
    /**
     * Orientation code from the intent: 0 gives landscape, 1 portrait, anything else sensor. It is
     * also passed to both page controllers and to the download-manager activity.
     */
    private int orientation;
    /**
     * Static so it can be set before the activity is created. It receives 1 at the end of onCreate
     * and 0 in onDestroy, and is then cleared, so a listener must be set again for each opening.
     */
    private static OfferWallStateListener stateListener;
    /**
     * Controllers for page types 1 and 2; their list views become pages 0 and 1 of the pager.
     */
    private AppListController page1Controller;
    private AppListController page2Controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("OfferActivity", "jaldalinOfferAppActivity的onCreate方法");

        // Fills the platform context from the application context when it is unset, so the init
        // call below never receives a null context.
        if (DianJinPlatform.sContext == null) {
            DianJinPlatform.sContext = getApplicationContext();
            Logger.debug("OfferActivity", "DianJinPlatform.sContext =" + DianJinPlatform.sContext);
        }

        // A non-null bundle means the activity is being recreated: the values written by
        // onSaveInstanceState go back into PlatformDataHub under the same keys, and the SDK is
        // initialised again with them. A missing appId reads as 0.
        if (savedInstanceState != null) {
            Logger.debug("OfferActivity", "savedInstanceState != null");
            PlatformDataHub.setAppId(savedInstanceState.getInt("appId", 0));
            PlatformDataHub.setAppKey(savedInstanceState.getString("appKey"));
            Logger.debug("getPublicKey", "onCreate---->PlatformDataHub.sPublicKey=" + PlatformDataHub.sPublicKey);
            PlatformDataHub.sPublicKey = savedInstanceState.getString("key");

            SdkLifecycleHelper.init(DianJinPlatform.sContext, PlatformDataHub.sAppKey, "dianjin_sdk");
        }

        Intent intent = getIntent();
        // A missing extra gives 0, i.e. landscape; the key "oriention" must match the one the
        // sender uses.
        orientation = intent.getIntExtra("oriention", 0);
        applyOrientation(orientation);
        // The extra must be a valid OfferWallStyle ordinal; a missing extra gives 0, the first
        // constant.
        setStyle(intent.getIntExtra("style", 0));

        // requestWindowFeature has to run before setContentView in buildLayout, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The pages must exist first, since buildLayout's tab listener, adapter and indicator read
        // the controllers and the pager.
        initPages();
        buildLayout();

        if (stateListener != null) {
            stateListener.onOfferWallState(1);
        }
    }

    /**
     * 设置积分墙状态监听器
     */
    public static void setStateListener(OfferWallStateListener stateListener) {
        jaldalinOfferAppActivity.stateListener = stateListener;
    }

    protected void onPause() {
        // Removes the views registered under this class's simple name from the shared receiver;
        // onResume registers both controllers' receivers again.
        DownloadReceiver.getInstance().removeViewsByParent(jaldalinOfferAppActivity.class.getSimpleName());
        SdkLifecycleHelper.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.debug("OfferActivity", "jaldalinOfferAppActivity的onResume方法");
        super.onResume();
        // Data and install states are refreshed before the adapters redraw, so both lists are
        // drawn from the updated state.
        AppDataLoader.refresh();
        DownloadQueueManager.refreshAllInstallStates(this);
        page1Controller.refreshAdapter();
        page2Controller.refreshAdapter();
        page1Controller.registerDownloadReceiver();
        page2Controller.registerDownloadReceiver();
        // With queue 1 empty, pull-to-refresh on the first page is turned off; nothing here turns
        // it back on.
        if (DownloadQueueManager.getQueue(1).size() == 0) {
            page1Controller.getListView().setPullRefreshEnable(false);
        }
        SdkLifecycleHelper.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Logger.debug("OfferActivity", "onSaveInstanceState方法");
        // Stores the three identifiers that onCreate reads back from a non-null bundle.
        outState.putInt("appId", PlatformDataHub.sAppId);
        outState.putString("appKey", PlatformDataHub.sAppKey);
        outState.putString("key", PlatformDataHub.sPublicKey);
        super.onSaveInstanceState(outState);
    }

    protected void onDestroy()  {
        // Sends state 0 and then drops the static reference, so a closed screen does not keep the
        // listener.
        if (stateListener != null) {
            stateListener.onOfferWallState(0);
            stateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position, String title) {
        // position comes from the indicator's tap handling; the pager scrolls to that page with
        // animation.
        this.viewpager.setCurrentItem(position, true);
    }

    private Drawable createBackgroundDrawable(DianJinPlatform.OfferWallStyle offerStyle)
    {
        // The title-bar background is the navbar image named by the current style's config.
        OfferWallStyleConfig styleInfo = ResourceHelper.getOfferWallStyleInfo(offerStyle);
        return ResourceHelper.loadDrawable(this, styleInfo.getNavbarImage());
    }


    private void buildLayout()
    {
        // createContentLayout already holds the title bar, so the vertical order is title bar, tab
        // bar, then the pager.
        LinearLayout mainLayout = createContentLayout();
        LinearLayout barLayout = createTabBar();
        attachIndicator(barLayout);
        mainLayout.addView(barLayout);
        mainLayout.addView(this.viewpager);
        setContentView(mainLayout);
    }

    private void initPages()
    {
        this.viewpager = new ViewPager(this);
        this.page1Controller = new AppListController(this, 1, this.orientation);
        this.page2Controller = new AppListController(this, 2, this.orientation);
    }

    @SuppressWarnings("deprecation")
	private LinearLayout createContentLayout()
    {
        LinearLayout contentLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(createTitleBar());

        contentLayout.setBackgroundColor(Color.BLACK);
        return contentLayout;
    }

    @SuppressWarnings("deprecation")
	private LinearLayout createTabBar()
    {
        LinearLayout barLayout = new LinearLayout(this);
        barLayout.setGravity(Gravity.CENTER);
        barLayout.setBackgroundDrawable(ResourceHelper.loadDrawable(this, "dianjin_tab_bar_bg.png"));
        // The tab bar is full width and 30dp tall, converted to pixels for the screen density.
        LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DensityUtils.dip2px(this, 30.0F));
        barLayout.setLayoutParams(barLayoutParams);
        return barLayout;
    }

    private void attachIndicator(LinearLayout barLayout)
    {
        ViewPagerTitleIndicator indicator = createIndicator();
        TabPageChangeListener listener = createPageListener(indicator);

        this.viewpager.setOnPageChangeListener(listener);
        ViewPagerAdapter adapter = createAdapter();
        this.viewpager.setAdapter(adapter);
        Drawable listViewBackground = ResourceHelper.loadDrawable(this, "dianjin_listviewbackground.png");
        this.viewpager.setBackgroundDrawable(listViewBackground);

        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.FILL_PARENT);
        // Weight 1 lets the pager take all the height left below the title and tab bars.
        pagerParams.weight = 1.0F;
        this.viewpager.setLayoutParams(pagerParams);

        // setViewPager reads titles from the pager's adapter, so it must come after setAdapter
        // above; called earlier, the indicator would get no titles.
        indicator.setViewPager(this.viewpager);
        // Called directly so page 0 gets its selection handling at start, because ViewPager does
        // not report its initial page through onPageSelected.
        listener.onPageSelected(0);
        barLayout.addView(indicator);
    }

    private void applyOrientation(int orientation) {
        if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void setStyle(int style) {
        // Picks the enum by ordinal; a value outside 0..values().length-1 throws
        // ArrayIndexOutOfBoundsException.
        this.offerStyle = DianJinPlatform.OfferWallStyle.values()[style];
    }

    public DianJinPlatform.OfferWallStyle getStyle() {
        return this.offerStyle;
    }

    private ViewPagerTitleIndicator createIndicator() {
        OfferWallStyleConfig styleInfo = ResourceHelper.getOfferWallStyleInfo(this.offerStyle);
        ViewPagerTitleIndicator indicator = new ViewPagerTitleIndicator(this,
            ResourceHelper.loadDrawable(this, styleInfo.getIndicatorImage()), styleInfo.getThemeColor());

        indicator.setOnItemClickListener(this);
        // Two visible titles to match the two pages; the indicator splits its width by this count.
        indicator.setVisibleTitleCount(2);
        indicator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        return indicator;
    }

    private TabPageChangeListener createPageListener(ViewPagerTitleIndicator indicator) {
        // Keys 0 and 1 are pager positions, matching the order of the list views in createAdapter.
        SparseArray<AppListController> controllers = new SparseArray<AppListController>();
        controllers.put(0, page1Controller);
        controllers.put(1, page2Controller);
        return new TabPageChangeListener(controllers, indicator);
    }

    private ViewPagerAdapter createAdapter() {
        XListView[] listViewItems = new XListView[2];
        listViewItems[0] = page1Controller.getListView();
        listViewItems[1] = page2Controller.getListView();
        // Title order matches listViewItems: index 0 is the type-1 page and index 1 the type-2
        // page.
        String[] titles = {"必备应用", "精品游戏"};
        return new ViewPagerAdapter(listViewItems, titles, this);
    }

    private RelativeLayout createTitleBar()
    {
        RelativeLayout barLayout = new RelativeLayout(this);
        // Converts 50dp to pixels for the display density; at density 2.0 this gives 100px.
        int pix = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, this.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams barLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pix);
        barLayout.setLayoutParams(barLayoutParams);
        barLayout.setBackgroundDrawable(createBackgroundDrawable(this.offerStyle));

        barLayout.addView(createBackButton());
        barLayout.addView(createDownloadButton());
        barLayout.addView(createTitleView());

        return barLayout;
    }

    private Button createBackButton() {
        Button btn = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK, this.offerStyle);
        btn.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
				finish();
			}
		});
        return btn;
    }

    @SuppressWarnings("deprecation")
	private TextView createTitleView() {
        TextView titleText = new TextView(this);
        titleText.setText("装机必备");

        int pix = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45.0F, this.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, pix);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // A 6dp top margin moves the centred 45dp title down inside the 50dp bar.
        titleParams.topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, this.getResources().getDisplayMetrics());

        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(18.0F);
        titleText.setTextColor(Color.WHITE);

        titleText.setLayoutParams(titleParams);
        return titleText;
    }

    private Button createDownloadButton() {
        Button buttonView = ButtonFactory.createButton(ButtonFactory.ButtonType.ENTER_DOWNLOAD_MANAGER, this.offerStyle);
        buttonView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Forwards the style ordinal and orientation code under the same extra keys this
                // activity reads in onCreate.
                Intent intent = new Intent(jaldalinOfferAppActivity.this, jaldalinDownloadManagerActivity.class);
                intent.putExtra("style", jaldalinOfferAppActivity.this.getStyle().ordinal());
                intent.putExtra("oriention", jaldalinOfferAppActivity.getOrientation(jaldalinOfferAppActivity.this));
                jaldalinOfferAppActivity.this.startActivity(intent);
            }
        });

        return buttonView;
    }

    /**
     * Static accessor that returns the same value as getStyle for the given activity.
     */
    public static DianJinPlatform.OfferWallStyle getStyleOf(jaldalinOfferAppActivity activity)
    {
        return activity.offerStyle;
    }

    public static int getOrientation(jaldalinOfferAppActivity activity)
    {
        return activity.orientation;
    }
}
