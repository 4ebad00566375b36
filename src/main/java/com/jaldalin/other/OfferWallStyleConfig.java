/*
 * Holds the image file names and the theme color that style the offer wall. applyStyle picks one
 * of four preset palettes from a DianJinPlatform.OfferWallStyle value, and each preset calls every
 * setter, so afterwards all fields describe the same palette. A value the switch does not handle
 * leaves the fields as they were, which on a new object means null names and a theme color of 0.
 * The setters are public, so single entries can be overridden after a preset, and a later
 * applyStyle call overwrites them again.
 */
package com.jaldalin.other;

import android.graphics.Color;

import com.jaldalin.DianJinPlatform;

public class OfferWallStyleConfig
{
    /**
     * Image entries are file names such as dianjin_navbar_blue.png, not loaded images. Names
     * ending in .9.png follow the Android nine-patch naming, so those images can stretch around
     * their content.
     */
    private String navbarImage;

    /**
     * Normal-state button image. Each preset pairs it with a *_click file stored in
     * buttonClickImage.
     */
    private String buttonImage;

    private String buttonClickImage;

    private String downloadManagerButtonImage;

    private String downloadManagerButtonClickImage;

    private String indicatorImage;

    /**
     * Packed ARGB int as produced by Color.rgb, so every preset gives a fully opaque color. It
     * stays 0, fully transparent black, until a preset or the setter runs.
     */
    private int themeColor;

    private String editImage;

    private String finishImage;

    private String editClickImage;

    private String finishClickImage;

    /**
     * Background and primary each have a normal and a pressed image. In the blue, brown and pink
     * presets both pairs get identical file names.
     */
    private String commonBackgroundImage;

    private String commonBackgroundPressImage;

    private String commonPrimaryImage;

    private String commonPrimaryPressImage;

    /**
     * Image for the installed state. Blue and pink use dianjin_installed.9.png, while brown and
     * orange use their own files.
     */
    private String installedImage;

    /**
     * Every field stays at its default, null or 0, until applyStyle or the setters run.
     */
    public OfferWallStyleConfig()
    {

    }

    /**
     * Switching on a null style throws NullPointerException. Any value outside the four cases
     * falls to default and changes nothing.
     */
    public void applyStyle(DianJinPlatform.OfferWallStyle offerWallStyle)
    {
        switch (offerWallStyle)
        {
        case BLUE:
            applyBlueStyle();
            break;
        case ORANGE:
            applyOrangeStyle();
            break;
        case BROWN:
            applyBrownStyle();
            break;
        case PINK:
            applyPinkStyle();
            break;
        default:
            break;
        }
    }

    /**
     * Blue preset: theme color Color.rgb(0, 118, 214), which is 0xFF0076D6. Background and primary
     * use the same pair of blue nine-patch files.
     */
    private void applyBlueStyle()
    {
        // The order of these calls does not matter, since each setter only stores its argument in
        // one field.
        setNavbarImage("dianjin_navbar_blue.png");
        setButtonImage("dianjin_bt_blue.png");
        setButtonClickImage("dianjin_bt_blue_click.png");
        setDownloadManagerButtonImage("dianjin_bt_download_manager_blue.png");
        setDownloadManagerButtonClickImage("dianjin_bt_download_manager_blue_click.png");
        setIndicatorImage("dianjin_indicator_blue.png");
        setEditImage("dianjin_edit_blue.png");
        setEditClickImage("dianjin_edit_blue_click.png");
        setFinishImage("dianjin_finish_blue.png");
        setFinishClickImage("dianjin_finish_blue_click.png");
        setInstalledImage("dianjin_installed.9.png");
        setCommonBackgroundImage("dianjin_common_blue.9.png");
        setCommonBackgroundPressImage("dianjin_common_blue_press.9.png");
        setCommonPrimaryImage("dianjin_common_blue.9.png");
        setCommonPrimaryPressImage("dianjin_common_blue_press.9.png");
        setThemeColor(Color.rgb(0, 118, 214));
    }

    /**
     * Brown preset: theme color rgb(134, 72, 40), which is 0xFF864828. The pressed variants end in
     * _click, and the installed state uses dianjin_common_bt_press.9.png.
     */
    private void applyBrownStyle()
    {
        setNavbarImage("dianjin_navbar_brown.png");
        setButtonImage("dianjin_bt_brown.png");
        setButtonClickImage("dianjin_bt_brown_click.png");
        setDownloadManagerButtonImage("dianjin_bt_download_manager_brown.png");
        setDownloadManagerButtonClickImage("dianjin_bt_download_manager_brown_click.png");
        setIndicatorImage("dianjin_indicator_brown.png");
        setEditImage("dianjin_edit_brown.png");
        setEditClickImage("dianjin_edit_brown_click.png");
        setFinishImage("dianjin_finish_brown.png");
        setFinishClickImage("dianjin_finish_brown_click.png");
        setInstalledImage("dianjin_common_bt_press.9.png");
        setCommonBackgroundImage("dianjin_common_brown.9.png");
        setCommonBackgroundPressImage("dianjin_common_brown_click.9.png");
        setCommonPrimaryImage("dianjin_common_brown.9.png");
        setCommonPrimaryPressImage("dianjin_common_brown_click.9.png");
        setThemeColor(Color.rgb(134, 72, 40));
    }

    /**
     * Orange preset: the indicator file is dianjin_indicator_green.png and the theme color is
     * rgb(116, 175, 37), which is 0xFF74AF25. Background and primary draw from the
     * dianjin_orange_install_* files.
     */
    private void applyOrangeStyle()
    {
        setNavbarImage("dianjin_navbar_orange.png");
        setButtonImage("dianjin_bt_orange.png");
        setButtonClickImage("dianjin_bt_orange_click.png");
        setDownloadManagerButtonImage("dianjin_bt_download_manager_orange.png");
        setDownloadManagerButtonClickImage("dianjin_bt_download_manager_orange_click.png");
        setIndicatorImage("dianjin_indicator_green.png");
        setEditImage("dianjin_edit_orange.png");
        setEditClickImage("dianjin_edit_orange_click.png");
        setFinishImage("dianjin_finish_orange.png");
        setFinishClickImage("dianjin_finish_orange_click.png");
        setInstalledImage("dianjin_orange_install_disable.9.png");
        setCommonBackgroundImage("dianjin_orange_install_normal.9.png");
        setCommonBackgroundPressImage("dianjin_orange_install_press.9.png");
        setCommonPrimaryImage("dianjin_orange_install_normal.png");
        setCommonPrimaryPressImage("dianjin_orange_install_press.9.png");
        setThemeColor(Color.rgb(116, 175, 37));
    }

    /**
     * Pink preset: theme color rgb(206, 73, 119), which is 0xFFCE4977. The navbar, button and
     * indicator files say pink, while the download manager, edit and finish files say rosy.
     * Background and primary share the pink nine-patch pair.
     */
    private void applyPinkStyle()
    {
        setNavbarImage("dianjin_navbar_pink.png");
        setButtonImage("dianjin_bt_pink.png");
        setButtonClickImage("dianjin_bt_pink_click.png");
        setDownloadManagerButtonImage("dianjin_bt_download_manager_rosy.png");
        setDownloadManagerButtonClickImage("dianjin_bt_download_manager_rosy_click.png");
        setIndicatorImage("dianjin_indicator_pink.png");
        setEditImage("dianjin_edit_rosy.png");
        setEditClickImage("dianjin_edit_rosy_click.png");
        setFinishImage("dianjin_finish_rosy.png");
        setFinishClickImage("dianjin_finish_rosy_click.png");
        setInstalledImage("dianjin_installed.9.png");
        setCommonBackgroundImage("dianjin_common_pink.9.png");
        setCommonBackgroundPressImage("dianjin_common_pink_click.9.png");
        setCommonPrimaryImage("dianjin_common_pink.9.png");
        setCommonPrimaryPressImage("dianjin_common_pink_click.9.png");
        setThemeColor(Color.rgb(206, 73, 119));
    }

    /**
     * @return the navbarImage
     */
    public String getNavbarImage()
    {
        return navbarImage;
    }

    /**
     * @param navbarImage
     *            the navbarImage to set
     */
    public void setNavbarImage(String navbarImage)
    {
        // Stores the name as given; no check that the file exists happens here.
        this.navbarImage = navbarImage;
    }

    /**
     * @param buttonClickImage
     *            the buttonClickImage to set
     */
    public void setButtonClickImage(String buttonClickImage)
    {
        this.buttonClickImage = buttonClickImage;
    }

    /**
     * @param buttonImage
     *            the buttonImage to set
     */
    public void setButtonImage(String buttonImage)
    {
        this.buttonImage = buttonImage;
    }

    /**
     * @param downloadManagerButtonImage
     *            the downloadManagerButtonImage to set
     */
    public void setDownloadManagerButtonImage(String downloadManagerButtonImage)
    {
        this.downloadManagerButtonImage = downloadManagerButtonImage;
    }

    /**
     * @param downloadManagerButtonClickImage
     *            the downloadManagerButtonClickImage to set
     */
    public void setDownloadManagerButtonClickImage(String downloadManagerButtonClickImage)
    {
        this.downloadManagerButtonClickImage = downloadManagerButtonClickImage;
    }

    /**
     * @return the indicatorImage
     */
    public String getIndicatorImage()
    {
        return indicatorImage;
    }

    /**
     * @param indicatorImage
     *            the indicatorImage to set
     */
    public void setIndicatorImage(String indicatorImage)
    {
        this.indicatorImage = indicatorImage;
    }

    /**
     * @return the themeColor
     */
    public int getThemeColor()
    {
        // Returns 0 until a preset or setThemeColor has run.
        return themeColor;
    }

    /**
     * @param themeColor
     *            the themeColor to set
     */
    public void setThemeColor(int themeColor)
    {
        // Accepts any int. The presets pass opaque colors, but a value without alpha bits, such as
        // 0x0076D6, would be fully transparent.
        this.themeColor = themeColor;
    }

    /**
     * @return the editImage
     */
    public String getEditImage()
    {
        return editImage;
    }

    /**
     * @param editImage
     *            the editImage to set
     */
    public void setEditImage(String editImage)
    {
        this.editImage = editImage;
    }

    /**
     * @return the finishImage
     */
    public String getFinishImage()
    {
        return finishImage;
    }

    /**
     * @param finishImage
     *            the finishImage to set
     */
    public void setFinishImage(String finishImage)
    {
        this.finishImage = finishImage;
    }

    /**
     * @return the editClickImage
     */
    public String getEditClickImage()
    {
        return editClickImage;
    }

    /**
     * @param editClickImage
     *            the editClickImage to set
     */
    public void setEditClickImage(String editClickImage)
    {
        this.editClickImage = editClickImage;
    }

    /**
     * @return the finishClickImage
     */
    public String getFinishClickImage()
    {
        return finishClickImage;
    }

    /**
     * @param finishClickImage
     *            the finishClickImage to set
     */
    public void setFinishClickImage(String finishClickImage)
    {
        this.finishClickImage = finishClickImage;
    }

    /**
     * @return the commonBackgroundImage
     */
    public String getBackgroundImage()
    {
        // Returns the field set by setCommonBackgroundImage; the getter's name drops the word
        // common.
        return commonBackgroundImage;
    }

    /**
     * @param backgroundImage
     *            the backgroundImage to set
     */
    public void setCommonBackgroundImage(String backgroundImage)
    {
        this.commonBackgroundImage = backgroundImage;
    }

    /**
     * @return the commonBackgroundPressImage
     */
    public String getBackgroundPressImage()
    {
        // Pairs with setCommonBackgroundPressImage.
        return commonBackgroundPressImage;
    }

    /**
     * @param backgroundPressImage
     *            the backgroundPressImage to set
     */
    public void setCommonBackgroundPressImage(String backgroundPressImage)
    {
        this.commonBackgroundPressImage = backgroundPressImage;
    }

    /**
     * @param primaryImage
     *            the primaryImage to set
     */
    public void setCommonPrimaryImage(String primaryImage)
    {
        this.commonPrimaryImage = primaryImage;
    }

    /**
     * @param commonPrimaryPressImage
     *            the commonPrimaryPressImage to set
     */
    public void setCommonPrimaryPressImage(String commonPrimaryPressImage)
    {
        this.commonPrimaryPressImage = commonPrimaryPressImage;
    }

    /**
     * @return the installedImage
     */
    public String getInstalledImage()
    {
        return installedImage;
    }

    /**
     * @param installedImage
     *            the installedImage to set
     */
    public void setInstalledImage(String installedImage)
    {
        this.installedImage = installedImage;
    }

}
