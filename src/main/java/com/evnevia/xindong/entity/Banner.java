package com.evnevia.xindong.entity;

import me.dalrovex.tools.common.AD;

/**
 * A carousel picture: it opens the item aid, or the page url when aid is blank.
 */
public class Banner implements AD {

    private String title;
    private String aid;
    private String url;
    /**
     * This is what the carousel loads, through getImageUrl.
     */
    private String img;

    public String getTitle() {
        return title;
    }

    public String getAid() {
        return aid;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getImageUrl() {
        return img;
    }
}
