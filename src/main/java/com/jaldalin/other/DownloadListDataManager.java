/*
 * Tracks the download bean list and two sets of app ids, one for apps ready to install and one for
 * apps still downloading, and persists them together. getInstance returns one process-wide object,
 * restored from ObjectStore under DOWNLOAD_LIST_KEY when something is stored there. save writes
 * the object back under that key, so changes last only once save runs. addDownloadBean first drops
 * any bean with the same URL, so the list holds one bean per URL, and the application and game
 * lists are filtered from it by sort value.
 */
package com.jaldalin.other;

import android.text.TextUtils;

import com.jaldalin.other.DownloadStates.AppInstallState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadListDataManager implements Serializable
{
    private static final long serialVersionUID = -4202798650605491231L;

    private ArrayList<Integer> sInstallAppList = new ArrayList<Integer>();

    private ArrayList<Integer> sDownloadingAppList = new ArrayList<Integer>();

    private static final String TAG = "DownloadListDataManager";

    public boolean isAppInstallable(int appId)
    {

        for (int installableId : sInstallAppList)
        {
            Logger.debug("isAppInstallable", "appId=" + appId + "----appId1=" + installableId);
        }
        return sInstallAppList.contains(appId);
    }

    public boolean isAppDownloading()
    {
        return (sDownloadingAppList.size() == 0) ? false : true;
    }

    public void addDownloadingAppId(int appId)
    {
        // Duplicates are ignored, so each id appears at most once and a single remove call fully
        // drops it.
        if (!sDownloadingAppList.contains(appId))
        {

            sDownloadingAppList.add(appId);
        }
    }

    public void removeDownloadingAppId(int appId)
    {

        for (int installableId : sInstallAppList)
        {
            Logger.debug("removeDownloadingAppId", "appId=" + appId + "----appId1=" + installableId);
        }
        // Integer.valueOf selects remove(Object). Passing the plain int would call remove(int
        // index) and delete by position instead.
        sDownloadingAppList.remove(Integer.valueOf(appId));
    }

    public void clear()
    {
        clearDownloadingAppList();

        clearInstallableAppList();

        // Beans stay in the list; only their states change. Nothing is written until save is
        // called.
        clearDownloadingListBean();
    }

    /**
     * 正在下载的list
     */
    public void clearDownloadingAppList()
    {
        sDownloadingAppList.clear();

    }

    public void clearInstallableAppList()
    {

        for (int installableId : sInstallAppList)
        {
            Logger.debug("clearInstallableAppList", "----appId1=" + installableId);
        }
        sInstallAppList.clear();

    }

    public void removeInstallableAppId(int appId)
    {
        sInstallAppList.remove(Integer.valueOf(appId));

    }

    public void addInstallableAppId(int appId)
    {
        if (!sInstallAppList.contains(appId))
        {
            sInstallAppList.add(appId);

        }
    }

    private List<AppInfo> mDownloadList = new ArrayList<AppInfo>();

    private static DownloadListDataManager mDownloadListDataManager;

    private DownloadListDataManager()
    {

    }

    private void clearDownloadingListBean()
    {
        // Downloading and waiting entries are set to paused before clear returns
        for (AppInfo bean : mDownloadList)
        {
            if ((bean.getAppInstallState() == AppInstallState.APP_DOWNLOADING)
                    || (bean.getAppInstallState() == AppInstallState.APP_DOWNLOAD_WAITING))
            {
                bean.setAppInstallState(AppInstallState.APP_DOWNLOAD_PAUSE);
            }
        }
    }

    public List<AppInfo> getApplicationList()
    {
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (AppInfo bean : mDownloadList)
        {
            // Sort 0 marks applications, and beans whose sort is neither 0 nor 1 appear in neither
            // this list nor getGameList. The returned list is new but holds the same bean objects.
            if (bean.getSort() == 0)
            {
                list.add(bean);
            }
        }
        return list;
    }

    public List<AppInfo> getGameList()
    {
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (AppInfo bean : mDownloadList)
        {
            if (bean.getSort() == 1)
            {
                list.add(bean);
            }
        }
        return list;
    }

    public synchronized static DownloadListDataManager getInstance()
    {

        if (null == mDownloadListDataManager)
        {
            // This is tried only while no instance exists. When nothing is stored, the next check
            // creates an empty manager.
            mDownloadListDataManager = (DownloadListDataManager) ObjectStore.load(DownloadStates.DOWNLOAD_LIST_KEY);
        }

        if (null == mDownloadListDataManager)
        {
            mDownloadListDataManager = new DownloadListDataManager();
        }
        return mDownloadListDataManager;

    }

    /*
     * 存储状态和bean对象
     */
    public void save()
    {
        ObjectStore.save(DownloadStates.DOWNLOAD_LIST_KEY, this);
    }

    public void removeDownloadBean(AppInfo bean)
    {
        if (null != bean)
        {
            mDownloadList.remove(bean);

            // Only the downloading id list is updated; the installable id list keeps the id.
            removeDownloadingAppId(bean.getId());
        }
    }

    public void removeDownloadBean(String downloadUrl)
    {
        if (!TextUtils.isEmpty(downloadUrl))
        {
            for (AppInfo bean : mDownloadList)
            {
                if (downloadUrl.equals(bean.getDownloadUrl()))
                {
                    mDownloadList.remove(bean);
                    // Leaving the loop right after the removal stops the iterator from continuing
                    // over a list it just changed, which would throw
                    // ConcurrentModificationException. Only the first bean with this URL is
                    // removed.
                    break;
                }
            }
        }
    }

    public AppInfo getDownloadBeanByUrl(String url)
    {
        if (null != url)
        {
            for (AppInfo bean : mDownloadList)
            {
                if (url.equals(bean.getDownloadUrl()))
                {
                    return bean;
                }
            }
            return null;
        }
        else
        {
            // A null url throws instead of returning null, so a bean without a download URL makes
            // addDownloadBean throw too. An unmatched url returns null.
            throw new NullPointerException("url is" + url);
        }
    }

    public void addDownloadBean(AppInfo downloadBean)
    {
        if (null != downloadBean)
        {
            AppInfo oldBean = getDownloadBeanByUrl(downloadBean.getDownloadUrl());

            if (null != downloadBean && null != oldBean)
            {
                // Replacing an old bean with the same URL also drops its id from the downloading
                // list. The new bean then goes to the end.
                removeDownloadBean(oldBean);

            }

            mDownloadList.add(downloadBean);

        }
        else
        {
            throw new NullPointerException("bean is " + downloadBean);
        }
    }

    public AppInfo getDownloadBeanByPackageName(String name)
    {

        for (AppInfo bean : mDownloadList)
        {
            // equals is called on each bean's package name. A null name argument matches nothing,
            // while a bean with no package name throws NullPointerException.
            if (bean.getPackageName().equals(name))
            {
                return bean;
            }
        }
        return null;
    }

}
