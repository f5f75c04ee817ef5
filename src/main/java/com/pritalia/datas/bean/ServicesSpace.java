package com.pritalia.datas.bean;

/**
 * Answer of the services space call (DataManager.getServicesSpace). No screen reads its content
 * yet, so it maps no field.
 */
public class ServicesSpace {
}
