/*
 * Wraps a service reply: status code, typed payload, optional error and extra info. The error
 * getters return null when no error object is present instead of failing.
 */
package com.pritalia.datas.bean;

public class OrchestratorResponse<T> {
    private int status;
    private T response;
    private OrchestratorError error;
    private Object info;

    public int getStatus() {
        return status;
    }

    public T getResponse() {
        return response;
    }

    public OrchestratorError getError() {
        return error;
    }

    public String getErrorMessage() {
        return (error != null) ? error.getMessage() : null;
    }

    public Object getErrorDetails() {
        return (error != null) ? error.getDetails() : null;
    }

    public Object getInfo() {
        return info;
    }
}
