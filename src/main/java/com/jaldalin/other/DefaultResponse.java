/*
 * Response type with no fields of its own beyond BaseResponse.
 */
package com.jaldalin.other;

public class DefaultResponse extends BaseResponse {}
