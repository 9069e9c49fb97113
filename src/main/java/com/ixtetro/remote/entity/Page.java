package com.ixtetro.remote.entity;

/**
 * A query for remotes of one brand: appliance type (1 TV, 2 air conditioner), brand, optional
 * keyword, language, and the page number (from 0; the library answers up to 30 remotes a page).
 */
public class Page {
    private int appliance_type;
    private long brand_id;
    private String keyword;
    private String lang;
    private int page;

    public int getAppliance_type() {
        return appliance_type;
    }

    public void setAppliance_type(int appliance_type) {
        this.appliance_type = appliance_type;
    }

    public long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }
}
