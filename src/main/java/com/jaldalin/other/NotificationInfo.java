/*
 * Plain mutable holder for one notification's id, package, URL, text, timestamp and built
 * Notification.
 */
package com.jaldalin.other;

import android.app.Notification;

public class NotificationInfo {
	public int notificationId;
	public String packageName;
	public String url;
	public String content;
	public String title;
	public Notification notification;
	public long time;
}
