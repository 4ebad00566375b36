package com.jaldalin.webservice;

/**
 * Callback for a web service reply; requestId tells apart replies to concurrent requests.
 */
public abstract class WebServiceListener<T> {
    public abstract void onResponse(int requestId, T data);
}
