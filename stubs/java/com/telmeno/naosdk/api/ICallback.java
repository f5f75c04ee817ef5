/*
 * Stand-in for the NAO indoor positioning core (a native, device-backed SDK no registry serves):
 * the answer of a UI prompt it shows through an IUIHelper.
 */
package com.telmeno.naosdk.api;

public interface ICallback {

    void onSuccess(String result);

    void onFailure(String result);
}
