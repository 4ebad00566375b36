/*
 * Holds the list type, start offset and page size for one page request.
 */
package com.jaldalin.other;

import com.jaldalin.webservice.WebServiceListener;

/**
 * Asks for one page of a list type (2002).
 */
public class AppListTask extends WebServiceTask<AppListResponse> {
	private int listType, start, pageSize;

	public AppListTask(int listType, int start, int pageSize, WebServiceListener<AppListResponse> listener) {
		super(listener);
		this.listType = listType;
		this.start = start;
		this.pageSize = pageSize;
	}

	@Override
	public Object doInBackground(Object... params) {
		// The background step builds the request from the three stored values and returns it as
		// its result.
		return RequestFactory.createAppListRequest(listType, start, pageSize);
	}
}
