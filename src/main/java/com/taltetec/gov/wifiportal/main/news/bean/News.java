/*
 * Serializable holder for one news item: id, title, source, release time, comment and praise
 * counts as strings, image address and HTML content. Being Serializable lets it travel in a
 * Bundle. The nested NewsList only stores a list of items, for a reply that carries them under
 * newsList.
 */
package com.taltetec.gov.wifiportal.main.news.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Desc:新闻资讯实体类（Bundle 传递，故 Serializable）；content 为 HTML
 */
public class News implements Serializable {

    /**
     * A fixed serial version keeps the serialized form stable across builds; it must change if the
     * fields change incompatibly.
     */
    private static final long serialVersionUID = 4607217406815683711L;
    private String id;
    private String title;
    private String source;
    private String releaseTime;
    /**
     * Both counts are strings as received, so any arithmetic needs parsing first; as text, "10"
     * sorts before "9".
     */
    private String commentNum;
    private String praiseNum;
    private String imgUrl;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Wrapper for a JSON payload whose list sits under the key "newsList".
     */
    public static class NewsList {
        private List<News> newsList;

        public List<News> getNewsList() {
            return newsList;
        }

        public void setNewsList(List<News> newsList) {
            this.newsList = newsList;
        }
    }
}
