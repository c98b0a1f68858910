/*
 * One star record as the server delivers it, with every field a String, and Serializable for
 * passing between screens. isFollowed reads status, and setStatus lets a caller change what
 * isFollowed reports without a new fetch.
 */
package com.evnevia.xindong.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A star as the server sends it; status "1" means the asking member follows the star.
 */
public class Star implements Serializable {

    private String id;
    private String name;
    private String img;
    private String backImage;
    private String hot;
    private String fansCount;
    private String status;
    private String desc;

    /**
     * Returns count empty stars, as News.getRandoms does for items.
     */
    public static List<Star> getRandoms(int count) {
        // Each entry is a new Star with all fields null; a count of zero or less gives an empty
        // list.
        List<Star> list = new ArrayList<Star>();
        for (int i = 0; i < count; i++) {
            list.add(new Star());
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBackImage() {
        return backImage;
    }

    public String getHot() {
        return hot;
    }

    public String getFansCount() {
        return fansCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isFollowed() {
        // The literal comes first, so a null status gives false instead of throwing; "0" or any
        // other text is also false.
        return "1".equals(status);
    }

    public String getDesc() {
        return desc;
    }
}
