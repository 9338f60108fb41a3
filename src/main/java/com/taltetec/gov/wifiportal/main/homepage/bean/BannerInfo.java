/*
 * Holds one banner entry that fastjson fills from JSON with image_url, title and url keys, plus a
 * nested list type that reads many entries from a pictureList array. Both implement Serializable,
 * and both toString methods print their fields, with the list joining the toString output of its
 * entries.
 */
package com.taltetec.gov.wifiportal.main.homepage.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class BannerInfo implements Serializable {

    private static final long serialVersionUID = -8718725920161531259L;


    public BannerInfo() {
    }

    /**
     * Builds an entry in code, setting bannerName alongside the three fields that are bound to
     * JSON keys.
     */
    public BannerInfo(String bannerImgUrl, String bannerName, String bannerTitle, String bannerAddress) {
        this.bannerImgUrl = bannerImgUrl;
        this.bannerName = bannerName;
        this.bannerTitle = bannerTitle;
        this.bannerAddress = bannerAddress;
    }

    /**
     * The JSONField names differ from the Java field names. Renaming a field therefore leaves the
     * JSON key it binds to unchanged, but editing a name value changes which key is read.
     */
    @JSONField(name ="image_url")
    private String bannerImgUrl;
    /**
     * Without an annotation, fastjson binds this field by its own property name, bannerName.
     */
    private String bannerName;
    @JSONField(name = "title")
    private String bannerTitle;
    @JSONField(name ="url")
    private String bannerAddress;




    public String getBannerImgUrl() {
        return bannerImgUrl;
    }

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public String getBannerName() {
        return bannerName;
    }

    public void setBannerName(String bannerName) {
        this.bannerName = bannerName;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public void setBannerTitle(String bannerTitle) {
        this.bannerTitle = bannerTitle;
    }

    public String getBannerAddress() {
        return bannerAddress;
    }

    public void setBannerAddress(String bannerAddress) {
        this.bannerAddress = bannerAddress;
    }

    @Override
    public String toString() {
        return "BannerInfo{" +
                "bannerImgUrl='" + bannerImgUrl + '\'' +
                ", bannerName='" + bannerName + '\'' +
                ", bannerTitle='" + bannerTitle + '\'' +
                ", bannerAddress='" + bannerAddress + '\'' +
                '}';
    }


    public static class BannerInfoList implements Serializable {

        private static final long serialVersionUID = 5263997934572301709L;

        @JSONField( name = "pictureList")
        private List<BannerInfo> bannerInfos;

        public List<BannerInfo> getBannerInfos() {
            return bannerInfos;
        }

        public void setBannerInfos(List<BannerInfo> bannerInfos) {
            this.bannerInfos = bannerInfos;
        }

        /**
         * Prints null for the list if pictureList was absent from the parsed JSON.
         */
        @Override
        public String toString() {
            // TextUtils.join calls toString on each BannerInfo and places commas between the
            // results, so two entries print as BannerInfo{...},BannerInfo{...}.
            return "BannerInfoList{" +
                    "bannerInfos=" + (bannerInfos == null ? null : TextUtils.join(",",bannerInfos)) +
                    '}';
        }
    }
}
