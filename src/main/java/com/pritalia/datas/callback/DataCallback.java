/*
 * One-method listener, typed by the result it receives.
 */
package com.pritalia.datas.callback;

/**
 * Receives the result of a data load on the main thread; null means the load failed.
 */
public interface DataCallback<T> {
    void dataLoaded(T data);
}
