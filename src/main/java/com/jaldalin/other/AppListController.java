/*
 * Drives one paged, pull-to-refresh app list for a single list type. It builds an XListView over
 * an OfferAppAdapter whose rows are DownloadQueueManager's queue for that type, and answers the
 * view's refresh and load-more callbacks. Both callbacks wait one second, then ask
 * AppListDataHandler either for the next page, starting at the current row count, or for a reload
 * from index 0. Each reply ends the view's loading state, stores the server's total as the queue
 * limit and turns load-more on or off by comparing loaded and total counts. Expanding a row queues
 * a message that scrolls the list so the expanded row fits on screen.
 */
package com.jaldalin.other;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.jaldalin.appdownload.DownloadReceiver;
import com.jaldalin.ui.widget.xlist.XListView;
import com.jaldalin.webservice.WebServiceListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AppListController implements XListView.XListViewListener
{
    /**
     * Number of apps asked for per request, both for page loads and for the reload from index 0.
     */
    private final int pageSize = 10;
    private XListView listView;
    private int listType;
    private Context context;
    /**
     * Bound to the thread that builds the controller; runs the delayed refresh and load-more work
     * back on that thread.
     */
    private final Handler handler = new Handler();
    private int orientation;
    
    /**
     * Created in init after the list view; handles the scroll request sent when a row expands.
     */
    private Handler scrollHandler;
    
    /**
     * init runs here, so the list view, download receiver and scroll handler are all set up before
     * the constructor returns.
     */
    public AppListController(Context context, int listType, int orientation)
    {
        this.context = context;
        this.orientation = orientation;
        this.listType = listType;
        init();
    }
    
    public void refreshAdapter()
    {
        if (null != listView && null != listView.getAdapter())
        {
            getAdapter().notifyDataSetChanged();
        }
    }
    
    public void loadMore()
    {
        // A page request already in flight is not sent a second time.
        if (listView.isLoading())
        {
            return;
        }
        OfferAppAdapter adapter = getAdapter();
        int currentCount = adapter.getCount();
        
        // When DownloadQueueManager reports room, or the list is empty, the next page starts at
        // the row count: 20 rows ask for items 20 to 29. Otherwise no request is sent. Load-more
        // is switched off if the rows match the limit, else only the loading indicators are
        // closed.
        if (DownloadQueueManager.isQueueNotFull(listType) || currentCount == 0)
        {
            requestPage(listType, currentCount);
        }
        else
        {
            if (currentCount == DownloadQueueManager.getLimit(listType))
            {
                listView.setPullLoadEnable(false);
            }
            else
            {
                finishLoading();
            }
            adapter.notifyDataSetChanged();
        }
    }
    
    public XListView getListView()
    {
        return listView;
    }
    
    @Override
    public void onRefresh()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            	OfferAppAdapter adapter = getAdapter();
                int currentCount = adapter.getCount();
                // Reloads from index 0 via refreshAppList; currentCount only decides the failure
                // UI.
                requestRefresh(currentCount);
            }
        }, 1000);
    }
    
    @Override
    public void onLoadMore()
    {
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                loadMore();
            }
        }, 1000);
    }
    
    /**
     * 注册广播接收器，以支持下载状态更新。
     */
    public void registerDownloadReceiver()
    {
        DownloadReceiver.getInstance().registerView(listView, null, "OfferActivity");
    }
    
    protected void init()
    {
        listView = createListView();
        registerDownloadReceiver();
        createScrollHandler();
    }
    
    private OfferAppAdapter getAdapter()
    {
        // ListView wraps its adapter in a HeaderViewListAdapter when headers or footers are added,
        // so the OfferAppAdapter is unwrapped first; any other adapter type fails the cast.
        return (listView.getAdapter() instanceof HeaderViewListAdapter) ? (OfferAppAdapter) ((HeaderViewListAdapter)
            listView.getAdapter()).getWrappedAdapter()
            : (OfferAppAdapter) listView.getAdapter();
    }
    
    private void requestPage(int listType, final int startIndex)
    {
        // Only a load from index 0 locks pull-to-refresh and sets the view's loading state to 2,
        // so a first load cannot overlap a refresh; both are restored in the reply.
        if (startIndex == 0)
        {
            listView.setPullRefreshEnable(false);
            listView.setListViewIsLoading(2);
        }
        
        AppListDataHandler.loadAppList(startIndex, pageSize, listType, new WebServiceListener<AppListResponse>()
        {
            public void onResponse(int errorCode, AppListResponse response)
            {
                finishLoading();
                if(errorCode == 0){
                	 if (startIndex == 0)
                     {
                         listView.setPullRefreshEnable(true);
                         updateRefreshTime();
                     }
                     Logger.info("OfferActivity", "refreshListOnResponseSucceeded currentAppListCount=" + startIndex + "---response.getAppList().size()=" + response.getApps().size());
                     // The loaded count is start plus page size, so start 10 with 10 apps gives
                     // 20.
                     onDataLoaded(response.getCount(), startIndex + response.getApps().size());
                }else {
                	if (startIndex == 0) {
						listView.setPullRefreshEnable(true);
						listView.setListViewIsLoading(0);
					}
                	Toast.makeText(context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
				}
               
            }
        });
    }
    
    private void requestRefresh(final int currentCount)
    {
        AppListDataHandler.refreshAppList(pageSize, listType, new WebServiceListener<AppListResponse>()
        {
            @Override
            public void onResponse(int errorCode, AppListResponse response)
            {
                finishLoading();
                if(errorCode == 0){
                	onDataLoaded(response.getCount(), response.getApps().size());
                }else {
                	// On failure, only an empty list has its loading state set back to 0; a list
                	// with rows keeps showing them.
                	if (currentCount == 0) {
						listView.setListViewIsLoading(0);
					}
                	Toast.makeText(context, "网络可能有问题,请检查网络", Toast.LENGTH_SHORT).show();
				}
                
            }
        });
    }
    
    private void finishLoading()
    {
        // Both load-more and refresh indicators are closed, because one reply handler serves
        // either gesture.
        listView.onLoad();
        listView.onRefreshComplete();
        updateRefreshTime();
    }
    
    /** 请求数据完成，应该作的操作 **/
    private void onDataLoaded(int totalDataNum, int loadedAppListCount)
    {
        // The server total becomes the limit that loadMore later checks against the row count.
        DownloadQueueManager.setLimit(listType, totalDataNum);
        OfferAppAdapter adapter = getAdapter();
        listView.setTotalItemCount(totalDataNum);
        listView.setCurrentItemCount(loadedAppListCount);
        Logger.info("OfferActivity", "refreshListOnResponseSucceeded --loadedAppListCount=" + loadedAppListCount + "----totalDataNum=" + totalDataNum);
        // Load-more stays on only while rows remain: 20 loaded of 25 keeps it enabled, 25 of 25
        // turns it off.
        if (loadedAppListCount == totalDataNum)
        {
            listView.setPullLoadEnable(false);
        }
        else
        {
            listView.setPullLoadEnable(true);
        }
        adapter.notifyDataSetChanged();
    }
    
    /** 更新刷新时间 */
    private void updateRefreshTime()
    {
        Date date = new Date();
        // The label characters are not pattern letters, so SimpleDateFormat copies them as they
        // are and appends a 24-hour time such as 14:05:09.
        SimpleDateFormat format = new SimpleDateFormat("上次刷新：HH:mm:ss");
        String time = format.format(date);
        listView.setRefreshTime(time);
    }
    
    private XListView createListView()
    {
        XListView listView = new XListView(context);
        final OfferAppAdapter adapter = createAdapter(listType);
        
        listView.setAdapter(adapter);
        
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(AppListController.this);
        adapter.setOnExpandListener(new OfferAppAdapter.OnExpandListener()
        {
            @Override
            public void onExpand(int position)
            {
                // Toggling first and then refreshing and scrolling brings a newly expanded row
                // fully into view.
                adapter.toggleExpanded(position);
                refreshAdapterAndScroll(adapter);
            }
        });
        return listView;
    }
    
    private void refreshAdapterAndScroll(OfferAppAdapter adapter)
    {
        adapter.notifyDataSetChanged();
        // The message is queued rather than handled at once, so the scroll check runs after this
        // callback returns and after notifyDataSetChanged has been issued.
        scrollHandler.sendEmptyMessage(1);
    }
    
    private OfferAppAdapter createAdapter(int listType)
    {
        return new OfferAppAdapter(context, DownloadQueueManager.getQueue(listType), orientation);
    }
    
    private void createScrollHandler()
    {
    	scrollHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
            	View expandedView = getAdapter().getExpandedView();
                if (expandedView != null)
                {
                	int expandedViewLoc[] = new int[2];
                    expandedView.getLocationOnScreen(expandedViewLoc);
                    // Overflow is how far the row's bottom lies below the screen: a row at 700 px
                    // that is 300 px tall, on a 900 px screen, gives 100, so the list scrolls by
                    // 100 px. Zero or less means it already fits and nothing moves.
                    int overflow = expandedViewLoc[1]
                    		+ expandedView.getHeight()
                            - DeviceUtils.getScreenSize(context)[1];
                    if (overflow > 0)
                    {
                        // smoothScrollBy exists from API level 8 on; older systems jump at once
                        // with scrollBy.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                        {
                            listView.smoothScrollBy(overflow, 500);
                        }
                        else
                        {
                            listView.scrollBy(0, overflow);
                        }
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

}
