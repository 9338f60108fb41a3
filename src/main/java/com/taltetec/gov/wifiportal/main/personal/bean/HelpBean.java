/*
 * Holds only the title of one help entry, set and read through its accessors.
 */
package com.taltetec.gov.wifiportal.main.personal.bean;

/**
 * Desc:帮助条目
 */
public class HelpBean {

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
