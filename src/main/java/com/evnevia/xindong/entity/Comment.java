/*
 * Plain holder of one comment as parsed text, with every field kept as a String. Some fields, such
 * as id, replay, repalyID and userid, have only setters, so they are filled but not read back
 * through this class.
 */
package com.evnevia.xindong.entity;

/**
 * A comment on an item; relevance holds the replies as JSON text, relevanceTotal their count.
 */
public class Comment {

    private String id;
    private String comment;
    /**
     * Set alongside repalyID and repalyName; of the three, only repalyName has a getter here.
     */
    private String replay;
    private String createdate;
    private String repalyID;
    private String repalyName;
    private String userid;
    private String user_nickname;
    private String user_pic_url;
    /**
     * A count kept as text; a caller must parse it before doing arithmetic.
     */
    private String relevanceTotal;
    /**
     * Raw JSON text that is not decoded here; a reader must parse it to get the reply objects.
     */
    private String relevance;

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setReplay(String replay) {
        this.replay = replay;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setRepalyID(String repalyID) {
        this.repalyID = repalyID;
    }

    public String getRepalyName() {
        return repalyName;
    }

    public void setRepalyName(String repalyName) {
        this.repalyName = repalyName;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_pic_url() {
        return user_pic_url;
    }

    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }

    public String getRelevanceTotal() {
        return relevanceTotal;
    }

    public void setRelevanceTotal(String relevanceTotal) {
        this.relevanceTotal = relevanceTotal;
    }

    public String getRelevance() {
        return relevance;
    }

    public void setRelevance(String relevance) {
        this.relevance = relevance;
    }
}
