/*
 * Web service task with no result value: it builds a download request in the background and
 * reports only the response code.
 */
package com.jaldalin.other;

import com.jaldalin.webservice.WebServiceListener;

/**
 * 依据具体的情况如果某些WebServiceRequest或者WebServiceTask不需要返回对象类型的情况，使用这个类型
 */
public class VoidWebServiceRequest extends WebServiceTask<Void>
{
    public VoidWebServiceRequest(WebServiceListener<Void> listener)
    {
        super(listener);
    }

    @Override
    protected void onResult(int responseCode, BaseResponse baseResponse)
    {
        // The result argument is always null.
        getListener().onResponse(responseCode, null);
    }

    @Override
    public Object doInBackground(Object... params)
    {

        return RequestFactory.createDownloadRequest();
    }

}
