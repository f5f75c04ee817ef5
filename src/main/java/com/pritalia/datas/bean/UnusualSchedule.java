/*
 * Read-only holder of one exceptional date: its title, the hours text, and the closing flag, false
 * when the answer omits it.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * An exceptional date of the centre: special hours, or a closing when closing is set.
 */
public class UnusualSchedule implements Serializable {
    private String title;
    private String schedule;
    private boolean closing;

    public String getTitle() {
        return title;
    }

    public String getSchedule() {
        return schedule;
    }

    public boolean isClosing() {
        return closing;
    }
}
