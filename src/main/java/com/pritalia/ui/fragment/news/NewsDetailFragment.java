/*
 * Shows one news item whose id comes from the fragment arguments. After the layout is set it binds
 * the views, asks the data manager for that item, and when the item arrives it either plays its
 * video in the WebView or loads its still image, then fills the title and text and sends two
 * analytics events. The request's subscription is kept in a field so onDestroyView can cancel it
 * before the base class tears down the view.
 */
package com.pritalia.ui.fragment.news;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.News;
import com.pritalia.datas.bean.NewsType;
import com.pritalia.helper.Logger;
import com.pritalia.helper.Utils;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;
import com.pritalia.webservice.WebserviceUrlBuilder;

import rx.Subscriber;
import rx.Subscription;

public class NewsDetailFragment extends URContainerFragment {

    private final static Logger logger = Logger.getLogger(NewsDetailFragment.class);

    @Override public int getMainLayoutId() { return R.layout.fragment_news_detail; }
    @Override public String getTitle(Context ctx) { return getString(R.string.menu_timeline); }

    @BindView(R.id.visual_news) ImageView visual;
    @BindView(R.id.video_news) WebView video;
    @BindView(R.id.title_news) TextView title;
    @BindView(R.id.content_news) TextView content;

    /**
     * Set only when a request is started in afterSetContentView; unsubscribed and reset to null in
     * onDestroyView.
     */
    private Subscription newsSubscription;

    @Override
    protected String getAnalyticsActivityName() { return "News details"; }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView keeps onNext and onError from reaching views that
        // are being released; the null check covers the case where no id was passed and nothing
        // was requested.
        if (newsSubscription != null) {
            newsSubscription.unsubscribe();
            newsSubscription = null;
        }
        super.onDestroyView();
    }


    @Override
    protected void afterSetContentView() {
        View view = getMainLayout();
        ButterKnife.bind(this, view);

        // Without a NEWS_ID_KEY argument nothing is loaded: no loader, no request and no error
        // view, so the layout stays empty.
        if (getArguments() != null && getArguments().containsKey("NEWS_ID_KEY")) {

            String newsId = getArguments().getString("NEWS_ID_KEY");

            // Both onError and onNext call removeLoader, so the loader shown here is cleared on
            // either outcome.
            showLoader();
            newsSubscription = mDataManager.getNewsById(newsId)
                    .subscribe(new Subscriber<News>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            logger.e("Retrofit error : " + e);
                            showErrorView();
                            removeLoader();
                        }

                        @Override
                        public void onNext(News news) {
                            logger.d("Retrofit NewsList response : 200");

                            removeLoader();

                            // A non-empty video path takes priority over the image. The path is
                            // turned into a full media URL, a plain WebViewClient keeps page loads
                            // inside the WebView, and JavaScript is enabled so the embedded player
                            // can run.
                            if (StringUtils.isNotEmpty(news.getVideo())) {
                                video.setVisibility(View.VISIBLE);
                                visual.setVisibility(View.GONE);
                                String url = WebserviceUrlBuilder.getInstance(getContext()).getMediaUrl(news.getVideo());
                                video.setWebViewClient(new WebViewClient());
                                video.setWebChromeClient(new WebChromeClient());
                                video.getSettings().setJavaScriptEnabled(true);
                                video.loadUrl(url);
                            }
                            else {
                                video.setVisibility(View.GONE);
                                visual.setVisibility(View.VISIBLE);
                                ImageUtils.loadImageIntoView(getContext(), visual, news.getVisual(), R.drawable.blank);
                            }
                            title.setText(news.getName());
                            content.setText(news.getContent());

                            //Analytics
                            Bundle extras = getAnalyticsActivityExtra();
                            // The base class's analytics extras get the item name added before the
                            // event is logged under "News details".
                            extras.putString("Name", news.getName());
                            Utils.logEvent(getActivity(), getAnalyticsActivityName(), extras);

                            //Google Analytics Screen view
                            Bundle gaParams = new Bundle();
                            gaParams.putString("shopId", news.getStoreId());
                            gaParams.putString("retailerName", news.getStoreRetailerName());
                            // Negative category codes are mapped through NewsType to their
                            // analytics label, while zero or positive codes use the category's
                            // generic name; this line assumes the item has a category.
                            String categoryName = news.getCategory().getCode() < 0?NewsType.getByCode(news.getCategory().getCode()).toStringGA():news.getCategory().getGenericName();
                            String newsName = news.getName();
                            // The screen path has the form timeline/details/<category>/<news
                            // name>, reported under the "timeline" group.
                            Analytics.getInstance(getContext()).screenView("timeline/details/" + categoryName + "/" + newsName, "timeline", gaParams);
                        }
                    });
        }
    }
}
