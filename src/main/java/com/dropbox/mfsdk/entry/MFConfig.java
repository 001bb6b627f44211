/*
 * Holds the config object of the entry answer (Init.config): login, page and service URLs plus
 * switches. Every field is kept as a String, so flags and numbers are parsed by whoever reads
 * them. Being Serializable lets it be cached and read back by the screens. The snake_case names
 * match the answer's keys through the getter and setter pairs.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

/**
 * 应用配置 from the entry answer, cached for the screens.
 */
public class MFConfig implements Serializable {
    private String login_portal;
    private String facebook_page;
    private String customer;
    private String user_center;
    private String gamehub_url;
    private String theme;
    /**
     * UpdateInfo holds this switch as cs_ctrl for MF.feedback. There, "0" opens the customer page
     * with the app id and token, and any other value opens the page with app name, server, role,
     * uid and username.
     */
    private String cs_ctrl;
    private String assess_ctrl;
    private String with_messenger;
    /**
     * Kept as text here; the parsed form is UpdateInfo.LTV_THRESHOLD, an empty array until it is
     * set.
     */
    private String dr_limit;
    /**
     * One text value; UpdateInfo keeps it per channel as afRate, fbRate and firebaseRate, which
     * stay 0 until set.
     */
    private String purchase_push_rate;
    private String verify_mode;
    private String verify_version;

    public String getLogin_portal() {
        return login_portal;
    }

    public void setLogin_portal(String login_portal) {
        this.login_portal = login_portal;
    }

    public String getFacebook_page() {
        return facebook_page;
    }

    public void setFacebook_page(String facebook_page) {
        this.facebook_page = facebook_page;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getUser_center() {
        return user_center;
    }

    public void setUser_center(String user_center) {
        this.user_center = user_center;
    }

    public String getGamehub_url() {
        return gamehub_url;
    }

    public void setGamehub_url(String gamehub_url) {
        this.gamehub_url = gamehub_url;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getCs_ctrl() {
        return cs_ctrl;
    }

    public void setCs_ctrl(String cs_ctrl) {
        this.cs_ctrl = cs_ctrl;
    }

    public String getAssess_ctrl() {
        return assess_ctrl;
    }

    public void setAssess_ctrl(String assess_ctrl) {
        this.assess_ctrl = assess_ctrl;
    }

    public String getWith_messenger() {
        return with_messenger;
    }

    public void setWith_messenger(String with_messenger) {
        this.with_messenger = with_messenger;
    }

    public String getDr_limit() {
        return dr_limit;
    }

    public void setDr_limit(String dr_limit) {
        this.dr_limit = dr_limit;
    }

    public String getPurchase_push_rate() {
        return purchase_push_rate;
    }

    public void setPurchase_push_rate(String purchase_push_rate) {
        this.purchase_push_rate = purchase_push_rate;
    }

    public String getVerify_mode() {
        return verify_mode;
    }

    public void setVerify_mode(String verify_mode) {
        this.verify_mode = verify_mode;
    }

    public String getVerify_version() {
        return verify_version;
    }

    public void setVerify_version(String verify_version) {
        this.verify_version = verify_version;
    }
}
