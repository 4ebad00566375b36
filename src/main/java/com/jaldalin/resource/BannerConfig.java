/*
 * Holds the colours and style an OfferBanner is drawn with, starting from fixed defaults that
 * callers replace through the setters. Overlay and reward colours can only be set here, with no
 * getter, while background, name and detail colours can be both set and read.
 */
package com.jaldalin.resource;

import com.jaldalin.OfferBanner.OfferBannerStyle;

/**
 * Colours and style of an OfferBanner; the defaults are those of the banner's layout attributes.
 */
public class BannerConfig
{
    /**
     * Colours are ARGB ints, and every default here is fully opaque with alpha 0xff.
     */
    private int overlayColor = 0xff6eadd8;
    private int backgroundColor = 0xff1673b1;
    private int nameColor = 0xffffffff;
    private int detailColor = 0xffffff66;
    private int rewardColor = 0xff66ccff;
    /**
     * Starts as BLUE, so the null case described at getBannerStyle arises only after a caller sets
     * null.
     */
    private OfferBannerStyle bannerStyle = OfferBannerStyle.BLUE;

    public void setOverlayColor(int overlayColor)
    {
        this.overlayColor = overlayColor;
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public int getNameColor()
    {
        return nameColor;
    }

    public void setNameColor(int nameColor)
    {
        this.nameColor = nameColor;
    }

    public int getDetailColor()
    {
        return detailColor;
    }

    public void setDetailColor(int detailColor)
    {
        this.detailColor = detailColor;
    }

    public void setRewardColor(int rewardColor)
    {
        this.rewardColor = rewardColor;
    }

    /** A null style keeps the background colour and each BannerView's own style. */
    public OfferBannerStyle getBannerStyle()
    {
        return bannerStyle;
    }

    public void setBannerStyle(OfferBannerStyle bannerStyle)
    {
        this.bannerStyle = bannerStyle;
    }
}
