package com.pritalia.datas.bean;

import android.content.Context;

import com.pritalia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MenuItem {

    private String name;
    private String genericName;
    private String url;
    private String image;
    private String parentId;
    private String target;
    private boolean needConnection;

    /**
     * Reads the label from nameId and builds the URL from the app_scheme string plus the target
     * query, so getTarget reads the same target back.
     */
    public MenuItem(Context context, String target, int nameId, boolean needConnection) {
        this.target = target;
        name = context.getResources().getString(nameId);
        url = context.getResources().getString(R.string.app_scheme) + "://menu?target=" + target;
        this.needConnection = needConnection;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Falls back to name when no generic name was set.
     */
    public String getGenericName() {
        return (genericName != null) ? genericName : name;
    }

    public void setGenericName(String genericName) {
        this.genericName = genericName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTarget() {
        if (target == null) {
            Pattern pattern = Pattern.compile("^.*target=([^&]*)&?.*$");
            Matcher matcher = pattern.matcher(url);
            if (matcher.matches()) {
                target = matcher.group(1);
            }

        }
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public boolean isNeedConnection() {
        return needConnection;
    }

    public void setNeedConnection(boolean needConnection) {
        this.needConnection = needConnection;
    }

    public String getDetails() {
        String details = "";
        String[] params = url.split("=");
        if (params.length >= 3) {
            details = params[2];
        }
        return details;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MenuItem menuItem = (MenuItem) o;

        return target.equals(menuItem.target);
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }
}
