/*
 * Plain holder for one comment on a news item: id, commenter name and icon address, praise count,
 * release time and text, all as strings. The nested NewsCommentList wraps a list of comments for a
 * reply that carries them under newsComments. Unlike News, it is not Serializable, so it cannot go
 * into a Bundle as a Serializable.
 */
package com.taltetec.gov.wifiportal.main.news.bean;

import java.util.List;

/**
 * Desc:新闻评论实体类
 */
public class NewsComment {

    private String id;
    private String commentatorName;
    private String commentatorIcon;
    /**
     * The praise count is kept as text; parse it before counting or comparing, since as text "10"
     * sorts before "9".
     */
    private String praiseSum;
    private String releaseTime;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentatorName() {
        return commentatorName;
    }

    public void setCommentatorName(String commentatorName) {
        this.commentatorName = commentatorName;
    }

    public String getCommentatorIcon() {
        return commentatorIcon;
    }

    public void setCommentatorIcon(String commentatorIcon) {
        this.commentatorIcon = commentatorIcon;
    }

    public String getPraiseSum() {
        return praiseSum;
    }

    public void setPraiseSum(String praiseSum) {
        this.praiseSum = praiseSum;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Wrapper for a JSON payload whose list sits under the key "newsComments".
     */
    public static class NewsCommentList {
        private List<NewsComment> newsComments;

        public List<NewsComment> getNewsComments() {
            return newsComments;
        }

        public void setNewsComments(List<NewsComment> newsComments) {
            this.newsComments = newsComments;
        }
    }
}
