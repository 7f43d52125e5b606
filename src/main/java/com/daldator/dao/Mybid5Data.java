/*
 * Holds the same nineteen String fields as Mybid4Data plus appraise_id, each with a plain getter
 * and setter and nothing else. The two classes share no supertype, so a Mybid4Data cannot be
 * passed where a Mybid5Data is expected. Moving a record between them means calling each getter on
 * one and the matching setter on the other, and appraise_id stays null unless it is set
 * separately. Every field starts null and the last setter call wins.
 */
package com.daldator.dao;

/**
 * There is no equals, hashCode or toString override, so comparison is by identity and printing
 * shows only the class name and hash.
 */
public class Mybid5Data {
    private String request_id;
    private String bid_id;
    private String request_uid;
    private String desc;
    private String over_time;
    private String payment;
    private String location;
    private String nickname;
    private String content;
    /**
     * Amounts are text: nothing checks that they parse as numbers, and lexical compareTo puts
     * "9.00" after "10.00".
     */
    private String money;
    private String jiedan_time;
    private String paid_money;
    private String balance_money;
    private String chengjiao_time;
    /**
     * end_time and over_time are separate fields with no format or ordering check between them;
     * either may be null while the other is set.
     */
    private String end_time;
    private String thegoods_id;
    private String remind;
    private String fahuo_time;
    private String deal_id;
    /**
     * appraise_id is the one field absent from Mybid4Data, so code that copies only the shared
     * fields leaves it null.
     */
    private String appraise_id;
    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getBid_id() {
        return bid_id;
    }

    public void setBid_id(String bid_id) {
        this.bid_id = bid_id;
    }

    public String getRequest_uid() {
        return request_uid;
    }

    public void setRequest_uid(String request_uid) {
        this.request_uid = request_uid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getOver_time() {
        return over_time;
    }

    public void setOver_time(String over_time) {
        this.over_time = over_time;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getJiedan_time() {
        return jiedan_time;
    }

    public void setJiedan_time(String jiedan_time) {
        this.jiedan_time = jiedan_time;
    }

    public String getPaid_money() {
        return paid_money;
    }

    public void setPaid_money(String paid_money) {
        this.paid_money = paid_money;
    }

    public String getBalance_money() {
        return balance_money;
    }

    public void setBalance_money(String balance_money) {
        this.balance_money = balance_money;
    }

    public String getChengjiao_time() {
        return chengjiao_time;
    }

    public void setChengjiao_time(String chengjiao_time) {
        this.chengjiao_time = chengjiao_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getThegoods_id() {
        return thegoods_id;
    }

    public void setThegoods_id(String thegoods_id) {
        this.thegoods_id = thegoods_id;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getFahuo_time() {
        return fahuo_time;
    }

    public void setFahuo_time(String fahuo_time) {
        this.fahuo_time = fahuo_time;
    }

    public String getDeal_id() {
        return deal_id;
    }

    public void setDeal_id(String deal_id) {
        this.deal_id = deal_id;
    }

    public String getAppraise_id() {
        return appraise_id;
    }

    /**
     * Stores the reference unchanged, so getAppraise_id returns null or an empty string exactly as
     * it was given.
     */
    public void setAppraise_id(String appraise_id) {
        this.appraise_id = appraise_id;
    }
}
