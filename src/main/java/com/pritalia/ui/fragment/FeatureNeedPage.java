/*
 * Shows one FeatureNeed as a pager page: newInstance stores it in the fragment arguments, and
 * onCreateView reads it back to fill the image, title and text views. Because the value lives in
 * the arguments rather than a field, the framework can rebuild the page with the same content
 * after it recreates the fragment. The view binding made in onCreateView is released in
 * onDestroyView.
 */
package com.pritalia.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.FeatureNeed;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * One page of FeatureNeedsActivity: the illustration, title and text of one need.
 */
public class FeatureNeedPage extends Fragment {

    private static final String ARG_FEATURE_NEED = "feature_need";

    @BindView(R.id.page_feature_need_image_view)
    ImageView mImageView;
    @BindView(R.id.page_feature_need_title_text_view)
    TextView mTitleTextView;
    @BindView(R.id.page_feature_need_content_text_view)
    TextView mContentTextView;

    private Unbinder mUnbinder;

    /**
     * Pages must be made here rather than with the constructor: a page built otherwise has no
     * arguments, and onCreateView then fails when it reads them.
     */
    public static FeatureNeedPage newInstance(FeatureNeed featureNeed) {
        FeatureNeedPage page = new FeatureNeedPage();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FEATURE_NEED, featureNeed);
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_feature_need, container, false);
        mUnbinder = ButterKnife.bind(this, view);

        FeatureNeed featureNeed = (FeatureNeed) getArguments().getSerializable(ARG_FEATURE_NEED);
        mImageView.setImageResource(featureNeed.getImage());
        mTitleTextView.setText(featureNeed.getTitle());
        mContentTextView.setText(featureNeed.getContent());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references once the view is gone; the next onCreateView binds them
        // again.
        mUnbinder.unbind();
    }
}
