/*
 * Web service task that builds a list request for the bean held by its install listener and
 * reports every result as 0.
 */
package com.jaldalin.other;

import com.jaldalin.broadcastreceiver.PackageChangedBroadcastReceiver;
import com.jaldalin.webservice.WebServiceListener;

public class PackageStatusRequest extends WebServiceTask<Integer>
{
    public PackageStatusRequest(WebServiceListener<Integer> listener)
    {
        super(listener);
    }

    @Override
    public Object doInBackground(Object... params)
    {
        // The listener field must hold a PackageChangedBroadcastReceiver.InstallCompleteListener,
        // otherwise this cast throws ClassCastException.
        return RequestFactory.createListRequest(((PackageChangedBroadcastReceiver.InstallCompleteListener) listener).downloadBean.getId());
    }

    @Override
    protected void onResult(int responseCode, BaseResponse baseResponse)
    {
        getListener().onResponse(responseCode, 0);
    }
}
