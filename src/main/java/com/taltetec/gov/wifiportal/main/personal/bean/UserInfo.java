/*
 * Serializable holder for the signed-in user's profile: id, mobile, nickname, sex, birthday,
 * points, icon address, the Wi-Fi portal account and password, and a third-party name. Four
 * setters (nickname, sex, Wi-Fi user name and name) return this so they can be chained, as in
 * info.setNickname(a).setSex(b). The other setters return void, so a chain ends at them.
 */
package com.taltetec.gov.wifiportal.main.personal.bean;

import java.io.Serializable;

/**
 * Desc:用户信息实体类（Intent 传递并由 SpUtils 保存，故 Serializable）
 * wifiUserName / wifiPwd 为 Wi-Fi 门户登录账号，name 为第三方平台昵称
 */
public class UserInfo implements Serializable {

    /**
     * A fixed serial version lets a stored serialized copy still be read after the class is
     * rebuilt, as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 3203385765463184513L;
    private String userid;
    private String mobile;
    private String nickname;
    private String sex;
    private String birthday;
    /**
     * Points arrive as text; parse them before doing any arithmetic.
     */
    private String point;
    private String iconUrl;
    private String wifiUserName;
    private String wifiPwd;
    private String name;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public UserInfo setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public UserInfo setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getWifiUserName() {
        return wifiUserName;
    }

    public UserInfo setWifiUserName(String wifiUserName) {
        this.wifiUserName = wifiUserName;
        return this;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getName() {
        return name;
    }

    public UserInfo setName(String name) {
        this.name = name;
        return this;
    }
}
