/*
 * Builds each API request with its command code (2001 to 2009) and its extra fields, all using
 * DianJinPlatform.sContext. Each method then hands the request to ResponseParser.parse with the
 * response class to produce and returns that result. Every method except the init one also sets
 * protocol version 2 and passes the request and result through RequestHelper.handleRequest before
 * returning. Callers such as AppStatusRequest call these methods from a background task.
 */
package com.jaldalin.other;

import com.jaldalin.DianJinPlatform;

public class RequestFactory {
	/**
	 * Only init skips setVersion and RequestHelper.handleRequest; its parsed result is returned
	 * directly.
	 */
	public static BaseResponse createInitRequest(){
		InitRequest request = new InitRequest(DianJinPlatform.sContext);
		request.setCommand((short)2001);
		
		return ResponseParser.parse(request, InitResponse.class);
	}
	
	/**
	 * Sends the list type, the start offset and the page size; the reply is parsed as an
	 * AppListResponse.
	 */
	public static BaseResponse createAppListRequest(int listType, int start, int pageSize){
		AppListRequest request = new AppListRequest(DianJinPlatform.sContext);
		request.setCommand((short)2002);
		request.setVersion((byte) 2);
		request.setListType(listType);
		request.setStart(start);
		request.setLength(pageSize);
		
		return RequestHelper.handleRequest(request, 
				ResponseParser.parse(request, AppListResponse.class));
	}
	
	/**
	 * Command 2003, carrying only the app id; the reply body is parsed as a DefaultResponse.
	 */
	public static BaseResponse createListRequest(int appId){
		ListRequest request = new ListRequest(DianJinPlatform.sContext);
		request.setCommand((short)2003);
		request.setVersion((byte) 2);
		request.setId(appId);
		
		return RequestHelper.handleRequest(request, 
				ResponseParser.parse(request, DefaultResponse.class));
	}
	
	/**
	 * Command 2004, carrying the app id; AppStatusRequest uses this after a package change.
	 */
	public static BaseResponse createUpdateRequest(int appId){
		UpdateRequest request = new UpdateRequest(DianJinPlatform.sContext);
		request.setCommand((short)2004);
		request.setVersion((byte) 2);
		request.setId(appId);
		
		return RequestHelper.handleRequest(request, 
				ResponseParser.parse(request, DefaultResponse.class));
	}
	
	/**
	 * Command 2008, carrying the app id; the reply is parsed as a ClickResponse.
	 */
	public static BaseResponse createClickRequest(int appId){
		ClickRequest request = new ClickRequest(DianJinPlatform.sContext);
		request.setCommand((short)2008);
		request.setVersion((byte) 2);
		request.setId(appId);
		
		return RequestHelper.handleRequest(request, 
				ResponseParser.parse(request, ClickResponse.class));
	}
	
	/**
	 * Command 2009, carrying no id or paging fields.
	 */
	public static BaseResponse createDownloadRequest(){
		DownloadRequest request = new DownloadRequest(DianJinPlatform.sContext);
		request.setCommand((short)2009);
		request.setVersion((byte) 2);
		
		return RequestHelper.handleRequest(request, 
				ResponseParser.parse(request, DefaultResponse.class));
	}
	
}
