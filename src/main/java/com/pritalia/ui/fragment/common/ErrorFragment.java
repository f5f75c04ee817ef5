/*
 * Shows the error layout with a retry button. Retry hides the error view through the hosting
 * URActivity, then detaches and reattaches that activity's current fragment in one transaction.
 */
package com.pritalia.ui.fragment.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritalia.R;
import com.pritalia.ui.activity.common.URActivity;

/**
 * Overlay laid over the current screen when its data could not be loaded. It takes every touch
 * meant for the screen below; "retry" removes it and rebuilds that screen.
 */
public class ErrorFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error, container, false);

        view.findViewById(R.id.error_retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        return view;
    }

    private void retry() {
        // Does nothing when the host is not a URActivity, including when the fragment is detached
        // and getActivity returns null.
        if (!(getActivity() instanceof URActivity)) {
            return;
        }
        URActivity activity = (URActivity) getActivity();
        activity.hideErrorView();

        // Detaching and attaching the screen makes it build its view and load its data again.
        URFragment current = activity.getCurrentFragment();
        if (current != null) {
            // commitAllowingStateLoss lets the retry go through even after the activity has saved
            // its state; the change is then not kept if the activity is restored.
            activity.getSupportFragmentManager().beginTransaction()
                    .detach(current)
                    .attach(current)
                    .commitAllowingStateLoss();
        }
    }
}
