/*
 * Gson mapping of the offered languages and the default one. toJson writes the object back using
 * the same keys, "languages" and "defaultLanguage".
 */
package com.pritalia.datas.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LanguageConf {

  @SerializedName("languages")
  private ArrayList<String> mLanguages;

  @SerializedName("defaultLanguage")
  private String mDefaultLanguage;

  public ArrayList<String> getLanguages() {
    return mLanguages;
  }

  public String getDefaultLanguage() {
    return mDefaultLanguage;
  }

  public String toJson() {
    return new Gson().toJson(this);
  }
}
