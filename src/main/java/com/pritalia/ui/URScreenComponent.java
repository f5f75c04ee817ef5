package com.pritalia.ui;

/**
 * A screen (activity or fragment) that names its layout.
 */
public interface URScreenComponent {

    int getMainLayoutId();
}
