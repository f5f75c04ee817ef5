/*
 * Read-only holder of one titled block of opening hours, with its detail lines kept as plain
 * strings in the order sent.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Opening hours under a title (e.g. one block per season), one line per detail.
 */
public class Schedule implements Serializable {
    private String title;
    private List<String> scheduleDetails;

    public String getTitle() {
        return title;
    }

    public List<String> getScheduleDetails() {
        return scheduleDetails;
    }
}
