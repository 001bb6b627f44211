/*
 * Envelope of every server answer: status, message code and text, and typed data.
 */
package com.dropbox.mfsdk.response;

/**
 * 服务器返回的外层结构
 */
public class BaseResponse<T> {
    public String status;
    public int messageCode;
    public String message;
    public T data;
}
