/*
 * Holds one offered app: the server's fields plus this device's download progress, install state
 * and activation time. It is Serializable so it can travel in an Intent and be stored in the
 * download list. Most fields are plain getters and setters. Some fields have setters only.
 */
package com.jaldalin.other;

import com.jaldalin.other.DownloadStates.AppInstallState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One offered app as the server lists it, with its download and install state on this device.
 * Passed as the "detail" extra and kept in the saved download list.
 */
public class AppInfo implements Serializable {
	/**
	 * Fixed at 1 so saved download lists stay readable as long as the fields remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String packageName;
	private String name;
	private String version;
	private String updateTime;
	private String desc;
	private String detail;
	/**
	 * Defaults to "" rather than null, so an app with no url can still be looked up and compared
	 * by url.
	 */
	private String downloadUrl = "";
	private String iconUrl;
	/**
	 * A size in bytes, as an int, so it tops out just above 2 GB.
	 */
	private int size;
	private String moneyName;
	private String moneyUnit;
	private String operate;
	private float money;
	private int grade;
	private int sort;
	private long activationTime;
	private float progress;
	/**
	 * A new app counts as not installed until its state is refreshed.
	 */
	private AppInstallState appInstallState = AppInstallState.APP_NOT_INSTALLED;
	/**
	 * Starts as an empty list, so a reply without screenshots still gives a list to iterate.
	 */
	private List<String> screenshotsUrl = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setMoneyName(String moneyName) {
		this.moneyName = moneyName;
	}

	public void setMoneyUnit(String moneyUnit) {
		this.moneyUnit = moneyUnit;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	/**
	 * 0 for an app, 1 for a game: the download manager's groups.
	 */
	public int getSort() {
		// DownloadListAdapter uses this value to index its two groups, so any value other than 0
		// or 1 will not fit.
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * 0 while the app was never activated through the offer wall.
	 */
	public long getActivationTime() {
		return activationTime;
	}

	public void setActivationTime(long activationTime) {
		this.activationTime = activationTime;
	}

	/**
	 * Percent downloaded, 0 to 100.
	 */
	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public AppInstallState getAppInstallState() {
		return appInstallState;
	}

	public void setAppInstallState(AppInstallState appInstallState) {
		this.appInstallState = appInstallState;
	}

	public List<String> getScreenshotsUrl() {
		return screenshotsUrl;
	}

	public void setScreenshotsUrl(List<String> screenshotsUrl) {
		// Keeps the caller's list itself, so later changes to that list show here.
		this.screenshotsUrl = screenshotsUrl;
	}
}
