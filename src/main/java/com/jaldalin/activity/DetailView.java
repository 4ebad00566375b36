/*
 * Builds the app detail screen as a vertical stack: a header with a back button and title, a white
 * scrolling body, and a bottom ActionBar. The body holds the icon, the name, the version and date
 * labels, a separator, a short and an expanded description with an expand toggle, and a screenshot
 * gallery with a page indicator. The constructor turns its int argument into an OfferWallStyle
 * before building anything, because the header, the expand toggle and the ActionBar all read it.
 * The widgets are exposed as public fields and hold only placeholders here; bindAppInfo registers
 * the action bar with DownloadReceiver and shows the download state, and gallery selection drives
 * the indicator.
 */
package com.jaldalin.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaldalin.DianJinPlatform;
import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.other.AppInfo;
import com.jaldalin.other.ButtonFactory;
import com.jaldalin.other.DensityUtils;
import com.jaldalin.other.ResourceHelper;
import com.jaldalin.other.ScreenshotGalleryAdapter;
import com.jaldalin.other.TextViewFactory;
import com.jaldalin.ui.widget.gallery.GalleryIndicator;
import com.jaldalin.ui.widget.gallery.PageGallery;

public class DetailView extends LinearLayout implements AdapterView.OnItemSelectedListener {
    private static final int APP_NAME_ID = 300004;
    private static final int APP_ICON_ID = 300005;
    private static final int SCROLLVIEW_ID = 300006;
    /**
     * Package-visible ids so other classes in this package can refer to these views.
     */
    static final int BACK_BUTTON_ID = 300007;
    static final int EXPAND_BUTTON_ID = 300011;
    static final int INTRO_TEXTVIEW_ID = 10103;
    static final int INTRO_EXPANDED_TEXTVIEW_ID = 10104;
    public Button backButton;
    public ImageView appIcon;
    public TextView titleView;
    public TextView versionText;
    public TextView updateDateText;
    public TextView introTextView;          // 简要介绍
    public TextView introExpandedTextView;  // 详细介绍
    public TextView expandButton;           // -展开-
    public Gallery screenshotGallery;
    public GalleryIndicator galleryIndicator;
    public ScreenshotGalleryAdapter screenshotAdapter;
    private ActionBar actionBar;
    private TextViewFactory titleFactory;
    private DianJinPlatform.OfferWallStyle offerWallStyle;

    public DetailView(Context context, int style) {
        super(context);
        setStyle(style);
        initViews();
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    public DownloadBar getDownloadBar() {
        return actionBar.progressBar;
    }

    /**
     * 绑定数据
     */
    public void bindAppInfo(AppInfo info) {
        // The action bar is registered for this download URL, keyed by the detail activity's
        // simple name, before its first state is shown.
        DownloadReceiver.getInstance().registerView(actionBar, info.getDownloadUrl(), jaldalinDetailActivity.class.getSimpleName());
        actionBar.bindState(info);
    }

    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        // Keeps the page indicator on the screenshot the gallery has selected.
        galleryIndicator.setSelection(position);
    }

    /**
     * No action, so the indicator keeps its last position.
     */
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * The scroll body has weight 1, so it takes the height the header and the action bar leave,
     * and the action bar, added last, sits at the bottom.
     */
    private void initViews() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(params);
        addView(createHeader());
        addView(createScrollView());
        actionBar = new ActionBar(getContext(), offerWallStyle);
        addView(actionBar);
    }

    private LinearLayout createInfoSection() {
        // Create parent layout
        LinearLayout mainLayout = createLinearLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            LinearLayout.VERTICAL);

        // Create secondary layout
        LinearLayout iconLayout = createLinearLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            LinearLayout.HORIZONTAL);

        // Create appIcon
        appIcon = createIconView();

        LinearLayout infoLayout = createLinearLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
            LinearLayout.VERTICAL);
        // The cast holds because createLinearLayout always sets LinearLayout.LayoutParams; weight
        // 1 lets the text column take the width left beside the icon.
        LinearLayout.LayoutParams infoLayoutPara = (LayoutParams) infoLayout
            .getLayoutParams();
        infoLayoutPara.weight = 1;
        int margin = DensityUtils.dip2px(getContext(), 10);
        infoLayoutPara.setMargins(0, margin, 0, margin);
        infoLayout.setLayoutParams(infoLayoutPara);
        titleView = TextViewFactory
            .createView(TextViewFactory.ViewType.DETAIL_MODULE_TITLE);
        titleView.setId(APP_NAME_ID);

        infoLayout.addView(titleView);

        // Create labels
        versionText = createLabel("版本:");
        updateDateText = createLabel("更新日期:");

        infoLayout.addView(versionText);
        infoLayout.addView(updateDateText);

        // Separator
        View separator = new View(getContext());
        // A grey line one pixel tall, not one dp, that separates the header block from the
        // description.
        separator.setBackgroundColor(Color.parseColor("#666666"));

        LayoutParams separatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        separator.setLayoutParams(separatorParams);

        LinearLayout descriptionLayout = createDescriptionSection();

        iconLayout.addView(appIcon);

        iconLayout.addView(infoLayout);
        // 图标+标题
        mainLayout.addView(iconLayout);
        // 分割线
        mainLayout.addView(separator);
        // 文本介绍
        mainLayout.addView(descriptionLayout);
        return mainLayout;
    }

    // 头部
    private RelativeLayout createHeader() {
        // The header is 46 dp tall, and its background image comes from the style info for the
        // current offer-wall style.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setBackgroundDrawable(ResourceHelper.loadDrawable(getContext(),
            ResourceHelper.getOfferWallStyleInfo(offerWallStyle).getBackgroundImage()));
        relativeLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils
            .dip2px(getContext(), 46)));
        backButton = ButtonFactory.createButton(ButtonFactory.ButtonType.BACK, offerWallStyle);
        backButton.setId(BACK_BUTTON_ID);
        TextView headerTitle = TextViewFactory.createTitleView();
        headerTitle.setText("软件详情");
        relativeLayout.addView(backButton);
        relativeLayout.addView(headerTitle);
        return relativeLayout;
    }

    private ScrollView createScrollView() {
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setId(SCROLLVIEW_ID);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        scrollView.setBackgroundColor(Color.WHITE);
        params.weight = 1;
        scrollView.setLayoutParams(params);
        scrollView.addView(createInfoSection());
        return scrollView;
    }


    // 简要介绍
    private TextView createIntroTextView() {
        // Shared by the short and the expanded description; the caller replaces the id it sets.
        TextView textView = new TextView(getContext());
        textView.setId(INTRO_TEXTVIEW_ID);
        textView.setClickable(true);
        textView.setTextColor(Color.parseColor("#666666"));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        return textView;

    }

    /**
     * Always gives the layout LinearLayout.LayoutParams, which createInfoSection relies on when it
     * casts them.
     */
    private LinearLayout createLinearLayout(int width, int height,
                                            int orientation) {
        LinearLayout linearLayout = new LinearLayout(getContext());

        LayoutParams params = new LayoutParams(width, height);

        linearLayout.setOrientation(orientation);
        linearLayout.setLayoutParams(params);

        return linearLayout;
    }

    // 展开
    private TextView createExpandButton() {
        TextView textView = new TextView(getContext());
        textView.setId(EXPAND_BUTTON_ID);
        textView.setText("+展开");
        textView.setTextColor(ResourceHelper.getOfferWallStyleInfo(offerWallStyle).getThemeColor());
        textView.setGravity(Gravity.CENTER);

        textView.setTextSize(DensityUtils.dip2px(getContext(), 10));
        textView.setVisibility(View.GONE);
        textView.setClickable(true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT;
        params.setMargins(0, DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 15), 0);
        textView.setLayoutParams(params);
        return textView;
    }



    /**
     * 90 dp square with 10 dp margins; the default image is the background and FIT_XY stretches
     * the icon to fill the square.
     */
    private ImageView createIconView() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(DensityUtils.dip2px(getContext(), 90), DensityUtils.dip2px(getContext(), 90));
        imageView.setId(APP_ICON_ID);
        params.setMargins(DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 10));
        imageView.setBackgroundDrawable(ResourceHelper.loadDrawable(getContext(), "dianjin_default_img.png"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(params);

        return imageView;
    }

    /**
     * Reports selection changes to this view, which passes the position on to the indicator; items
     * are spaced 60 dp apart.
     */
    private PageGallery createGallery() {
        PageGallery pageGallery = new PageGallery(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);
        params.topMargin = DensityUtils.dip2px(getContext(), 8);
        pageGallery.setLayoutParams(params);
        pageGallery.setSpacing(DensityUtils.dip2px(getContext(), 60));
        pageGallery.setGravity(Gravity.CENTER_HORIZONTAL);
        pageGallery.setOnItemSelectedListener(this);
        return pageGallery;
    }

    private GalleryIndicator createGalleryIndicator() {
        GalleryIndicator indicator = new GalleryIndicator(getContext());
        indicator.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return indicator;
    }

    /**
     * Grey label with a 5 dp bottom margin that keeps the stacked labels apart.
     */
    private TextView createLabel(String labelString) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DensityUtils.dip2px(getContext(), 5);
        int textColor = Color.parseColor("#666666");

        TextView label = new TextView(getContext());
        label.setLayoutParams(params);
        label.setTextColor(textColor);
        label.setText(labelString);

        return label;
    }

    // 应用介绍部分
    private LinearLayout createDescriptionSection() {
        LinearLayout linearLayout = new LinearLayout(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        params.setMargins(DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 10), DensityUtils.dip2px(getContext(), 10));
        TextView title = TextViewFactory
            .createView(TextViewFactory.ViewType.DETAIL_MODULE_TITLE);
        title.setText("软件介绍");
        // Both description views sit at the same spot in this frame, so swapping their visibility
        // switches between the three-line and the full text.
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        frameLayout.setPadding(0, 0, DensityUtils.dip2px(getContext(), 20), 0);
        introTextView = createIntroTextView();
        introTextView.setId(INTRO_TEXTVIEW_ID);
        introTextView.setLines(3);
        introTextView.setVisibility(View.VISIBLE);


        introExpandedTextView = createIntroTextView();
        introExpandedTextView.setId(INTRO_EXPANDED_TEXTVIEW_ID);
        introExpandedTextView.setVisibility(View.GONE);

        frameLayout.addView(introTextView);
        frameLayout.addView(introExpandedTextView);

        expandButton = createExpandButton();

        linearLayout.setLayoutParams(params);

        linearLayout.addView(title);
        linearLayout.addView(frameLayout);
        linearLayout.addView(expandButton);

        linearLayout.addView(createScreenshotSection());
        return linearLayout;
    }


    private LinearLayout createScreenshotSection() {
        LinearLayout linearLayout = new LinearLayout(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(params);
        TextView title = TextViewFactory
            .createView(TextViewFactory.ViewType.DETAIL_MODULE_TITLE);
        title.setText("软件截图");
        screenshotGallery = createGallery();
        // The gallery gets its adapter here, so later screenshot data goes through
        // screenshotAdapter.
        screenshotAdapter = new ScreenshotGalleryAdapter(getContext(), null);
        screenshotGallery.setAdapter(screenshotAdapter);

        galleryIndicator = createGalleryIndicator();

        linearLayout.addView(title);
        linearLayout.addView(screenshotGallery);
        linearLayout.addView(galleryIndicator);
        return linearLayout;
    }


    private void setStyle(int style) {
        // The int is used as an ordinal, so a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException; this must run before initViews, which reads the style.
        this.offerWallStyle = DianJinPlatform.OfferWallStyle.values()[style];
    }

}
