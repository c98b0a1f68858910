/*
 * Read-only goods record filled by parsing, with every field, including price, width and height,
 * kept as text, so a layout that sizes by width and height must parse them itself.
 */
package com.evnevia.xindong.entity;

/**
 * A goods item of the style tab.
 */
public class Taobao {

    private String id;
    private String title;
    private String url;
    /**
     * Returned exactly as stored; no splitting into separate URLs is done here.
     */
    private String pic_urls;
    private String coupon_price;
    private String shop_type;
    private String clors;
    private String width;
    private String height;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getPic_urls() {
        return pic_urls;
    }

    public String getCoupon_price() {
        return coupon_price;
    }

    public String getShop_type() {
        return shop_type;
    }

    public String getClors() {
        return clors;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }
}
