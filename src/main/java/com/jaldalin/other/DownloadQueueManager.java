/*
 * Holds three static AppInfo queues chosen by type: 0 for applications, 1 for games and 2 for
 * pending downloads. Each queue has a size limit, where -1 means no limit. getQueue hands out the
 * live lists, so callers add and remove directly and all of them share the same state.
 * refreshInstallState brings a queued bean in line with DownloadListDataManager and the installed
 * packages, and refreshAllInstallStates applies it to every queue.
 */
package com.jaldalin.other;

import android.content.Context;

import com.jaldalin.other.DownloadStates.AppInstallState;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列管理
 * 
 */
public class DownloadQueueManager
{
    private static List<AppInfo> applicationQueue = new ArrayList<AppInfo>();

    private static List<AppInfo> pendingQueue = new ArrayList<AppInfo>();

    private static List<AppInfo> gameQueue = new ArrayList<AppInfo>();

    /**
     * Limits start at -1, so hasLimit reports false for every type until setLimit is called.
     */
    private static int applicationLimit = -1;

    private static int pendingLimit = -1;

    private static int gameLimit = -1;

    /**
     * 根据类型，返回相应的列表对象
     * 
     * @param type
     *            类型：0应用，1游戏，2预下载
     */
    public static List<AppInfo> getQueue(int type)
    {
        List<AppInfo> list = null;
        switch (type)
        {
        case 0:
            list = applicationQueue;
            break;
        case 1:
            list = gameQueue;
            break;
        case 2:
            list = pendingQueue;
            break;
        default:
            // Any other type yields null, so callers that use the result directly throw
            // NullPointerException.
            break;
        }
        return list;
    }

    /**
     * @param type
     *            类型：0应用，1游戏，2预下载
     */
    public static boolean hasLimit(int type)
    {
        if (getLimit(type) == -1)
        {
            return false;
        }
        return true;
    }

    /**
     * @param type
     *            类型：0应用，1游戏，2预下载
     */
    public static boolean isQueueNotFull(int type)
    {
        // A limit of -1 can never exceed the size, so a queue without a limit reports false here.
        // An unknown type throws because getQueue returns null.
        if (getQueue(type).size() < getLimit(type))
        {
            return true;
        }
        return false;
    }

    /**
     * @param type
     *            类型：0应用，1游戏，2预下载
     */
    public static int getLimit(int type)
    {
        int limit = -1;
        switch (type)
        {
        case 0:
            limit = applicationLimit;
            break;
        case 1:
            limit = gameLimit;
            break;
        case 2:
            limit = pendingLimit;
            break;
        default:
            // Unknown types report -1, so hasLimit is false for them.
            break;
        }
        return limit;
    }

    public static void setLimit(int type, int limit)
    {
        switch (type)
        {
        case 0:
            applicationLimit = limit;
            break;
        case 1:
            gameLimit = limit;
            break;
        case 2:
            pendingLimit = limit;
            break;
        default:
            break;
        }
    }

    /**
     * 查找所有队列中指定url的 {@link AppInfo}
     */
    public static AppInfo findDownloadBean(String url)
    {
        // Queues are searched pending, then game, then application, and the first URL match wins.
        // Each bean's URL must be non-null because equals is called on it.
        for (AppInfo appInfo : pendingQueue)
        {
            if (appInfo.getDownloadUrl().equals(url))
            {
                return appInfo;
            }
        }

        for (AppInfo appInfo : gameQueue)
        {
            if (appInfo.getDownloadUrl().equals(url))
            {
                return appInfo;
            }
        }

        for (AppInfo appInfo : applicationQueue)
        {
            if (appInfo.getDownloadUrl().equals(url))
            {
                return appInfo;
            }
        }
        return null;
    }

    /**
     * 查找应用队列中指定url的 {@link AppInfo}
     */
    public static AppInfo findApplicationBean(String url)
    {
        for (AppInfo appInfo : applicationQueue)
        {
            if (appInfo.getDownloadUrl().equals(url))
            {
                return appInfo;
            }
        }

        return null;
    }

    public static void refreshAllInstallStates(Context context)
    {
        for (AppInfo appInfo : getQueue(0))
        {
            refreshInstallState(context, appInfo);
        }

        for (AppInfo appInfo : getQueue(2))
        {
            refreshInstallState(context, appInfo);
        }

        for (AppInfo appInfo : getQueue(1))
        {
            refreshInstallState(context, appInfo);
        }
    }

    /**
     * 根据当前下载任务列表中的下载状态刷新应用的下载状态
     */
    public static void refreshInstallState(Context context, AppInfo appInfo)
    {
        // A bean in the download list takes precedence: its state and progress are copied even if
        // the package is already installed. appInfo's URL must not be null, since
        // getDownloadBeanByUrl throws on null.
        AppInfo tempAppInfo = DownloadListDataManager.getInstance().getDownloadBeanByUrl(appInfo.getDownloadUrl());
        if (null != tempAppInfo)
        {
            appInfo.setAppInstallState(tempAppInfo.getAppInstallState());
            appInfo.setProgress(tempAppInfo.getProgress());

        }
        else if (AppDataLoader.isAppInstalled(context, appInfo.getPackageName()))
        {
            // The app is installed and not in the download list: the update check picks
            // APP_CAN_UPDATE or APP_INSTALLED, and progress is left as it was.
            if (AppDataLoader.isUpdateAvailable(context, appInfo))
            {
                appInfo.setAppInstallState(AppInstallState.APP_CAN_UPDATE);
            }
            else
            {
                appInfo.setAppInstallState(AppInstallState.APP_INSTALLED);
            }

        }
        else
        {
            // The app is neither downloading nor installed, so progress resets to 0 along with the
            // state.
            appInfo.setProgress(0);
            appInfo.setAppInstallState(AppInstallState.APP_NOT_INSTALLED);
        }
    }
}
