/*
 * Holds one news entry from the web service: category, texts, visuals, store details, flags and
 * three timestamps kept as raw strings. The date getters parse those strings on demand with one
 * shared formatter. Ordering is left entirely to the category.
 */
package com.pritalia.datas.bean;

import com.pritalia.ui.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class News extends WSBean implements Comparable<News> {
    protected Category category;
    protected String content;
    protected String sticker;
    protected String teaser;
    protected String visual;
    protected boolean hotNews;
    protected boolean current;
    protected boolean eventGeolocated;
    protected String storeId;
    protected String storeName;
    protected String storeRetailerName;
    protected String storeGenericName;
    protected String storeLogo;
    protected List<Category> storeCategories;
    /**
     * Kept as the raw service text; getPublicationDate converts it.
     */
    protected String publicationDate;
    protected String validityFrom;
    protected String validityTo;
    protected String video;
    protected String validity;
    /**
     * Expects eight date digits, a literal T, then six time digits, read in the device's default
     * locale. The three date getters below all use this one instance.
     */
    protected SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());

    public News() {
        super();
    }

    public News(String id) {
        super(id);
    }

    public Category getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getSticker() {
        return sticker;
    }

    public String getTeaser() {
        return teaser;
    }

    public String getVisual() {
        return visual;
    }

    public boolean isHotNews() {
        return hotNews;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isEventGeolocated() {
        return eventGeolocated;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreRetailerName() {
        return storeRetailerName;
    }

    public String getStoreGenericName() {
        return storeGenericName;
    }

    public String getStoreLogo() {
        return storeLogo;
    }

    public List<Category> getStoreCategories() {
        return storeCategories;
    }

    /**
     * Returns null when StringUtils.isNotEmpty rejects the string or when parsing fails. The
     * ParseException is printed and not rethrown, so callers must handle null.
     */
    public Date getPublicationDate() {
        if (StringUtils.isNotEmpty(publicationDate)) {
            try {
                return format.parse(publicationDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Follows the same parsing and null rules as getPublicationDate.
     */
    public Date getValidityFrom() {
        if (StringUtils.isNotEmpty(validityFrom)) {
            try {
                return format.parse(validityFrom);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Follows the same parsing and null rules as getPublicationDate.
     */
    public Date getValidityTo() {
        if (StringUtils.isNotEmpty(validityTo)) {
            try {
                return format.parse(validityTo);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getVideo() {
        return video;
    }

    public String getValidity() {
        return validity;
    }

    @Override
    public int compareTo(News another) {
        return category.compareTo(another.getCategory());
    }
}
