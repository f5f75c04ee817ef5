/*
 * Turns a list of movies, restaurants or stores into pager pages, each a single inflated ImageView
 * showing the item's visual or logo. instantiateItem builds the view, adds it to the container and
 * returns the view itself as the page key. isViewFromObject compares that key by identity, and
 * destroyItem removes it. Tapping a page opens a detail fragment in the hosting ContainerActivity
 * through one of the private launch methods, which skip navigation when the id is empty.
 */
package com.pritalia.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.datas.bean.Restaurant;
import com.pritalia.datas.bean.Store;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.fragment.common.URContainerFragment;
import com.pritalia.ui.fragment.stores.StoreDetailFragment;
import com.pritalia.ui.fragment.stores.StoreListFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.List;

public class GridPagerAdapter<T> extends PagerAdapter {
    /**
     * Held as ContainerActivity because the launch methods call its changeMainFragment; the
     * constructor casts, so passing any other Activity throws ClassCastException.
     */
    private ContainerActivity mactivity;

    /**
     * Kept by reference, not copied, so changes made by the caller appear once the pager is
     * notified; a null list is reported as zero pages.
     */
    private List<T> objects;

    public GridPagerAdapter(Activity activity, List<T> objects) {
        this.mactivity = (ContainerActivity) activity;
        this.objects = objects;
    }

    @Override
    public int getCount() {
        return objects != null ? objects.size() : 0;
    }

    @Override public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final T object = objects.get(position);

        LayoutInflater inflater = (LayoutInflater) mactivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the container's layout params apply while the view is added
        // explicitly below; an item of any other type keeps the bare inflated view with no image
        // or click handler.
        final ImageView img = (ImageView) inflater.inflate(R.layout.movie_poster_imageview, container, false);

        if (object instanceof Movie) {
            // Only movie posters get FIT_CENTER; restaurant and store logos keep the scale type
            // set in the layout.
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final Movie movie = (Movie) object;
            ImageUtils.loadImageIntoView(container.getContext(), img, movie.getVisual());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchMovieDetailFragment(movie.getId());
                }
            });
        } else if (object instanceof Restaurant) {
            final Restaurant restaurant = (Restaurant) object;
            ImageUtils.loadImageIntoView(container.getContext(), img, restaurant.getLogo());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchRestaurantDetailFrag(restaurant.getId());
                }
            });
        }
        else if (object instanceof Store) {
            final Store store = (Store) object;
            ImageUtils.loadImageIntoView(container.getContext(), img, store.getLogo());
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchStoreDetailFragment(store.getId());
                }
            });
        }

        container.addView(img);
        return img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object here is the view returned by instantiateItem, so it can be removed from the
        // container directly.
        if (object != null) container.removeView((View) object);
    }

    private void launchMovieDetailFragment(String filmId) {
        if (StringUtils.isNotEmpty(filmId)) {
            URContainerFragment detailFrag = new MovieDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("MOVIE_ID", filmId);
            detailFrag.setArguments(bundle);

            mactivity.changeMainFragment(detailFrag, true, true);
        }
    }

    private void launchRestaurantDetailFrag(String restaurantId) {
        if (StringUtils.isNotEmpty(restaurantId)) {
            // Restaurants reuse the store detail screen; the extra TARGET argument set to
            // "restaurants" is what separates them from the plain store launch below, which sets
            // only STORE_ID.
            URContainerFragment f = new StoreDetailFragment();
            Bundle args = new Bundle();
            args.putString("STORE_ID", restaurantId);
            args.putString(StoreListFragment.TARGET, "restaurants");
            f.setArguments(args);

            mactivity.changeMainFragment(f, true, true);
        }
    }

    private void launchStoreDetailFragment(String storeId) {

        if (StringUtils.isNotEmpty(storeId)) {
            URContainerFragment f = new StoreDetailFragment();
            Bundle args = new Bundle();
            args.putString("STORE_ID", storeId);
            f.setArguments(args);

            mactivity.changeMainFragment(f, true, true);
        }
    }
}
