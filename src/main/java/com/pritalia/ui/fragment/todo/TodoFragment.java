/*
 * Offers three buttons, each of which opens a StoreDetailFragment for one fixed store id and name.
 * Each tap swaps that fragment into the host ContainerActivity.
 */
package com.pritalia.ui.fragment.todo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pritalia.R;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;

public class TodoFragment extends URContainerFragment {

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_todo;
    }

    @Override
    protected void afterSetContentView() {
        // Each handler builds a new fragment with an int "storeId" and a string "storeName"
        // argument. The host activity must be a ContainerActivity, or the cast throws a
        // ClassCastException.
        findViewById(R.id.todo_btn_aubade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                URContainerFragment fragment = new StoreDetailFragment();
                Bundle b = new Bundle();
                b.putInt("storeId", 3319);
                b.putString("storeName", "Aubade");
                // Arguments are attached before the fragment is handed over, so it can read them
                // once it is created.
                fragment.setArguments(b);
                ((ContainerActivity)getActivity()).changeMainFragment(fragment, true);
            }
        });

        findViewById(R.id.todo_btn_brice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                URContainerFragment fragment = new StoreDetailFragment();
                Bundle b = new Bundle();
                b.putInt("storeId", 3138);
                b.putString("storeName", "BRICE");
                fragment.setArguments(b);
                ((ContainerActivity)getActivity()).changeMainFragment(fragment, true);
            }
        });
        findViewById(R.id.todo_btn_pandora).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                URContainerFragment fragment = new StoreDetailFragment();
                Bundle b = new Bundle();
                b.putInt("storeId", 105507);
                b.putString("storeName", "PANDORA");
                fragment.setArguments(b);
                ((ContainerActivity)getActivity()).changeMainFragment(fragment, true);
            }
        });
    }

    @Override
    public String getTitle(Context context) {
        // A fixed literal, so the title is not translated.
        return "TODO";
    }
}
