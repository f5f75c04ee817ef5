/*
 * Maps one art walk work with its artist, media and walk number; sorting a list of works puts them
 * in walk order.
 */
package com.pritalia.datas.bean;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * A work of the art walk, placed on the map. order is its number along the walk.
 */
public class PieceOfArt extends WSVisioBean implements Comparable<PieceOfArt> {
    private String title;
    /**
     * Header image URL.
     */
    private String header;
    private String artistName;
    private String artistBirthplace;
    /**
     * Position along the walk; the only field compareTo reads.
     */
    private int order;
    private List<String> images;
    private String content;
    /**
     * Name of the positioning alert raised near the work.
     */
    private String alertName;
    /**
     * URL of the audio guide.
     */
    private String audio;

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getArtistBirthplace() {
        return artistBirthplace;
    }

    public int getOrder() {
        return order;
    }

    public List<String> getImages() {
        return images;
    }

    public String getContent() {
        return content;
    }

    public String getAlertName() {
        return alertName;
    }

    public String getAudio() {
        return audio;
    }

    /**
     * Along the walk, by number.
     */
    @Override
    public int compareTo(@NonNull PieceOfArt other) {
        // Compares without subtracting, so extreme values cannot overflow; e.g. 2 against 5 gives
        // -1, and equal numbers give 0, which a stable sort such as Collections.sort leaves in
        // their incoming order.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }
}
