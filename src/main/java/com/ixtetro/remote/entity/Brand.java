/*
 * A plain holder for one brand record. Each setter stores its value unchanged and each getter
 * returns it, with no checks, so unset strings stay null and an unset id stays 0.
 */
package com.ixtetro.remote.entity;

/**
 * An appliance brand of the IR code library, with its name in each language.
 */
public class Brand {
    /**
     * The id is a long, so every id in the long range fits without narrowing.
     */
    private long id;
    /**
     * Each language name is set on its own; any of them may be null when the source gives no name
     * for that language.
     */
    private String brand_cn;
    private String brand_en;
    private String brand_tw;
    private String pinyin;
    private String remarks;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBrand_cn() {
        return brand_cn;
    }

    public void setBrand_cn(String brand_cn) {
        this.brand_cn = brand_cn;
    }

    public String getBrand_en() {
        return brand_en;
    }

    public void setBrand_en(String brand_en) {
        this.brand_en = brand_en;
    }

    public String getBrand_tw() {
        return brand_tw;
    }

    public void setBrand_tw(String brand_tw) {
        this.brand_tw = brand_tw;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
