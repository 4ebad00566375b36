package com.jaldalin.other;

/**
 * The host's settings for an AdWebView, handed on to the AdDialog its links open; the SDK reads
 * none of them yet.
 */
public class AdConfig
{
}
