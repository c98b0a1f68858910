/*
 * Holds one item's detail as strings, with plain getters and setters for each field. Two members
 * derive values: getContent prefers contentVido over content, and getWanzhengHtml builds an iframe
 * snippet from url_video. Counts, times and status are all kept as strings, so any parsing is left
 * to callers. Unlike News, no getter here supplies a default for a blank field.
 */
package com.evnevia.xindong.entity;

import me.dalrovex.tools.util.StringUtil;

public class Detail {
    private String id;
    private String title_long;
    private String title_sort;
    private String cover;
    private String url_sorce;
    private String address_original;
    private String author;

    private String content;
    private String desc;
    private String url_content;
    private String read;
    /**
     * createtime, updatetime and ptime are stored as given; no format is checked here.
     */
    private String createtime;
    private String updatetime;
    private String status;
    private String cover_video;
    private String url_video;
    private String ptime;
    /**
     * The three counts are returned as stored, so they may be null.
     */
    private String zanCount;
    private String readCount;
    private String comCount;
    private String contentVido;

    public  String getId() {
        return id;
    }

    public  void setId(String id) {
        this.id = id;
    }

    public  String getTitle_long() {
        return title_long;
    }

    public  void setTitle_long(String title_long) {
        this.title_long = title_long;
    }

    public  String getTitle_sort() {
        return title_sort;
    }

    public  void setTitle_sort(String title_sort) {
        this.title_sort = title_sort;
    }

    public  String getCover() {
        return cover;
    }

    public  void setCover(String cover) {
        this.cover = cover;
    }

    public  String getUrl_sorce() {
        return url_sorce;
    }

    public  void setUrl_sorce(String url_sorce) {
        this.url_sorce = url_sorce;
    }

    public  String getAddress_original() {
        return address_original;
    }

    public  void setAddress_original(String address_original) {
        this.address_original = address_original;
    }

    public  String getAuthor() {
        return author;
    }

    public  void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns contentVido when StringUtil.isBlank says it is not blank, else content, which may
     * itself be null. For example, with contentVido "<p>v</p>" and content "<p>t</p>" the result
     * is "<p>v</p>".
     */
    public String getContent() {
        if(!StringUtil.isBlank(contentVido)){
            return contentVido;
        }
        return content;
    }

    /**
     * While contentVido is not blank, a value set here is not what getContent returns.
     */
    public  void setContent(String content) {
        this.content = content;
    }

    public  String getDesc() {
        return desc;
    }

    public  void setDesc(String desc) {
        this.desc = desc;
    }

    public  String getUrl_content() {
        return url_content;
    }

    public  void setUrl_content(String url_content) {
        this.url_content = url_content;
    }

    public  String getRead() {
        return read;
    }

    public  void setRead(String read) {
        this.read = read;
    }

    public  String getCreatetime() {
        return createtime;
    }

    public  void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public  String getUpdatetime() {
        return updatetime;
    }

    public  void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public  String getStatus() {
        return status;
    }

    public  void setStatus(String status) {
        this.status = status;
    }

    public  String getCover_video() {
        return cover_video;
    }

    public  void setCover_video(String cover_video) {
        this.cover_video = cover_video;
    }

    /**
     * This raw value is what getWanzhengHtml appends after its fixed embed path.
     */
    public  String getUrl_video() {
        return url_video;
    }

    public  void setUrl_video(String url_video) {
        this.url_video = url_video;
    }

    public  String getPtime() {
        return ptime;
    }

    public  void setPtime(String ptime) {
        this.ptime = ptime;
    }

    public  String getZanCount() {
        return zanCount;
    }

    public  void setZanCount(String zanCount) {
        this.zanCount = zanCount;
    }

    public  String getReadCount() {
        return readCount;
    }

    public  void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public  String getComCount() {
        return comCount;
    }

    public  void setComCount(String comCount) {
        this.comCount = comCount;
    }

    public  String getContentVido() {
        return contentVido;
    }

    /**
     * A non-blank value here hides content from getContent.
     */
    public  void setContentVido(String contentVido) {
        this.contentVido = contentVido;
    }

    /**
     * Returns an iframe 510 wide and 498 high, with fullscreen allowed, whose src is a fixed
     * player embed path followed by url_video. String concatenation turns a null url_video into
     * the text null inside that source.
     */
    public String getWanzhengHtml(){
        StringBuffer  sb = new StringBuffer();
        sb.append("<iframe height=498 width=510 src=\"http://player.youku.com/embed/"+url_video+"\" frameborder=0 allowfullscreen></iframe>");
        return sb.toString();
    }
}
