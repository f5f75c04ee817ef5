/*
 * Fills one movie row from a MovieRowBean: a poster with a default fallback, an optional version
 * badge, today's upcoming session times, a title, and a description made of directors and
 * category. The badge and session views are set to VISIBLE or GONE on every bind, so a reused row
 * never keeps the previous movie's visibility.
 */
package com.pritalia.ui.component;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pritalia.R;
import com.pritalia.datas.bean.Movie;
import com.pritalia.ui.bean.MovieRowBean;
import com.pritalia.ui.common.genericlistadapter.generic.GenericListElementView;
import com.pritalia.ui.utils.DateUtils;
import com.pritalia.ui.utils.ImageUtils;
import com.pritalia.ui.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovieItemView extends FrameLayout implements GenericListElementView<MovieRowBean> {

    @BindView(R.id.movie_img)
    ImageView movieImg;

    @BindView(R.id.movie_language)
    TextView movieLanguage;

    @BindView(R.id.movie_background)
    LinearLayout movieBackground;

    @BindView(R.id.titleTextView)
    HtmlTextView title;

    @BindView(R.id.descriptionTextView)
    TextView description;

    @BindView(R.id.nextTextView)
    TextView nextSession;

    @BindView(R.id.scheduleTextView)
    TextView schedule;

    /**
     * Per-view formatter for 24-hour session times in the default locale and time zone; it is used
     * only from bind.
     */
    private SimpleDateFormat dateFormat  = new SimpleDateFormat("HH:mm");

    public MovieItemView(Context ctx) {
        super(ctx);

        View itemView = inflate(ctx, R.layout.film_item, this);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bind(MovieRowBean bean, int position, int selectedPosition) {

        Movie movie = bean.getMovie();

        if(StringUtils.isNotEmpty(movie.getVisual())) {
            // The default drawable is passed to the loader as well, and is set directly when the
            // movie has no visual.
            ImageUtils.loadImageIntoView(getContext(), movieImg, movie.getVisual(), R.drawable.film_image_default);
        } else {
            movieImg.setImageResource(R.drawable.film_image_default);
        }

        if(StringUtils.isNotEmpty(movie.getVersion())) {
            movieLanguage.setText(movie.getVersion());
            movieBackground.setVisibility(VISIBLE);
            movieLanguage.setVisibility(VISIBLE);
        } else {
            movieBackground.setVisibility(GONE);
            movieLanguage.setVisibility(GONE);
        }

        // Keeps only schedules for which DateUtils reports both today and future. With now at
        // 12:00 and sessions today at 10:00, 14:30 and 20:00, only 14:30 and 20:00 remain.
        List<Date> nextSessions = new ArrayList<>();
        List<String> nextSessionsString = new ArrayList<>();
        for(Date date: movie.getSchedules()){
            if(DateUtils.isToday(date.getTime()) && DateUtils.isDateInTheFuture(date)) {
                nextSessions.add(date);
                nextSessionsString.add(dateFormat.format(date));
            }
        }
        if(!nextSessions.isEmpty()){
            nextSession.setVisibility(VISIBLE);
            schedule.setVisibility(VISIBLE);
            // The countdown uses the first kept date in the order getSchedules returns it, which
            // is the soonest only if that list is sorted.
            nextSession.setText(getContext().getString(R.string.movies_next_screening_with_param,DateUtils.getTimeInTheFuture(getContext(), nextSessions.get(0))));
            // The formatted times are joined with " | " into one line.
            schedule.setText(StringUtils.join(" | ", nextSessionsString));
        } else {
            nextSession.setVisibility(GONE);
            schedule.setVisibility(GONE);
        }

        title.setText(movie.getName());

        String category = "";
        if(StringUtils.isNotEmpty(movie.getCategory())) {
            category = movie.getCategory();
        }

        String directors = "";
        if(StringUtils.isNotEmpty(movie.getDirectors())) {
            directors = movie.getDirectors();
        }

        // Directors come first and the category goes on the next line; when both are empty the
        // text is just the line break.
        description.setText(directors + "\n" + category);

    }
}
