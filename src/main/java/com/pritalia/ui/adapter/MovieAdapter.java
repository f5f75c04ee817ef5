/*
 * Shows a cinema's movie list in a RecyclerView. setData takes one list: index 0 holds the cinema
 * Store or null, and each later index holds a MovieRowBean. The view type is chosen by position
 * and then by isHeader. onBindViewHolder picks the binder from the holder's class. Movie holders
 * remember their row, so that a click opens MovieDetailFragment through the activity. The
 * fragment's arguments hold that row's movie and the cinema taken from index 0.
 */
package com.pritalia.ui.adapter;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritalia.R;
import com.pritalia.datas.bean.Store;
import com.pritalia.helper.Utils;
import com.pritalia.ui.activity.ContainerActivity;
import com.pritalia.ui.bean.MovieRowBean;
import com.pritalia.ui.component.MovieItemView;
import com.pritalia.ui.fragment.cinemas.MovieDetailFragment;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Movie list of the cinema: the cinema item at position 0 (nothing shown when the cinema is
 * unknown), then MovieRowBean rows, each a section header or a movie. A movie opens its detail
 * page together with the cinema.
 */
public class MovieAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types; position 0 always gets TYPE_CINEMA.
     */
    private static final int TYPE_CINEMA = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_MOVIE = 2;

    private ContainerActivity mActivity;
    /**
     * Element 0 is a Store or null; every later element must be a MovieRowBean, or the casts below
     * fail.
     */
    private List<Object> mData = new ArrayList<>();

    public MovieAdapter(ContainerActivity activity) {
        mActivity = activity;
    }

    /**
     * @param data the cinema Store (or null) first, then the MovieRowBean rows
     */
    public void setData(List<Object> data) {
        // A null list becomes empty, so the adapter then shows no rows at all, not even the cinema
        // row.
        mData = data != null ? data : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the cinema row whatever it holds, so callers must keep index 0 for the
        // cinema even when there is none.
        if (position == 0) {
            return TYPE_CINEMA;
        }
        // isHeader is true when the row has no movie, so such a row is drawn as a section title.
        return ((MovieRowBean) mData.get(position)).isHeader() ? TYPE_HEADER : TYPE_MOVIE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_CINEMA:
                return new CinemaViewHolder(inflater.inflate(R.layout.cell_movie_cinema, parent, false));
            case TYPE_HEADER:
                return new HeaderViewHolder(inflater.inflate(R.layout.cell_movie_header, parent, false));
            default:
                // Movie rows are built in code rather than inflated, so their layout params are
                // set here to fill the width.
                MovieItemView itemView = new MovieItemView(parent.getContext());
                itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new MovieViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class matches the view type chosen in getItemViewType, so each cast gets
        // the element kind that position holds.
        if (holder instanceof CinemaViewHolder) {
            ((CinemaViewHolder) holder).bind((Store) mData.get(position));
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind((MovieRowBean) mData.get(position));
        } else {
            ((MovieViewHolder) holder).bind((MovieRowBean) mData.get(position), position);
        }
    }

    private Store getCinema() {
        // Null both for an empty list and when index 0 holds null, so the detail page may receive
        // no cinema.
        return mData.isEmpty() ? null : (Store) mData.get(0);
    }

    /**
     * Inner class so it can use the adapter's mActivity for image loading.
     */
    class CinemaViewHolder extends RecyclerView.ViewHolder {

        View mContent;
        ImageView mLogo;
        TextView mName;
        TextView mArea;
        TextView mSchedules;

        CinemaViewHolder(View itemView) {
            super(itemView);
            mContent = itemView.findViewById(R.id.movie_cinema_content);
            mLogo = (ImageView) itemView.findViewById(R.id.movie_cinema_logo);
            mName = (TextView) itemView.findViewById(R.id.movie_cinema_name);
            mArea = (TextView) itemView.findViewById(R.id.movie_cinema_area);
            mSchedules = (TextView) itemView.findViewById(R.id.movie_cinema_schedules);
        }

        void bind(Store cinema) {
            // The row keeps its position but collapses, so a missing cinema leaves no gap.
            if (cinema == null) {
                mContent.setVisibility(View.GONE);
                return;
            }
            mContent.setVisibility(View.VISIBLE);
            // An empty logo URL hides the image view instead of loading nothing into it.
            if (StringUtils.isNotEmpty(cinema.getLogo())) {
                mLogo.setVisibility(View.VISIBLE);
                ImageUtils.loadImageIntoView(mActivity, mLogo, cinema.getLogo());
            } else {
                mLogo.setVisibility(View.GONE);
            }
            mName.setText(cinema.getName());
            mArea.setText(cinema.getAreaLevel());
            if (Utils.isNotEmptyList(cinema.getSchedules())) {
                mSchedules.setVisibility(View.VISIBLE);
                // Each schedule goes on its own line, e.g. two entries give two lines of text.
                mSchedules.setText(StringUtils.join("\n", cinema.getSchedules()));
            } else {
                mSchedules.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static because it needs nothing from the adapter.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView mTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.movie_header_title);
        }

        void bind(MovieRowBean row) {
            mTitle.setText(row.getTitle());
        }
    }

    /**
     * Inner class so the click can use mActivity and getCinema.
     */
    class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private MovieRowBean mRow;

        MovieViewHolder(MovieItemView itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        void bind(MovieRowBean row, int position) {
            // Replaced on every bind, so a recycled holder always opens the row it is currently
            // showing.
            mRow = row;
            ((MovieItemView) itemView).bind(row, position, -1);
        }

        @Override
        public void onClick(View v) {
            MovieDetailFragment fragment = new MovieDetailFragment();
            Bundle bundle = new Bundle();
            // The movie comes from this row and the cinema from index 0, so every movie opens with
            // the same cinema.
            bundle.putSerializable("MOVIE_KEY", mRow.getMovie());
            bundle.putSerializable("CINEMA", getCinema());
            fragment.setArguments(bundle);
            mActivity.changeMainFragment(fragment, true, true);
        }
    }
}
