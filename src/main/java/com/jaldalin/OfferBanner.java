/*
 * Shows a rotating strip of app offers. A ViewSwitcher holding two BannerView children alternates
 * between them while a Handler loop walks the DownloadQueueManager queue for the chosen request
 * type. The loop skips apps that are already installed and asks for more data when it reaches the
 * end of the queue. Window visibility, attach and detach, a screen-unlock broadcast and download
 * broadcasts start, pause or redraw the loop. Construction must run initMembers, then the colour,
 * interval and request-type setters, then initView, then setAnimationType, because each step reads
 * state the one before it created.
 */
package com.jaldalin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.jaldalin.activity.BannerView;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.other.AnimationFactory;
import com.jaldalin.other.AppDataLoader;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.AppListDataHandler;
import com.jaldalin.other.AppListResponse;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.DownloadStates;
import com.jaldalin.other.ImageLoader;
import com.jaldalin.other.Logger;
import com.jaldalin.other.ResourceHelper;
import com.jaldalin.resource.BannerConfig;
import com.jaldalin.webservice.WebServiceListener;

import java.util.HashMap;

public class OfferBanner extends RelativeLayout
{
    public static enum AnimationType
    {
        ANIMATION_PUSHUP, ANIMATION_PUSHLEFT, ANIMATION_FADE, ANIMATION_HYPERSPACE
    }

    /** offer banner style **/
    public static enum OfferBannerStyle
    {
        BLUE, BROWN, ORANGE, PINK
    };

    /**
     * Serves both as the default interval and as the minimum that setRefreshInterval enforces, in
     * milliseconds.
     */
    private static final int DEFAULT_REFRESHINTERVAL = 5000;

    /**
     * Queue position of the offer last shown; -1 means none has been shown yet, so the next loop
     * step reads entry 0.
     */
    private int mPlayingIndex = -1;
    private Context mContext;
    /**
     * Number of entries asked for in each requestAppInfo call.
     */
    private int mPageSize = 10;
    /** 请求应用时的排序方式，0：默认排序，1：佣金排序，2：最新优先 */
    private int mRequestType = 0;
    private ViewSwitcher mBannersSwitcher;
    private HashMap<AnimationType, AnimationSet> mAnimationInMap;
    private HashMap<AnimationType, AnimationSet> mAnimationOutMap;
    private BannerConfig mBannerConfig;
    private int mRefreshInterval = DEFAULT_REFRESHINTERVAL;
    /**
     * A value of 0 or less leaves the measured size uncapped; see onMeasure.
     */
    private int mMaxWidth = 0;
    private int mMaxHeight = 0;
    /**
     * Registered only between attach and detach. A download broadcast redraws the current banner
     * from the AppInfo in the "download" extra, and a screen unlock resumes the loop only while
     * this banner is visible.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            Logger.log("BroadcastReceiver", "banner receive");
            if (DownloadStates.ACTION_DOWNLOAD.equals(action))
            {
                AppInfo appBean = (AppInfo) intent.getSerializableExtra("download");
                Logger.log("BroadcastReceiver", "banner receive appBean=" + appBean);
                if (appBean != null)
                {
                    showDownloadInfo(appBean);
                }
            }
            else
            {

                if (Intent.ACTION_USER_PRESENT.equals(action))
                {
                    // Unlocking restarts the timer from a full interval instead of showing the
                    // next offer at once.
                    if (OfferBanner.this.getVisibility() == View.VISIBLE)
                    {
                        playDelayed(mRefreshInterval);
                    }
                }
            }
        }

    };

    public OfferBanner(Context context)
    {
        // Uses the default interval, the push-up transition and the default BannerConfig from
        // initMembers, since setColorConfig ignores null.
        this(context, DEFAULT_REFRESHINTERVAL, AnimationType.ANIMATION_PUSHUP, null);
    }

    /**
     * Inflation path: colours, interval, transition and request type are read as custom attributes
     * under the namespace built from the application package name.
     */
    public OfferBanner(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mContext = context;
        // determine the name space
        String nameSpace = getNameSpace(context);

        // init members
        initMembers();

        // get offer banner attributes
        BannerConfig bannerConfig = setupBannerConfig(mBannerConfig, nameSpace,
                attrs);

        // refresh interval
        int refreshInterval = attrs.getAttributeUnsignedIntValue(nameSpace,
                "refresh_interval", DEFAULT_REFRESHINTERVAL);
        // banner transition
        int transitionIndex = attrs.getAttributeIntValue(nameSpace,
                "transition", 0);
        // transition must be an AnimationType ordinal from 0 to 3; for example, 2 selects
        // ANIMATION_FADE, and any other value makes the values() indexing throw.
        AnimationType animationType = AnimationType.values()[transitionIndex];

        // setRequestType keeps only 1 or 2, so 0 or any other number leaves the default ordering.
        int requestType = attrs.getAttributeUnsignedIntValue(nameSpace,
                "request_type", 0);
        // setupBannerConfig filled the mBannerConfig made by initMembers and returned that same
        // object, so this call assigns the field to itself.
        setColorConfig(bannerConfig);
        setRefreshInterval(refreshInterval);
        setRequestType(requestType);

        // initView must come after the colour setup, because attachBanners builds both BannerViews
        // from mBannerConfig's style.
        initView();
        setAnimationType(animationType);
    }

    /**
     * 构造方法，在代码中实现OfferBanner需要使用此方法
     * 
     * @param context
     *            上下文
     * @param refreshInterval
     *            刷新间隔，单位：毫秒
     * @param animationType
     *            广告切换动画类型，有PUSH_UP，PUSH_LEFT，FADE，HYPERSPACE 这四个取值
     * @param bannerConfig
     *            广告颜色相关参数，不想设置颜色可以传null
     */
    public OfferBanner(Context context, int refreshInterval,
            AnimationType animationType, BannerConfig bannerConfig)
    {
        // Passing -1 as the request type keeps the default 0, since setRequestType ignores every
        // value other than 1 and 2.
        this(context, refreshInterval, animationType, bannerConfig,
                -1);
    }

    public OfferBanner(Context context, int refreshInterval,
            AnimationType animationType, BannerConfig bannerConfig,
            int requestType)
    {
        super(context);

        mContext = context;

        // init members
        initMembers();
        // initMembers has already created the default config, the animation maps and the switcher
        // that these setters and initView use.
        setColorConfig(bannerConfig);
        setRefreshInterval(refreshInterval);
        setRequestType(requestType);
        initView();
        setAnimationType(animationType);
    }

    /**
     * Caps the width that onMeasure passes on; a value of 0 or less disables the cap.
     */
    public void setMaxWidth(int maxWidth)
    {
        mMaxWidth = maxWidth;
    }

    public void setMaxHeight(int maxHeight)
    {
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_USER_PRESENT);
        iFilter.addAction(DownloadStates.ACTION_DOWNLOAD);
        // This registration is paired with unregisterReceiver in onDetachedFromWindow.
        getContext().registerReceiver(receiver, iFilter);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // Drops the views that registerShowView stored under this context's class name, the same
        // key used there.
        DownloadReceiver.getInstance().removeViewsByParent(
                mContext.getClass().getName());
        getContext().unregisterReceiver(receiver);
        DownloadReceiver.getInstance().setWaiting(false);
        // Cancelling the pending loop message keeps the Handler from stepping a detached banner.
        stopPlay();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);

        boolean shouldStopPlay = false;

        if (visibility == View.VISIBLE)
        {
            // 刷新广告队列
            AppDataLoader.refresh();
            DownloadReceiver.getInstance().setWaiting(true);

            // A null AppInfo on the current view skips the redraw, and the loop is then scheduled
            // as usual.
            BannerView currentView = (BannerView) mBannersSwitcher
                    .getCurrentView();
            AppInfo appBean = currentView.getAppInfo();
            if (appBean != null)
            {
                currentView.setBannerInfo(appBean, mBannerConfig);
                // While the shown app is downloading, the banner stays on it, so no loop message
                // is scheduled.
                if (appBean.getAppInstallState() == DownloadStates.AppInstallState.APP_DOWNLOADING)
                {
                    shouldStopPlay = true;
                }
            }
        }
        else
        {
            DownloadReceiver.getInstance().setWaiting(false);
            shouldStopPlay = true;
        }

        if (shouldStopPlay == false)
        {
            this.playDelayed(mRefreshInterval);
        }
        else
        {
            stopPlay();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Only a larger measured size is capped, and the cap becomes AT_MOST; for example, 1080
        // with mMaxWidth 720 becomes AT_MOST 720, while 600 passes through unchanged.
        if (mMaxWidth > 0 && measureWidth > mMaxWidth)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth,
                    MeasureSpec.AT_MOST);
        }

        if (mMaxHeight > 0 && measureHeight > mMaxHeight)
        {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight,
                    MeasureSpec.AT_MOST);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void initMembers()
    {
        mBannerConfig = new BannerConfig();
        mAnimationInMap = new HashMap<AnimationType, AnimationSet>();
        mAnimationOutMap = new HashMap<AnimationType, AnimationSet>();
        // The switcher is created here, before initView adds its two children to it.
        mBannersSwitcher = new ViewSwitcher(mContext);
        initBannerInAnimation();
        initBannerOutAnimation();
    }

    private void initView()
    {
        initialize();
        attachBanners();
    }

    private static final int MSG_WHAT_BANNER_LOOP = 1;
    /**
     * Runs one loop step per MSG_WHAT_BANNER_LOOP message on the thread that built the view. Each
     * step either shows the next uninstalled offer and schedules the following step, or handles
     * the end of the queue.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // 现在已经在广告队列的最后
            if (mPlayingIndex + 1 >= DownloadQueueManager.getQueue(
                    mRequestType).size())
            {
                // A full queue with a limit replays from the start with no delay. Otherwise more
                // offers are requested, and the loop stays paused until the response callback
                // schedules it again.
                if (!DownloadQueueManager.isQueueNotFull(mRequestType)
                        && DownloadQueueManager.hasLimit(mRequestType))
                {
                    mPlayingIndex = -1;
                    playDelayed(0);
                }
                else
                {
                    // 重新请求广告
                    requestAppInfo();
                    stopPlay();
                }
            }
            else
            {
                // getAppBean reads entry mPlayingIndex + 1, so the index is advanced only after
                // the read; for example, index -1 reads entry 0 and becomes 0.
                AppInfo appBean = getAppBean(mRequestType);
                mPlayingIndex++;
                // An installed app is skipped by running the next step at once, with the index
                // already moved past its entry.
                if (!AppDataLoader.isAppInstalled(getContext(),
                        appBean.getPackageName()))
                {
                    // getNextView returns the hidden child of the two, so it is filled before
                    // showNext animates it in.
                    BannerView newBannerView = (BannerView) mBannersSwitcher
                            .getNextView();
                    newBannerView.setBannerInfo(appBean, mBannerConfig);
                    registerShowView(newBannerView);
                    mBannersSwitcher.showNext();
                    playDelayed(mRefreshInterval);
                }
                else
                {
                    playDelayed(0);
                }
            }
        }
    };

    private void initialize()
    {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Fills the given config with XML colours or their defaults and returns that same object.
     */
    private BannerConfig setupBannerConfig(BannerConfig bannerConfig,
            String nameSpace, AttributeSet attrs)
    {
        // get offer banner attributes default
        int bannerBgColor = attrs.getAttributeUnsignedIntValue(nameSpace,
                "background_color", 0xff1673b1);
        int nameColor = attrs.getAttributeUnsignedIntValue(nameSpace,
                "name_color", 0xffffffff);
        int detailColor = attrs.getAttributeUnsignedIntValue(nameSpace,
                "content_color", 0xffffff66);
        int tipsColor = attrs.getAttributeUnsignedIntValue(nameSpace,
                "tips_color", 0xff66ccff);
        int bannerStyleIndex = attrs.getAttributeIntValue(nameSpace,
                "banner_style", 0);

        bannerConfig.setOverlayColor(attrs.getAttributeUnsignedIntValue(
                nameSpace, "overlay_color", 0xff6eadd8));
        bannerConfig.setBackgroundColor(bannerBgColor);
        bannerConfig.setNameColor(nameColor);
        bannerConfig.setDetailColor(detailColor);
        bannerConfig.setRewardColor(tipsColor);

        // set the banner style
        if (bannerStyleIndex != -1)
        {
            // banner_style is an OfferBannerStyle ordinal from 0 to 3; 0, the default, gives BLUE,
            // and -1 leaves the style unset.
            bannerConfig.setBannerStyle(OfferBannerStyle.values()[bannerStyleIndex]);
        }

        return bannerConfig;
    }

    private BannerView setupBannerView(BannerView bannerView,
            BannerConfig bannerConfig)
    {
        // Sizes the banner to the switcher's full width and to its own content height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
        bannerView.setLayoutParams(lp);

        bannerView.setBackgroundColor(bannerConfig.getBackgroundColor());

        // A style drawable replaces the plain background colour that was set just above.
        if (bannerConfig.getBannerStyle() != null)
        {
            bannerView
                    .setBackgroundDrawable(getBackgroundDrawable(bannerConfig
                            .getBannerStyle()));
        }

        return bannerView;
    }

    private void attachBanners()
    {
        // 70 dp converted to pixels, used as the fixed height of the switcher; at density 2.0 this
        // is 140 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                70, getResources().getDisplayMetrics());

        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        mBannersSwitcher.setLayoutParams(lp);

        // Exactly two children, because ViewSwitcher alternates between two views; both start with
        // the configured style.
        BannerView bannerViewOne = new BannerView(mContext,
                mBannerConfig.getBannerStyle());
        BannerView bannerViewTwo = new BannerView(mContext,
                mBannerConfig.getBannerStyle());
        mBannersSwitcher.addView(setupBannerView(bannerViewOne, mBannerConfig));
        mBannersSwitcher.addView(setupBannerView(bannerViewTwo, mBannerConfig));

        RelativeLayout.LayoutParams relParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);

        addView(mBannersSwitcher, relParam);
    }

    /**
     * Removing any pending loop message first keeps at most one queued, so repeated calls restart
     * the countdown instead of stacking steps.
     */
    private void playDelayed(int delayMillis)
    {
        mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_BANNER_LOOP, delayMillis);
    }

    private void stopPlay()
    {
        mHandler.removeMessages(MSG_WHAT_BANNER_LOOP);
    }

    /**
     * Builds the namespace under which the XML constructor looks up this view's custom attributes,
     * from the app's package name.
     */
    private String getNameSpace(Context context)
    {
        String packageName = context.getPackageName();
        return "http://schemas.android.com/apk/res/" + packageName;
    }

    /**
     * 获取列表数据。获取到数据列表后显示之
     */
    private void requestAppInfo()
    {
        // page is 0 when the index is -1 or 0, and index + 1 otherwise; for example, after index 9
        // the request asks for page 10 with mPageSize 10.
        final int page = (mPlayingIndex == 0 ? mPlayingIndex : mPlayingIndex + 1);
        AppListDataHandler.loadAppList(page, mPageSize,
                mRequestType, new WebServiceListener<AppListResponse>()
                {

                    @Override
                    public void onResponse(int code, AppListResponse result)
                    {
                        // Any response code resumes the loop after a full interval, whether or not
                        // new entries arrived.
                        playDelayed(mRefreshInterval);
                    }
                });

    }

    /**
     * 根据banner 的style设置背景
     */
    private Drawable getBackgroundDrawable(OfferBannerStyle style)
    {
        // The style's image name comes from ResourceHelper.bannerImageNames and is loaded as a
        // drawable.
        String name = ResourceHelper.bannerImageNames.get(style);

        return ResourceHelper.loadDrawable(mContext, name);
    }

    private void showDownloadInfo(AppInfo appBean)
    {
        // Updates the view currently on screen, not the hidden one, with size, description, icon
        // and download state from the broadcast AppInfo.
        BannerView bannerView = (BannerView) mBannersSwitcher.getCurrentView();
        bannerView.mDownloadBar.setTotalFileSize(appBean.getSize());
        bannerView.mIntroduction.setText(appBean.getDesc());
        ImageLoader.getInstance(mContext, "dianjin_default_img.png")
                .displayImage(appBean.getIconUrl(), bannerView.mLogo);
        bannerView.setupDownloadInfo(appBean);
        registerShowView(bannerView);
    }

    private void registerShowView(BannerView bannerView)
    {
        // The view and its download bar are unregistered before being registered again with the
        // offer's download URL and the context's class name, the key onDetachedFromWindow later
        // uses to remove them.
        if (!TextUtils.isEmpty(bannerView.getAppInfo().getDownloadUrl()))
        {
            String parentName = mContext.getClass().getName();
            DownloadReceiver.getInstance().unregisterView(bannerView);
            DownloadReceiver.getInstance().unregisterView(bannerView.mDownloadBar);
            DownloadReceiver.getInstance().registerView(bannerView,
                    bannerView.getAppInfo().getDownloadUrl(), parentName);
            DownloadReceiver.getInstance().registerView(
                    bannerView.mDownloadBar,
                    bannerView.getAppInfo().getDownloadUrl(), parentName);
        }
        else
        {
            // An empty or null download URL is rejected with a NullPointerException that names the
            // value.
            throw new NullPointerException(
                    "bannerView.getAppInfo().getDownloadUrl() is "
                            + bannerView.getAppInfo().getDownloadUrl());
        }
    }

    /**
     * 返回一个由队列决定的appbean
     */
    private AppInfo getAppBean(int requestType)
    {
        // count equals mPlayingIndex + 1 for any index of -1 or more; -1 maps to entry 0.
        int count = 0;
        if (mPlayingIndex >= 0)
        {
            count = mPlayingIndex + 1;
        }
        return DownloadQueueManager.getQueue(requestType).get(count);
    }

    /**
     * 设置刷新时间间隔，最小不能少于5秒
     * 
     * @param refreshInterval
     */
    private void setRefreshInterval(int refreshInterval)
    {
        // For example, 3000 becomes 5000, while 8000 is kept.
        if (refreshInterval < DEFAULT_REFRESHINTERVAL)
        {
            refreshInterval = DEFAULT_REFRESHINTERVAL;
        }
        this.mRefreshInterval = refreshInterval;
    }

    private void setColorConfig(BannerConfig bannerConfig)
    {
        // null keeps the default or XML-built config that is already in place.
        if (null != bannerConfig)
        {
            mBannerConfig = bannerConfig;
        }
    }

    private void setRequestType(int requestType)
    {
        // Any other value leaves mRequestType as it is, which is 0 unless an earlier call set it.
        if (requestType == 1
                || requestType == 2)
        {
            this.mRequestType = requestType;
        }
    }

    private void setAnimationType(AnimationType animationType)
    {
        // After initMembers, both maps hold all four types, so each lookup returns an animation.
        mBannersSwitcher.setInAnimation(mAnimationInMap.get(animationType));
        mBannersSwitcher.setOutAnimation(mAnimationOutMap.get(animationType));
    }

    private void initBannerInAnimation()
    {
        // Each type's in-animation pairs with the out-animation of the same type in
        // initBannerOutAnimation.
        mAnimationInMap.put(AnimationType.ANIMATION_FADE,
                AnimationFactory.createFadeIn(mContext));
        mAnimationInMap.put(AnimationType.ANIMATION_HYPERSPACE,
                AnimationFactory.createHyperspaceIn(mContext));
        mAnimationInMap.put(AnimationType.ANIMATION_PUSHLEFT,
                AnimationFactory.createPushLeftIn(mContext));
        mAnimationInMap.put(AnimationType.ANIMATION_PUSHUP,
                AnimationFactory.createPushUpIn(mContext));
    }

    private void initBannerOutAnimation()
    {
        mAnimationOutMap.put(AnimationType.ANIMATION_FADE,
                AnimationFactory.createFadeOut(mContext));
        mAnimationOutMap.put(AnimationType.ANIMATION_HYPERSPACE,
                AnimationFactory.createHyperspaceOut(mContext));
        mAnimationOutMap.put(AnimationType.ANIMATION_PUSHLEFT,
                AnimationFactory.createPushLeftOut(mContext));
        mAnimationOutMap.put(AnimationType.ANIMATION_PUSHUP,
                AnimationFactory.createPushUpOut(mContext));
    }
}
