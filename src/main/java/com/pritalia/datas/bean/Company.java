/*
 * Gson mapping of a company's name and the numeric id of its center, read from "name" and
 * "centerID".
 */
package com.pritalia.datas.bean;

import com.google.gson.annotations.SerializedName;

public class Company {

	@SerializedName("name")
	private String name;

	@SerializedName("centerID")
	private int centerId;

	public String getName() {
		return name;
	}

	public int getCenterId() {
		return centerId;
	}
}
