/*
 * Base bean holding the id, name and naming flags of a web service item, with equality and hashing
 * keyed on the id alone.
 */
package com.pritalia.datas.bean;

import java.io.Serializable;

/**
 * Identity shared by every content item of the web services. The field names are the JSON keys;
 * subclasses set them directly (see Operation).
 */
public class WSBean implements Serializable {
    protected String id;
    protected String name;
    protected boolean nameMatch;
    protected String genericName;

    public WSBean() {
    }

    public WSBean(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isNameMatch() {
        return nameMatch;
    }

    public String getGenericName() {
        return genericName;
    }

    /**
     * Same id and one kind within the other (a Restaurant is a Store): the screens look items up
     * with a bare new Store(id).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Without an id, two distinct objects never compare equal. The isInstance test runs both
        // ways, so a subclass instance and a superclass instance with the same id are equal
        // whichever side equals is called on.
        if (o == null || id == null || !(getClass().isInstance(o) || o.getClass().isInstance(this))) {
            return false;
        }
        return id.equals(((WSBean) o).id);
    }

    @Override
    public int hashCode() {
        // Id-less beans fall back to identity hashing, which agrees with equals only ever matching
        // them to themselves.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
