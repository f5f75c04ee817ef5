/*
 * Describes a filter category with its type code and grouped element ids, ordered by code then
 * name and compared by id.
 */
package com.pritalia.datas.bean;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * Filter category; items holds the ids of the elements (stores...) it groups, and code the news
 * type for news categories.
 */
public class Category extends WSBean implements Comparable<Category> {
    protected int code;
    protected List<String> items;

    public Category() {
        super();
    }

    /**
     * Id-less entry, used for the "All" filter.
     */
    public Category(String name) {
        super();
        // code stays 0 and items null for this entry.
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public List<String> getItems() {
        return items;
    }

    /**
     * News categories order by their type code; store categories, which share one code, then by
     * name.
     */
    @Override
    public int compareTo(@NonNull Category other) {
        if (code != other.code) {
            return code < other.code ? -1 : 1;
        }
        if (name == null || other.name == null) {
            // A missing name sorts first; two missing names compare as 0.
            return name == null ? (other.name == null ? 0 : -1) : 1;
        }
        // Ignores id and case, so unequal categories with the same code and name compare as 0;
        // codes 1 and 2 give -1 whatever the names.
        return name.compareToIgnoreCase(other.name);
    }

    /**
     * The same category arrives as separate objects in each item, so equality is by id; id-less
     * entries ("All") compare by name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Category that = (Category) o;
        // Once either side has an id, both need the same one; an id-less entry never equals one
        // with an id.
        if (id != null || that.id != null) {
            return id != null && id.equals(that.id);
        }
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        if (id != null) {
            // Keeps equal categories on equal hashes: the id's when set, otherwise the name's.
            return id.hashCode();
        }
        return name != null ? name.hashCode() : 0;
    }
}
