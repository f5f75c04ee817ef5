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
}
