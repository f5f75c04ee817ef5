/*
 * Lists loyalty services fetched from mDataManager in a RecyclerView and offers two ways into
 * LoyaltyActivity: creating a new card or linking an existing one. afterSetContentView binds the
 * views, installs the adapter and starts the fetch. The adapter's loading flag is raised before
 * the request and lowered on either outcome. Each resume sends an already connected user on to
 * ContainerActivity.
 */
package com.pritalia.ui.fragment.loyalty;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.bean.LoyaltyService;
import com.pritalia.helper.Logger;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.activity.LoyaltyActivity;
import com.pritalia.ui.adapter.DiscoverLoyaltyAdapter;
import com.pritalia.ui.fragment.common.URContainerFragment;

import java.util.List;

import rx.Subscriber;

public class DiscoverLoyaltyFragment extends URContainerFragment {
    private static final Logger LOGGER = Logger.getLogger(DiscoverLoyaltyFragment.class);

    /**
     * Filled by ButterKnife.bind in afterSetContentView, so it is null until then.
     */
    @BindView(R.id.fragment_discover_loyalty_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Created once per view setup; getServices relies on it already being attached to the
     * RecyclerView.
     */
    private DiscoverLoyaltyAdapter mAdapter;

    @Override
    protected void afterSetContentView() {
        // Binding, adapter setup, the service fetch and the analytics screen view all happen only
        // when the fragment already has a view.
        if (getView() != null) {
            ButterKnife.bind(this, getView());

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

            mAdapter = new DiscoverLoyaltyAdapter();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(mAdapter);
            getServices();
            Analytics.getInstance(getContext()).screenView("loyalty_presentation", "loyalty presentation");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Checked on every resume, so a user who connected through LoyaltyActivity is sent to
        // ContainerActivity on returning here.
        if (ContainerActivity.isUserConnected()) {
            Intent intent = new Intent(getActivity(), ContainerActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_discover_loyalty;
    }

    @Override
    public String getTitle(Context ctx) {
        return ctx.getString(R.string.discover_page_title);
    }

    /**
     * Raises the loading flag and refreshes before subscribing, so the adapter shows its loading
     * state while the request runs.
     */
    private void getServices() {
        mAdapter.setIsLoading(true);
        mAdapter.notifyDataSetChanged();

        mDataManager.getLoyaltyServices()
                .subscribe(new Subscriber<List<LoyaltyService>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LOGGER.e("getLoyaltyServices", e);
                        // On failure only the loading flag is cleared; the list keeps whatever it
                        // held before.
                        mAdapter.setIsLoading(false);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(List<LoyaltyService> loyaltyServices) {
                        mAdapter.setIsLoading(false);
                        // Adds the received services to the adapter after the loading flag is
                        // cleared.
                        mAdapter.addAll(loyaltyServices);
                    }
                });
    }

    @OnClick(R.id.fragment_discover_loyalty_get_my_card_text_view)
    public void createNewCard() {
        Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
        // The two buttons differ only in prehomeReason ("prehomeRegister" here, "prehomeScan"
        // below) and request code; ORIGIN is "fromDiscover" for both.
        intent.putExtra("prehomeReason", "prehomeRegister");
        intent.putExtra("ORIGIN", "fromDiscover");

        // Started from the activity with request code 256, so the result goes to the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 256);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }

    @OnClick(R.id.fragment_discover_loyalty_link_my_card_text_view)
    public void linkExistingCard() {
        Intent intent = new Intent(getActivity(), LoyaltyActivity.class);
        intent.putExtra("prehomeReason", "prehomeScan");
        intent.putExtra("ORIGIN", "fromDiscover");

        // Request code 512 lets the activity tell a linking result apart from a card creation
        // result.
        getActivity().startActivityForResult(intent, 512);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.hold);
    }
}
