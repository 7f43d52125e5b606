/*
 * Plain holder for one shipping demand: identity and contact, address parts, goods, status,
 * deadline, payment, bid count, poster profile, certification values, share URL, creation time and
 * images. Every value except the images is kept as a String, so numbers and flags stay in text
 * form and any parsing is left to the code that reads them. No setter validates or copies its
 * argument, and every getter returns null until its setter has run.
 */
package com.daldator.dao;

import org.json.JSONArray;

/**
 * 需求信息字段对象静态类
 */
public class DemandInfo {
	private String juli;
	private String mRequestId;// 需求id
	private String mUserId;// 需求用户id
	private String mConsignee;// 收货方
	private String mMobile;// 联系方式
	private String mProvince;// 省
	private String mCity;// 市
	private String mDdistrict;// 区
	private String mAddress;// 详细地址
	private String mDesc;// 货物
	private String mStatus;// 需求状态
	private String mOverTime;// 截止
	/**
	 * The amount stays text: "12.50" is stored as given, and no arithmetic happens here.
	 */
	private String mPayment;// 支付金额
	private String mYxj;// 需求状态
	/**
	 * The bidder count is a String too, so comparing counts needs parsing first.
	 */
	private String mBid_num;// 竞标人数
	private String mIsfaved;// 是否收藏
	private String mNickname;// 昵称
	private String mAvatar;// 头像地址
	private String mLocation;// 坐标
	/**
	 * The three certification values are independent strings; nothing here ties them to fwz_auth
	 * or license_auth.
	 */
	private String mRenzhen1;// 车辆认证
	private String mRenzhen2;// 运营授权认证
	private String mRenzhen3;// 驾驶证认证

	/**
	 * The image list is kept as the parsed JSONArray itself. getmImgArray returns this same
	 * instance, so changes made through it are seen by every holder of it.
	 */
	private JSONArray mImgArray;

	/**
	 * Returned exactly as set; no URL format is checked.
	 */
	private String shareurl;

	private String fwz_auth;

	private String license_auth;

	public String getFwz_auth() {
		return fwz_auth;
	}

	public void setFwz_auth(String fwz_auth) {
		this.fwz_auth = fwz_auth;
	}

	public String getmLocation() {
		return mLocation;
	}

	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public String getmYxj() {
		return mYxj;
	}

	public void setmYxj(String mYxj) {
		this.mYxj = mYxj;
	}

	public String getLicense_auth() {
		return license_auth;
	}

	public void setLicense_auth(String license_auth) {
		this.license_auth = license_auth;
	}

	/**
	 * Send time, stored in whatever text form the setter receives; no date format is enforced.
	 */
	private String mCreateTime;// 发货时间

	public String getmCreateTime() {
		return mCreateTime;
	}

	public void setmCreateTime(String mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public String getmRequestId() {
		return mRequestId;
	}

	public void setmRequestId(String mRequestId) {
		this.mRequestId = mRequestId;
	}

	public String getmUserId() {
		return mUserId;
	}

	public void setmUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getmConsignee() {
		return mConsignee;
	}

	public void setmConsignee(String mConsignee) {
		this.mConsignee = mConsignee;
	}

	public String getmMobile() {
		return mMobile;
	}

	public void setmMobile(String mMobile) {
		this.mMobile = mMobile;
	}

	public String getmProvince() {
		return mProvince;
	}

	public void setmProvince(String mProvince) {
		this.mProvince = mProvince;
	}

	public String getmCity() {
		return mCity;
	}

	public void setmCity(String mCity) {
		this.mCity = mCity;
	}

	public String getmDdistrict() {
		return mDdistrict;
	}

	public void setmDdistrict(String mDdistrict) {
		this.mDdistrict = mDdistrict;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}

	public String getmDesc() {
		return mDesc;
	}

	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public String getmOverTime() {
		return mOverTime;
	}

	public void setmOverTime(String mOverTime) {
		this.mOverTime = mOverTime;
	}

	public String getmPayment() {
		return mPayment;
	}

	public void setmPayment(String mPayment) {
		this.mPayment = mPayment;
	}

	public String getmBid_num() {
		return mBid_num;
	}

	public void setmBid_num(String mBid_num) {
		this.mBid_num = mBid_num;
	}

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}

	public String getmIsfaved() {
		return mIsfaved;
	}

	public void setmIsfaved(String mIsfaved) {
		this.mIsfaved = mIsfaved;
	}

	public String getmNickname() {
		return mNickname;
	}

	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}

	public String getmAvatar() {
		return mAvatar;
	}

	public void setmAvatar(String mAvatar) {
		this.mAvatar = mAvatar;
	}

	/**
	 * Returns null until setmImgArray is called, so code iterating it must handle that case.
	 */
	public JSONArray getmImgArray() {
		return mImgArray;
	}

	/**
	 * Stores the caller's array without copying, so later edits to that array show through the
	 * getter.
	 */
	public void setmImgArray(JSONArray mImgArray) {
		this.mImgArray = mImgArray;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getmRenzhen1() {
		return mRenzhen1;
	}

	public void setmRenzhen1(String mRenzhen1) {
		this.mRenzhen1 = mRenzhen1;
	}

	public String getmRenzhen2() {
		return mRenzhen2;
	}

	public void setmRenzhen2(String mRenzhen2) {
		this.mRenzhen2 = mRenzhen2;
	}

	public String getmRenzhen3() {
		return mRenzhen3;
	}

	public void setmRenzhen3(String mRenzhen3) {
		this.mRenzhen3 = mRenzhen3;
	}

}
