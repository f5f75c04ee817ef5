/*
 * Keeps one shared holder for the centre's Config, CenterInfo, Links and Homepage. Values arrive
 * only through the setters, and each getter returns null until its setter has run.
 */
package com.pritalia.datas;

import com.pritalia.datas.bean.CenterInfo;
import com.pritalia.datas.bean.Homepage;
import com.pritalia.datas.bean.Links;

public class Centre {

    private static Centre sInstance;

    private Config mConfig;
    private CenterInfo mInfos;
    private Links mLinks;
    private Homepage mHomepage;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static Centre getInstance() {
        if (sInstance == null) {
            sInstance = new Centre();
        }
        return sInstance;
    }

    public void setConfig(Config config) {
        mConfig = config;
    }

    public void setInfos(CenterInfo infos) {
        mInfos = infos;
    }

    public void setLinks(Links links) {
        mLinks = links;
    }

    public void setHomepage(Homepage homepage) {
        mHomepage = homepage;
    }

    public Config getConfig() {
        return mConfig;
    }

    public CenterInfo getInfos() {
        return mInfos;
    }

    public Links getLinks() {
        return mLinks;
    }

    public Homepage getHomepage() {
        return mHomepage;
    }

}
