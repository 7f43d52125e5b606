/*
 * Holds one request record as nineteen String fields, with a plain getter and setter for each and
 * no other behaviour. Every field is null until its setter runs. Setters may be called in any
 * order, and a repeated call overwrites the earlier value. Amounts, times and flags are all
 * carried as raw text, so validation and conversion belong to the code that fills or reads the
 * object.
 */
package com.daldator.dao;

/**
 * Object's equals and hashCode apply, so two copies of the same request are unequal unless they
 * are the same instance.
 */
public class Myrequest3Data {
    private String request_id;//需求id
private String user_id;//用户id
private String over_time;//结束时间
private String fabu_time;//发布时间
private String desc;//备注
private String payment;//付款方式
private String location;//发货地点
private String yxj;//优选金
private String nickname;//昵称
private String chengjiao_time;//成交时间
/**
 * money, paid_money and balance_money are not linked: setting one never updates another, and no
 * numeric relation among them is checked.
 */
private String money;//金额
private String paid_money;//已付款
private String balance_money;//尾款
private String content;//内容
private String thegoods_id;
private String remind_fahuo;//一键提醒发货
/**
 * bid_id and user_bid are separate fields; nothing here keeps them consistent with each other or
 * with request_id.
 */
private String bid_id;//投标id
/**
 * is_change is a String rather than a boolean, so its getter returns null, not false, when the
 * field was never set, and any flag meaning depends on how the reader compares the text.
 */
private String is_change;
private String user_bid;//投标uid
    public String getUser_bid() {
        return user_bid;
    }

    public void setUser_bid(String user_bid) {
        this.user_bid = user_bid;
    }

    public String getIs_change() {
        return is_change;
    }

    /**
     * Accepts any string, including null; there is no check that the value belongs to a fixed set.
     */
    public void setIs_change(String is_change) {
        this.is_change = is_change;
    }

    public String getBid_id() {
        return bid_id;
    }

    public void setBid_id(String bid_id) {
        this.bid_id = bid_id;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getOver_time() {
        return over_time;
    }

    public void setOver_time(String over_time) {
        this.over_time = over_time;
    }

    public String getFabu_time() {
        return fabu_time;
    }

    public void setFabu_time(String fabu_time) {
        this.fabu_time = fabu_time;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getYxj() {
        return yxj;
    }

    public void setYxj(String yxj) {
        this.yxj = yxj;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getChengjiao_time() {
        return chengjiao_time;
    }

    public void setChengjiao_time(String chengjiao_time) {
        this.chengjiao_time = chengjiao_time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThegoods_id() {
        return thegoods_id;
    }

    public void setThegoods_id(String thegoods_id) {
        this.thegoods_id = thegoods_id;
    }

    /**
     * Returns the stored text unchanged; like every getter here it substitutes nothing for null,
     * so callers must handle null for a field that was never set.
     */
    public String getRemind_fahuo() {
        return remind_fahuo;
    }

    public void setRemind_fahuo(String remind_fahuo) {
        this.remind_fahuo = remind_fahuo;
    }
}
