/*
 * Maps one movie of the cinema answer; most fields pass through as received, while getSchedules
 * turns the raw showtime strings into dates on every call, with a fresh list and a fresh formatter
 * each time.
 */
package com.pritalia.datas.bean;

import com.pritalia.helper.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A movie shown at the centre's cinema. Showtimes come as "yyyyMMdd'T'HHmmss" strings, like the
 * News and Offer dates, and are parsed on each read.
 */
public class Movie extends WSBean {
    private static final Logger LOGGER = Logger.getLogger(Movie.class);
    private static final String SCHEDULE_PATTERN = "yyyyMMdd'T'HHmmss";

    private String visual;
    private String version;
    /**
     * Running time in minutes.
     */
    private int duration;
    private String category;
    private String releaseYear;
    private String productionCountry;
    /**
     * Kept as the raw string; unlike the showtimes it is never parsed here.
     */
    private String releaseDate;
    private String directors;
    private String actors;
    private String content;
    private String video;
    private boolean isNew;
    private List<String> schedules;

    public String getVisual() {
        return visual;
    }

    public String getVersion() {
        return version;
    }

    public int getDuration() {
        return duration;
    }

    public String getCategory() {
        return category;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public String getProductionCountry() {
        return productionCountry;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getDirectors() {
        return directors;
    }

    public String getActors() {
        return actors;
    }

    public String getContent() {
        return content;
    }

    public String getVideo() {
        return video;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Showtimes in the order sent; an unparsable one is skipped. Never null, since callers loop
     * over it directly.
     */
    public List<Date> getSchedules() {
        // A new list on every call, so callers may change it without touching the movie.
        List<Date> dates = new ArrayList<>();
        if (schedules != null) {
            // A new format per call: SimpleDateFormat is not thread-safe and must not be a Gson field
            SimpleDateFormat format = new SimpleDateFormat(SCHEDULE_PATTERN, Locale.getDefault());
            for (String schedule : schedules) {
                if (schedule == null) {
                    // A null entry is skipped without a log line.
                    continue;
                }
                try {
                    dates.add(format.parse(schedule));
                } catch (ParseException e) {
                    // Logged and skipped, e.g. "soon" gives no date, and the remaining showtimes
                    // are still parsed.
                    LOGGER.w("Unreadable showtime " + schedule + " for movie " + id);
                }
            }
        }
        return dates;
    }
}
