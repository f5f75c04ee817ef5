/*
 * Three callbacks, one per outcome; an implementer must handle all three.
 */
package com.pritalia.datas.callback;

/**
 * Choice made on the login incitation overlay.
 */
public interface LoginIncitationCallback {
    void onRegister();

    void onLogin();

    void onCancel();
}
