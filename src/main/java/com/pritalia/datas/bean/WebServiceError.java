/*
 * Read-only holder for a failed call's status code, message and two untyped detail fields, filled
 * by deserialization as it has no setters.
 */
package com.pritalia.datas.bean;

/**
 * Error body of a web service call, as logged by ServiceProxy.
 */
public class WebServiceError {
    private int status;
    private String message;
    private Object info;
    private Object error;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Object getInfo() {
        return info;
    }

    public Object getError() {
        return error;
    }
}
