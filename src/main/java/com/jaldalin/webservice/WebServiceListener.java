package com.jaldalin.webservice;

/**
 * Callback for a web service reply with its code: 0 on success.
 */
public abstract class WebServiceListener<T> {
    public abstract void onResponse(int code, T data);
}
