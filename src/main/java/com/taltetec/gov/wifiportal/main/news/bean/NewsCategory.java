/*
 * Holds one news category as an id, a title and a selection flag kept as a string, with setters
 * that return the same object so several fields can be set in one chained call. The nested list
 * type is what fastjson fills from a response object whose array sits under the key
 * "categoryList".
 */
package com.taltetec.gov.wifiportal.main.news.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * Desc:新闻资讯分类实体类
 */
public class NewsCategory implements Serializable {

    /**
     * Fixed serial id, so serialized instances stay readable for as long as the fields are
     * unchanged.
     */
    private static final long serialVersionUID = -1938821409749113530L;
    private String id;
    private String title;
    private String isSelected;

    public String getId() {
        return id;
    }

    /**
     * Returning this lets calls chain, as in new NewsCategory().setId(a).setTitle(b).
     */
    public NewsCategory setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public NewsCategory setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getIsSelected() {
        return isSelected;
    }

    public NewsCategory setIsSelected(String isSelected) {
        this.isSelected = isSelected;
        return this;
    }

    @Override
    public String toString() {
        return "NewsCategory{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", isSelected='" + isSelected + '\'' +
                '}';
    }

    public static class NewsCategoryList implements Serializable {
        private static final long serialVersionUID = -559329636500715549L;
        /**
         * fastjson reads and writes this field under the JSON key "categoryList", not under the
         * Java field name.
         */
        @JSONField(name = "categoryList")
        private List<NewsCategory> newsCategories;

        public List<NewsCategory> getNewsCategories() {
            return newsCategories;
        }

        public void setNewsCategories(List<NewsCategory> newsCategories) {
            this.newsCategories = newsCategories;
        }

        @Override
        public String toString() {
            return "NewsCategoryList{" +
                    "newsCategories=" + newsCategories.toString() +
                    '}';
        }
    }
}
