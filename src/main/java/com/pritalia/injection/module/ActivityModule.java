package com.pritalia.injection.module;

import android.app.Activity;

import dagger.Module;

/**
 * Module of the activity component. It only holds the activity: every binding the activity
 * component hands out comes from the application component.
 */
@Module
public class ActivityModule {
    private final Activity mActivity;

    public ActivityModule(Activity activity) {
        mActivity = activity;
    }
}
