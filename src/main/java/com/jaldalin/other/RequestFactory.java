package com.jaldalin.other;

import com.jaldalin.DianJinPlatform;

/**
 * Each method sets the protocol command number and, except for init, protocol version 2, then
 * sends the request and parses it into the given response type.
 */
public class RequestFactory {
	/**
	 * Command 2001 is parsed directly and does not go through RequestHelper.handleRequest.
	 */
	public static BaseResponse createInitRequest(){
		InitRequest tmpRequest = new InitRequest(DianJinPlatform.sContext);
		tmpRequest.setCommand((short)2001);
		
		return ResponseParser.parse(tmpRequest, InitResponse.class);
	}
	
	public static BaseResponse createAppListRequest(int listType, int start, int pageSize){
		AppListRequest tmpRequest = new AppListRequest(DianJinPlatform.sContext);
		tmpRequest.setCommand((short)2002);
		tmpRequest.setVersion((byte) 2);
		tmpRequest.setListType(listType);
		tmpRequest.setStart(start);
		tmpRequest.setLength(pageSize);
		
		return RequestHelper.handleRequest(tmpRequest, 
				ResponseParser.parse(tmpRequest, AppListResponse.class));
	}
	
	public static BaseResponse createListRequest(int appId){
		ListRequest tmpRequest = new ListRequest(DianJinPlatform.sContext);
		// Command 2003 has no typed response; DefaultResponse is used.
		tmpRequest.setCommand((short)2003);
		tmpRequest.setVersion((byte) 2);
		tmpRequest.setId(appId);
		
		return RequestHelper.handleRequest(tmpRequest, 
				ResponseParser.parse(tmpRequest, DefaultResponse.class));
	}
	
	public static BaseResponse createUpdateRequest(int appId){
		UpdateRequest tmpRequest = new UpdateRequest(DianJinPlatform.sContext);
		tmpRequest.setCommand((short)2004);
		tmpRequest.setVersion((byte) 2);
		tmpRequest.setId(appId);
		
		return RequestHelper.handleRequest(tmpRequest, 
				ResponseParser.parse(tmpRequest, DefaultResponse.class));
	}
	
	/**
	 * Click reports use command 2008; update uses 2004 and download uses 2009.
	 */
	public static BaseResponse createClickRequest(int appId){
		ClickRequest tmpRequest = new ClickRequest(DianJinPlatform.sContext);
		tmpRequest.setCommand((short)2008);
		tmpRequest.setVersion((byte) 2);
		tmpRequest.setId(appId);
		
		return RequestHelper.handleRequest(tmpRequest, 
				ResponseParser.parse(tmpRequest, ClickResponse.class));
	}
	
	public static BaseResponse createDownloadRequest(){
		DownloadRequest tmpRequest = new DownloadRequest(DianJinPlatform.sContext);
		tmpRequest.setCommand((short)2009);
		tmpRequest.setVersion((byte) 2);
		
		return RequestHelper.handleRequest(tmpRequest, 
				ResponseParser.parse(tmpRequest, DefaultResponse.class));
	}
	
}
