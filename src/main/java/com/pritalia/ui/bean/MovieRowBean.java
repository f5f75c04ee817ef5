/*
 * Holds one list row. The row type is not stored; it follows from which constructor ran.
 */
package com.pritalia.ui.bean;

import com.pritalia.datas.bean.Movie;

/**
 * One row of the movie list: either a section header with its title, or a movie.
 */
public class MovieRowBean {

    private Movie mMovie;
    private String mTitle;

    public MovieRowBean(Movie movie) {
        mMovie = movie;
    }

    public MovieRowBean(String headerTitle) {
        mTitle = headerTitle;
    }

    /**
     * A row built with a null movie also counts as a header, and its title is null.
     */
    public boolean isHeader() {
        return mMovie == null;
    }

    public Movie getMovie() {
        return mMovie;
    }

    public String getTitle() {
        return mTitle;
    }
}
