package com.jaldalin.other;

/**
 * Tag of a view registered with DownloadReceiver: the download url it shows and the screen it is on.
 */
public class ViewDownloadTag {
	/**
	 * Never null unless set to null; parentName stays null until it is set.
	 */
	private String url = "";
	private String parentName;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}
}
