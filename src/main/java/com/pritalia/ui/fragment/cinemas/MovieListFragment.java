/*
 * Shows one cinema's movie list with a footer for directions and calling. afterSetContentView sets
 * up the RecyclerView and starts the first load with getListMoviesWithCinemaInfos(false); a
 * swipe-to-refresh asks again with true. Both results go to movieListLoaded, which flattens the
 * data into one adapter list and calls showCinema to set up the footer from the cinema info. The
 * first load's subscription is kept in mLoadSubscription so onDestroyView can cancel it.
 */
package com.pritalia.ui.fragment.cinemas;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.Const;
import com.pritalia.R;
import com.pritalia.analytics.Analytics;
import com.pritalia.datas.Centre;
import com.pritalia.datas.bean.Category;
import com.pritalia.datas.bean.ListMoviesWithCinemaInfo;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.adapter.MovieAdapter;
import com.pritalia.ui.bean.MovieRowBean;
import com.pritalia.ui.component.OptionFooterView;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class MovieListFragment extends URContainerFragment {


    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.optionfooter)
    OptionFooterView footer;

    /**
     * Created in onCreateView and handed to the RecyclerView in afterSetContentView, so it must
     * exist before that method runs.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    private MovieAdapter mAdapter;
    /**
     * Section headers and movie rows from the latest load; rebuilt from scratch on every load.
     */
    private List<MovieRowBean> movieRows;
    /**
     * Cinema info from the latest load; read by showCinema and by the footer's click callbacks.
     */
    private Store cinema;
    /**
     * Only the first load is tracked here; the refresh subscriptions are not stored.
     */
    private Subscription mLoadSubscription;

    @Override
    public int getMainLayoutId() {
        return R.layout.fragment_film_list;
    }

    @Override
    protected String getAnalyticsActivityName() {
        return "Movie list";
    }

    @Override
    public String getTitle(Context ctx) {
        return getString(R.string.menu_movies);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(getMainLayoutId(), container, false);

        // The layout manager is built before binding and before super.onCreateView so it is ready
        // for the RecyclerView setup in afterSetContentView.
        mLayoutManager = new LinearLayoutManager(getActivity());

        ButterKnife.bind(this, v);

        super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the pending first load stops its callbacks from touching views bound to a
        // layout that is being destroyed.
        if (mLoadSubscription != null) {
            mLoadSubscription.unsubscribe();
            mLoadSubscription = null;
        }
        super.onDestroyView();
    }


    @Override
    protected void afterSetContentView() {
        Analytics.getInstance(getContext()).screenView("cinema/all", "cinema");
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter is created once here and refilled on each load by movieListLoaded.
        mAdapter = new MovieAdapter((ContainerActivity) getActivity());
        refreshLayout.setColorSchemeResources(Const.REFRESH_LAYOUT_COLORS);


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The refresh passes true where the first load passes false; both paths share
                // movieListLoaded and the same error handling, which stops the spinner and shows
                // the error view.
                mDataManager.getListMoviesWithCinemaInfos(true).subscribe(new Subscriber<ListMoviesWithCinemaInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        removeLoader();
                        refreshLayout.setRefreshing(false);
                        showErrorView();
                    }

                    @Override
                    public void onNext(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                        movieListLoaded(listMoviesWithCinemaInfo);
                    }
                });
            }
        });
        // The loader shown here is removed on both outcomes, by movieListLoaded on success or by
        // onError on failure.
        showLoader();
        mLoadSubscription = mDataManager.getListMoviesWithCinemaInfos(false).subscribe(new Subscriber<ListMoviesWithCinemaInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                removeLoader();
                refreshLayout.setRefreshing(false);
                showErrorView();
            }

            @Override
            public void onNext(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
                movieListLoaded(listMoviesWithCinemaInfo);
            }
        });

    }


    /**
     * Builds one flat adapter list: the cinema first, then a "releases" header with the movies
     * whose isNew() is true, then a "still shown" header with the rest. For example, A (new), B
     * (old) and C (new) give [cinema, releases header, A, C, still-shown header, B]. A section
     * with no movies gets no header. The adapter is set again after each call so the new data
     * shows.
     */
    public void movieListLoaded(ListMoviesWithCinemaInfo listMoviesWithCinemaInfo) {
        removeLoader();
        refreshLayout.setRefreshing(false);

        final List<Object> data = new ArrayList<>();

        // The cinema is stored in the field before showCinema runs, because showCinema reads the
        // field.
        cinema = listMoviesWithCinemaInfo.getCinemaInfos();
        data.add(cinema);

        showCinema();

        List<MovieRowBean> thisWeekMovies = new ArrayList<>();
        List<MovieRowBean> oldMovies = new ArrayList<>();

        // A null or empty movie list leaves both sections empty, so the list holds only the cinema
        // entry.
        if (Utils.isNotEmptyList(listMoviesWithCinemaInfo.getMovies())) {
            for (Movie m : listMoviesWithCinemaInfo.getMovies()) {

                if (m.isNew()) {
                    thisWeekMovies.add(new MovieRowBean(m));
                } else {
                    oldMovies.add(new MovieRowBean(m));
                }
            }
        }
        movieRows = new ArrayList<>();
        if (!thisWeekMovies.isEmpty()) {
            MovieRowBean thisWeekMoviesHeader = new MovieRowBean(getString(R.string.movies_releases));
            movieRows.add(thisWeekMoviesHeader);
            movieRows.addAll(thisWeekMovies);
        }
        if (!oldMovies.isEmpty()) {
            MovieRowBean oldMoviesHeader = new MovieRowBean(getString(R.string.movies_still_shown));
            movieRows.add(oldMoviesHeader);
            movieRows.addAll(oldMovies);
        }

        data.addAll(movieRows);
        mAdapter.setData(data);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Sets up the footer buttons from the current cinema. The footer is hidden when there is no
     * cinema or when the cinema has no locations. Otherwise the directions button points at the
     * first location. The phone button is added on its own, based on the number and the device.
     */
    private void showCinema() {

        if (cinema == null) {
            footer.setVisibility(View.GONE);
        } else {
            if (cinema.getLocations() != null && !cinema.getLocations().isEmpty()) {
                footer.showDirectionsButton();
                footer.setDirectionClickInfos(cinema.getLocations().get(0), null, new Runnable() {
                    @Override
                    public void run() {
                        Analytics.getInstance(getContext()).mapGeoLocation("cinema", "");
                    }
                });
            } else {
                footer.setVisibility(View.GONE);
            }

            // fall back to the centre's phone number when the cinema has none
            String phoneToCall = cinema.getPhone();
            if (Utils.isStringEmpty(phoneToCall)) phoneToCall = Centre.getInstance().getInfos().getPhone();

            // A final copy is needed because the click Runnable below captures it.
            final String finalPhoneToCall = phoneToCall;

            boolean phoneDisplayed = false;
            // The phone button appears only when the device can place calls and a number was
            // found, either the cinema's own or the centre's.
            if (Utils.deviceCanTelephone(getActivity())) {
                if (StringUtils.isNotEmpty(finalPhoneToCall)) {
                    footer.showPhoneButton();
                    phoneDisplayed = true;
                }
            }

            if (phoneDisplayed) {
                final String storeName = cinema.getName();
                // The first category's name is used, or an empty string when the cinema has no
                // categories.
                final String categoryName = Utils.isNotEmptyList(cinema.getCategories()) ? cinema.getCategories().get(0).getName() : "";
                footer.setPhoneClickInfos(finalPhoneToCall, new Runnable() {
                    @Override
                    public void run() {
                        // The logged event carries the cinema name as both "Name" and "Brand",
                        // plus its first category.
                        Bundle params = new Bundle();
                        params.putString("Name", storeName);
                        params.putString("Category", categoryName);
                        params.putString("Brand", storeName);

                        Utils.logEvent(footer.getContext(), "Call Cinema", params);
                        Analytics.getInstance(getContext()).callUsage("cinema", "");
                    }
                });
            }

        }

    }


}
