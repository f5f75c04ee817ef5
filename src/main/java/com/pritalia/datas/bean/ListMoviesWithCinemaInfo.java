/*
 * Read-only holder of the movies answer; every field keeps its null default when the answer omits
 * it, so each may be null.
 */
package com.pritalia.datas.bean;

import java.util.List;

/**
 * The movies response: the cinema (a store, may be null), its movies and the ids featured on the
 * home carousel.
 */
public class ListMoviesWithCinemaInfo {
    private Store cinemaInfos;
    private List<Movie> movies;
    private List<String> carrousel;

    public Store getCinemaInfos() {
        return cinemaInfos;
    }

    public List<Movie> getMovies() {
        return movies;
    }

    public List<String> getCarrousel() {
        return carrousel;
    }
}
