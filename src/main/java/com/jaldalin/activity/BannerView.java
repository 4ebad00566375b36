/*
 * Builds a banner row for a single app offer: a 46 dp icon on the left, the name with a version
 * line and a scrolling description under it, a hidden download bar in the same area, and a
 * right-aligned action button. The constructor stores the style, fills the style-to-image map and
 * builds every child view, so the widget fields are non-null before setBannerInfo is called.
 * setBannerInfo then fills them from an AppInfo and a BannerConfig and ends in setupDownloadInfo,
 * which maps the app's install state to the button label and to which text rows or progress bar
 * are visible. A button click runs downloadApp, which starts, resumes or pauses the download, or
 * hands it on for install, depending on that same state.
 */
package com.jaldalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldalin.OfferBanner;
import com.jaldalin.other.AppDataLoader;
import com.jaldalin.other.AppDownloadActions;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.DownloadListDataManager;
import com.jaldalin.other.DownloadQueueManager;
import com.jaldalin.other.DownloadStates;
import com.jaldalin.other.ImageLoader;
import com.jaldalin.other.ResourceHelper;
import com.jaldalin.resource.BannerConfig;

import java.util.HashMap;

public class BannerView extends RelativeLayout {
    /**
     * View ids used only as anchors for the RelativeLayout rules below, so each one must stay
     * unique within the container.
     */
    private static final int APP_ICON_ID = 10003;
    private static final int APP_NAME_TEXT_ID = 10004;
    private static final int APP_INTRODUCTION_ID = 300017;
    private static final int APP_VERSION_ID = 300018;
    private static final int DOWNLOAD_BUTTON_ID = 300015;
    /**
     * Maps each of the four banner styles to the file name of its navigation-bar background image.
     */
    private HashMap<OfferBanner.OfferBannerStyle, String> mBackgroundImagePathMap;
    private AppInfo mAppInfo = null;
    /**
     * Style used when the download bar and the button are built in the constructor; setBannerInfo
     * may replace it later, but views built earlier keep the colours they were given.
     */
    private OfferBanner.OfferBannerStyle mStyle = OfferBanner.OfferBannerStyle.BLUE;
    public LinearLayout mDownloadInfoLayout;
    public ImageView mLogo;
    public TextView mName;
    public TextView mDetail;
    public MarqueeTextView mIntroduction;
    public TextView mVersion;
    public DownloadBar mDownloadBar;
    public Button mDownloadButton;

    public BannerView(Context context, OfferBanner.OfferBannerStyle style) {
        super(context);
        mStyle = style;
        initValue();
        initView();
    }

    private void initValue() {
        mBackgroundImagePathMap = new HashMap<OfferBanner.OfferBannerStyle, String>();
        mBackgroundImagePathMap.put(OfferBanner.OfferBannerStyle.BLUE,
                "dianjin_backnavigationbg.png");
        mBackgroundImagePathMap.put(OfferBanner.OfferBannerStyle.BROWN,
                "dianjin_navbar_brown.png");
        mBackgroundImagePathMap.put(OfferBanner.OfferBannerStyle.PINK,
                "dianjin_navbar_pink.png");
        mBackgroundImagePathMap.put(OfferBanner.OfferBannerStyle.ORANGE,
                "dianjin_navbar_orange.png");

    }


    /**
     * Both arguments are dereferenced without checks, and info.getName() must be non-null because
     * getNameForDisplay calls length() on it.
     */
    public void setBannerInfo(AppInfo info, BannerConfig config) {
        this.mAppInfo = info;
        mDownloadBar.setTotalFileSize(mAppInfo.getSize());
        // The bundled default image is set first so the icon slot shows something while
        // ImageLoader fetches the icon URL into the same view.
        Drawable defaultDrawable = ResourceHelper.loadDrawable(getContext(), "dianjin_default_img.png");
        mLogo.setImageDrawable(defaultDrawable);
        ImageLoader.getInstance(getContext(), "dianjin_default_img.png").displayImage(info.getIconUrl(), mLogo);

        // 如果存在自定义样式,则使用自定义的样式,否则还是使用自身的样式
        if (config.getBannerStyle() != null) {
            mStyle = config.getBannerStyle();
        }

        mName.setText(getNameForDisplay(info.getName()));
        //设置自定义title颜色
        mName.setTextColor(config.getNameColor());
        // The line shows the version and the size formatted by DensityUtils, separated by a
        // vertical bar.
        mVersion.setText(String.format("版本:%s | %s", info.getVersion(), DensityUtils.formatFileSize(getContext(), info.getSize())));
        mIntroduction.setText(info.getDesc());
        mIntroduction.setTextColor(config.getDetailColor());
        // Called last, so the name text, the button label and the visibility of the rows all end
        // up matching the app's install state.
        setupDownloadInfo(info);
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    /**
     * Keeps at most the first 10 UTF-16 chars: a 12-char name "ABCDEFGHIJKL" becomes "ABCDEFGHIJ",
     * while a name of 10 chars or fewer is returned unchanged.
     */
    private String getNameForDisplay(String name) {
        String newName = name;
        if (name.length() > 10) {
            newName = name.substring(0, 10);
        }
        return newName;
    }

    /**
     * Square 46 dp icon centred vertically; the bundled logo is shown until setBannerInfo supplies
     * the app's icon.
     */
    private ImageView createLogoImageView() {
        mLogo = new ImageView(getContext());
        int iconWidth = DensityUtils.dip2px(getContext(), 46);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            iconWidth, iconWidth);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mLogo.setLayoutParams(params);
        mLogo.setId(APP_ICON_ID);
        Drawable drawable = ResourceHelper.loadDrawable(getContext(), "dianjin_logo.png");
        mLogo.setImageDrawable(drawable);
        return mLogo;
    }

    /**
     * Placed right of the icon with its top edge aligned to it, on a single line that is cut with
     * an ellipsis at the end; the placeholder text stays until setBannerInfo runs.
     */
    private TextView createAppNameTextView() {
        mName = new TextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, APP_ICON_ID);
        params.addRule(RelativeLayout.ALIGN_TOP, APP_ICON_ID);
        mName.setSingleLine();
        mName.setEllipsize(TextUtils.TruncateAt.END);
        int left = DensityUtils.dip2px(getContext(), 4);
        mName.setPadding(left, 0, 0, 0);
        mName.setGravity(Gravity.TOP);
        mName.setTextColor(Color.WHITE);
        mName.setTextSize(16);
        mName.setId(APP_NAME_TEXT_ID);
        mName.setLayoutParams(params);
        mName.setText("星河应用中心");
        return mName;
    }

    private DownloadBar createDownloadBar() {
        // The progress colour is picked by name: each OfferBannerStyle has the ProgressColor of the
        // same name, whatever order the two enums list them in.
        mDownloadBar = new DownloadBar(getContext(), DownloadBar.ProgressColor.valueOf(mStyle.name()));
        // Starts hidden; showDownloadInfo and hideDownloadInfo switch it on and off against the
        // text rows.
        mDownloadBar.setVisibility(View.GONE);
        mDownloadBar.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtils.dip2px(getContext(), 1);
        int left = DensityUtils.dip2px(getContext(), 4);
        int right = DensityUtils.dip2px(getContext(), 10);
        mDownloadBar.setPadding(left, 0, right, 0);
        params.addRule(RelativeLayout.BELOW, APP_NAME_TEXT_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, APP_NAME_TEXT_ID);
        params.addRule(RelativeLayout.RIGHT_OF, APP_ICON_ID);
        // Stretched between the icon and the download button, under the name, so the progress does
        // not run under the button.
        params.addRule(RelativeLayout.LEFT_OF, DOWNLOAD_BUTTON_ID);
        mDownloadBar.setLayoutParams(params);
        return mDownloadBar;
    }


    /**
     * Fixed 130 dp wide and also kept left of the button; it shows the placeholder text until
     * setBannerInfo writes the version and size.
     */
    private TextView createVersionInfoTextView() {
        mVersion = new MarqueeTextView(getContext());
        int versionWidth = DensityUtils.dip2px(getContext(), 130);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            versionWidth, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_LEFT, APP_NAME_TEXT_ID);
        params.addRule(RelativeLayout.LEFT_OF, DOWNLOAD_BUTTON_ID);
        params.addRule(RelativeLayout.BELOW, APP_NAME_TEXT_ID);
        int left = DensityUtils.dip2px(getContext(), 4);
        mVersion.setPadding(left, 0, 0, 0);
        mVersion.setTextColor(Color.WHITE);
        mVersion.setTextSize(12);
        mVersion.setText("精彩应用，立即体验");
        mVersion.setLayoutParams(params);
        mVersion.setSingleLine(true);
        mVersion.setId(APP_VERSION_ID);
        return mVersion;
    }

    /**
     * Adds itself to the container instead of returning the view, and is laid out under the
     * version row.
     */
    private void addIntroductionView(RelativeLayout container) {
        mIntroduction = new MarqueeTextView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, APP_VERSION_ID);
        params.addRule(RelativeLayout.ALIGN_LEFT, APP_VERSION_ID);
        params.addRule(RelativeLayout.RIGHT_OF, APP_ICON_ID);
        mIntroduction.setLayoutParams(params);
        mIntroduction.setTextColor(Color.WHITE);
        mIntroduction.setTextSize(12);
        mIntroduction.setId(APP_INTRODUCTION_ID);
        mIntroduction.setVisibility(View.VISIBLE);
        int padding = DensityUtils.dip2px(getContext(), 4);
        mIntroduction.setPadding(padding, 0, 0, 0);
        mIntroduction.setSingleLine(true);
        // A marquee only scrolls while its view reports focus; MarqueeTextView always reports
        // focus, and a repeat limit of -1 keeps it scrolling without end.
        mIntroduction.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mIntroduction.setFocusable(true);
        mIntroduction.setFocusableInTouchMode(true);
        mIntroduction.setMarqueeRepeatLimit(-1);
        mIntroduction.requestFocus();
        container.addView(mIntroduction);
    }


    /**
     * The background swaps between the pressed and normal images chosen for the current style.
     */
    private Button createDownloadButton() {
        mDownloadButton = new Button(getContext());
        StateListDrawable downloadStateListdrawable =
            ResourceHelper.createTwoStateDrawable(getContext(),
                ResourceHelper.getBannerPressedImage(mStyle), ResourceHelper.getBannerNormalImage(mStyle));
        mDownloadButton.setId(DOWNLOAD_BUTTON_ID);
        mDownloadButton.setBackgroundDrawable(downloadStateListdrawable);

        int buttonWidth = DensityUtils.dip2px(getContext(), 66.67f);
        int buttonHeight = DensityUtils.dip2px(getContext(), 33.34f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            buttonWidth, buttonHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        mDownloadButton.setGravity(Gravity.CENTER);
        params.setMargins(0, 0, DensityUtils.dip2px(getContext(), 8), 0);
        mDownloadButton.setLayoutParams(params);
        mDownloadButton.setTextSize(12);
        mDownloadButton.setText("下载");
        mDownloadButton.setFocusable(false);
        // Hidden until setupDownloadInfo runs, so it cannot be clicked before mAppInfo is set.
        mDownloadButton.setVisibility(View.GONE);
        mDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads mAppInfo when clicked, so the action follows the latest info passed to
                // setBannerInfo or setupDownloadInfo.
                downloadApp(getAppInfo());
            }

        });

        return mDownloadButton;
    }


    /**
     * Each create method also stores its view in the matching field, which the rest of the class
     * reads; the container fills the banner and has 2 dp padding on every side.
     */
    private void initView() {
        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        int padding = DensityUtils.dip2px(getContext(), 2);
        container.setPadding(padding, padding, padding, padding);
        container.setLayoutParams(params);
        ImageView logo = createLogoImageView();
        container.addView(logo);
        TextView appName = createAppNameTextView();
        container.addView(appName);
        TextView versionInfo = createVersionInfoTextView();
        container.addView(versionInfo);
        addIntroductionView(container);
        Button button = createDownloadButton();
        container.addView(button);
        DownloadBar downloadBar = createDownloadBar();
        container.addView(downloadBar);
        addView(container);
    }

    /**
     * Inner TextView whose isFocused always returns true, so a marquee keeps scrolling even when
     * another view holds the real focus.
     */
    public class MarqueeTextView extends TextView {

        public MarqueeTextView(Context context) {
            super(context);
        }

        @Override
        public boolean isFocused() {
            return true;
        }
    }


    /**
     * Click action by state: download a new or updatable app, resume a paused one, and pause one
     * that is running or waiting. Installed apps do nothing. A downloaded-but-not-installed app
     * goes to the installer, and the states are refreshed once it started.
     */
    private void downloadApp(AppInfo appInfo) {
        switch (appInfo.getAppInstallState()) {
            case APP_INSTALLED:
                break;
            case APP_NOT_INSTALLED:
                // The app is added to the download list before the download starts; the update
                // case below does the same thing.
                DownloadListDataManager.getInstance().addDownloadBean(appInfo);
                AppDownloadActions.startDownload(getContext(), appInfo.getDownloadUrl(),
                    appInfo.getName());
                break;
            case APP_CAN_UPDATE:
                DownloadListDataManager.getInstance().addDownloadBean(appInfo);
                AppDownloadActions.startDownload(getContext(), appInfo.getDownloadUrl(),
                    appInfo.getName());
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                // Nothing happens while install is blocked for this URL; otherwise all install
                // states are refreshed before the app's id is marked as installable.
                if (!AppDataLoader.isInstallBlocked(getContext(), appInfo.getDownloadUrl())) {
                    DownloadQueueManager.refreshAllInstallStates(getContext());
                    DownloadListDataManager.getInstance().addInstallableAppId(appInfo.getId());
                }
                break;
            case APP_DOWNLOAD_PAUSE:
                AppDownloadActions.resumeDownload(getContext(), appInfo.getDownloadUrl());
                break;
            case APP_DOWNLOADING:
            case APP_DOWNLOAD_WAITING:
                AppDownloadActions.pauseDownload(getContext(), appInfo.getDownloadUrl());
                break;
        }
    }

    /**
     * Public so callers can run it again on each state change; it replaces mAppInfo and sets the
     * name to the full, untruncated name.
     */
    public void setupDownloadInfo(AppInfo appInfo) {
        mAppInfo = appInfo;
        mName.setText(appInfo.getName());

        mDownloadButton.setVisibility(View.VISIBLE);
        // The bar gets the app's status first; only the downloaded and paused cases below then set
        // its progress, to 100 and to the saved progress.
        mDownloadBar.setDownloadStatus(mAppInfo);

        switch (appInfo.getAppInstallState()) {
            case APP_NOT_INSTALLED:
                mDownloadButton.setText("下载");
                hideDownloadInfo();
                break;
            case APP_CAN_UPDATE:
                mDownloadButton.setText("升级");
                mDownloadBar.setVisibility(GONE);
                hideDownloadInfo();
                break;
            case APP_DOWNLOAD_WAITING:
                mDownloadButton.setText("暂停");
                showDownloadInfo();
                break;
            case APP_DOWNLOADED_NOT_INSTALL:
                mDownloadButton.setText("安装");
                mDownloadBar.setProgress(100);
                showDownloadInfo();
                break;
            case APP_INSTALLED:
                // Installed apps still show the download label, but downloadApp ignores clicks in
                // this state.
                mDownloadButton.setText("下载");
                hideDownloadInfo();
                break;
            case APP_DOWNLOADING:
                mDownloadButton.setText("暂停");
                showDownloadInfo();
                break;
            case APP_DOWNLOAD_PAUSE:
                mDownloadButton.setText("继续");
                mDownloadBar.setProgress(appInfo.getProgress());
                showDownloadInfo();
                break;
        }
    }

    /**
     * The version row is made INVISIBLE rather than GONE, so it keeps its space in the layout
     * while the bar is shown.
     */
    private void showDownloadInfo() {
        mIntroduction.setVisibility(GONE);
        mDownloadBar.setVisibility(VISIBLE);
        mVersion.setVisibility(INVISIBLE);
    }

    private void hideDownloadInfo() {
        mIntroduction.setVisibility(VISIBLE);
        mDownloadBar.setVisibility(GONE);
        mVersion.setVisibility(VISIBLE);
    }

    /**
     * Sends an AppInfo under the extra key "download" with the action
     * DownloadStates.ACTION_DOWNLOAD to any receiver that is registered for it.
     */
    private void sendBroadcastToBanner(AppInfo appInfo){
        Intent intent = new Intent();
        intent.putExtra("download", appInfo);
        intent.setAction(DownloadStates.ACTION_DOWNLOAD);
        getContext().sendBroadcast(intent);
    }

}
