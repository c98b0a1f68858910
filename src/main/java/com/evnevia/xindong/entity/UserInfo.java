/*
 * Holds the uploader caption and the uploader details as undecoded JSON text. The nested Info
 * class carries an uploader's id, nickname, picture URL and creation date as separate String
 * fields.
 */
package com.evnevia.xindong.entity;

/**
 * The uploader block of a list item: a caption and, as JSON text, the uploader's details.
 */
public class UserInfo {

    private String text;
    private String info;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Static nested, so it can be built without an outer UserInfo; userid and createdate have
     * setters but no getters here.
     */
    public static class Info {
        private String userid;
        private String user_nickname;
        private String user_pic_url;
        private String createdate;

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

        public void setCreatedate(String createdate) {
            this.createdate = createdate;
        }
    }
}
