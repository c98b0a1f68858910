/*
 * Holds one list item's fields as strings. Several getters substitute defaults when a field is
 * empty: clors falls back to a grey colour string, both titles fall back to a fixed Chinese
 * placeholder, and readCount and zanCount fall back to "0". getRandoms builds a list of empty
 * instances, so their getters return exactly those defaults. toString prints the raw fields rather
 * than the getter results.
 */
package com.evnevia.xindong.entity;

import java.util.ArrayList;
import java.util.List;

import me.dalrovex.tools.util.StringUtil;

public class News {

    private String id;
    private String title_long;
    private String title_sort;
    private String cover;
    private String desc;
    private String createtime;
    private String readCount;
    private String zanCount;
    private String img;
    /**
     * width and height are strings; the class never parses them.
     */
    private String width;
    private String clors;
    private String userInfo;
    private String num;
    private String comCount;
    private String type;
    /**
     * Returns count new, empty News objects. A count of 0 or less gives an empty list because the
     * loop never runs.
     */
    public static List<News> getRandoms(int count){
        List<News> list = new ArrayList<News>();
        for (int i = 0; i < count; i++) {
            list.add(new News());
        }
        return list;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getComCount() {
        return comCount;
    }

    public void setComCount(String comCount) {
        this.comCount = comCount;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * height is declared after its accessors, which Java allows.
     */
    private String height;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Null or empty gives "#b5b5b5"; unlike the counts, this check uses equals rather than
     * StringUtil.isBlank.
     */
    public String getClors() {
        if(clors==null||clors.equals("")){
            return "#b5b5b5";
        }
        return clors;
    }

    public void setClors(String clors) {
        this.clors = clors;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null or empty gives the same fixed placeholder text that getTitle_sort uses.
     */
    public String getTitle_long() {
        if(title_long==null||title_long.equals("")){
            return "这里应该有一个标题";
        }
        return title_long;
    }

    public void setTitle_long(String title_long) {
        this.title_long = title_long;
    }

    public String getTitle_sort() {
        if(title_sort==null||title_sort.equals("")){
            return "这里应该有一个标题";
        }
        return title_sort;
    }

    public void setTitle_sort(String title_sort) {
        this.title_sort = title_sort;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * A value that StringUtil.isBlank reports as blank gives "0"; for example, a null readCount
     * returns "0".
     */
    public String getReadCount() {
        if(StringUtil.isBlank(readCount)){
            return "0";
        }
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getZanCount() {
        if(StringUtil.isBlank(zanCount)){
            return "0";
        }
        return zanCount;
    }

    public void setZanCount(String zanCount) {
        this.zanCount = zanCount;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * num, comCount and type are left out, and null fields print as null instead of the getter
     * defaults.
     */
    @Override
    public String toString() {
        return "News [id=" + id + ", title_long=" + title_long + ", title_sort=" + title_sort + ", cover=" + cover
                + ", desc=" + desc + ", createtime=" + createtime + ", readCount=" + readCount + ", zanCount="
                + zanCount + ", img=" + img + ", width=" + width + ", height=" + height + ", clors=" + clors
                + ", userInfo=" + userInfo + "]";
    }
}
