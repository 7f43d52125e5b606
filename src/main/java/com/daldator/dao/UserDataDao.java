/*
 * Holds one user profile as thirty-three String fields with a plain getter and setter for each and
 * no other logic. Every field starts null, and setters may be called in any order and overwrite
 * earlier values. No field is derived from another, so a caller reading the profile sees only what
 * some code explicitly set. Its bank and money fields carry the same names as all nine fields of
 * UserMoneyDataDao, but the classes are unrelated, so values move between them only through
 * explicit getter and setter calls.
 */
package com.daldator.dao;

/**
 * There is no toString override, so logging an instance prints the class name and identity hash
 * rather than fields such as mobile or bankacc. equals and hashCode are likewise identity-based.
 */
public class UserDataDao {
    private String user_id;//用户ID
    /**
     * type is text, not an enum, so any value is accepted and readers compare it as a string.
     */
    private String type;//会员类型
    private String avatar;//头像
    private String nickname;//昵称
    private String intro;//个人简介
    private String mobile;//手机
    private String address;//地址
    private String company;//公司（或个人）
    private String job;//职位
    private String phone;//固定电话
    private String clienttype;//客户端
    /**
     * The four auth fields are independent strings, and no fixed set of values is checked here; an
     * unset field reads as null.
     */
    private String license_auth;//营业执照
    private String identity_auth;//身份认证
    private String permit_auth;//许可证认证
    private String address_auth;//地址认证
    /**
     * Grades are text, so compareTo orders them lexically and "9" sorts after "10".
     */
    private String buyer_grade;//买家信用度
    private String seller_grade;//卖家信用度
    private String company_desc;//公司简介
    private String bank_icon;
    private String cardbind;
    /**
     * balance_money, intention_money, margin_money and ruyi_money are unparsed text with no link
     * between them. No total or non-negative check is made, and "10.5" differs from "10.50" under
     * equals.
     */
    private String balance_money;
    private String intention_money;
    private String margin_money;
    private String ruyi_money;
    private String fundacc;
    private String bankno;
    private String bankacc;
    /**
     * name, myname and nickname are three separate fields; setting one does not fill the others.
     */
    private String name;
    private String myname;
    private String mail;
    /**
     * createtime and create_time are separate fields, as are addre and address. Each pair is read
     * and written independently, so the writing side and the reading side must use the same
     * member.
     */
    private String createtime;
    private String addre;//地址
    private String create_time;//创建时间

    public String getAddre() {
        return addre;
    }

    public void setAddre(String addre) {
        this.addre = addre;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getMyname() {
        return myname;
    }

    public void setMyname(String myname) {
        this.myname = myname;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPermit_auth() {
        return permit_auth;
    }

    public void setPermit_auth(String permit_auth) {
        this.permit_auth = permit_auth;
    }

    public String getCardbind() {
        return cardbind;
    }

    public void setCardbind(String cardbind) {
        this.cardbind = cardbind;
    }

    public String getClienttype() {
        return clienttype;
    }

    public void setClienttype(String clienttype) {
        this.clienttype = clienttype;
    }

    public String getBankno() {
        return bankno;
    }

    public void setBankno(String bankno) {
        this.bankno = bankno;
    }

    public String getBankacc() {
        return bankacc;
    }

    public void setBankacc(String bankacc) {
        this.bankacc = bankacc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBank_icon() {
        return bank_icon;
    }

    public void setBank_icon(String bank_icon) {
        this.bank_icon = bank_icon;
    }

    public String getFundacc() {
        return fundacc;
    }

    public void setFundacc(String fundacc) {
        this.fundacc = fundacc;
    }

    public String getBalance_money() {
        return balance_money;
    }

    public void setBalance_money(String balance_money) {
        this.balance_money = balance_money;
    }

    public String getIntention_money() {
        return intention_money;
    }

    public void setIntention_money(String intention_money) {
        this.intention_money = intention_money;
    }

    public String getMargin_money() {
        return margin_money;
    }

    public void setMargin_money(String margin_money) {
        this.margin_money = margin_money;
    }

    public String getRuyi_money() {
        return ruyi_money;
    }

    public void setRuyi_money(String ruyi_money) {
        this.ruyi_money = ruyi_money;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Stores the value without trimming or validation; null and the empty string are kept as
     * given.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLicense_auth() {
        return license_auth;
    }

    public void setLicense_auth(String license_auth) {
        this.license_auth = license_auth;
    }

    public String getIdentity_auth() {
        return identity_auth;
    }

    public void setIdentity_auth(String identity_auth) {
        this.identity_auth = identity_auth;
    }

    public String getAddress_auth() {
        return address_auth;
    }

    public void setAddress_auth(String address_auth) {
        this.address_auth = address_auth;
    }

    public String getBuyer_grade() {
        return buyer_grade;
    }

    public void setBuyer_grade(String buyer_grade) {
        this.buyer_grade = buyer_grade;
    }

    public String getSeller_grade() {
        return seller_grade;
    }

    public void setSeller_grade(String seller_grade) {
        this.seller_grade = seller_grade;
    }

    public String getCompany_desc() {
        return company_desc;
    }

    public void setCompany_desc(String company_desc) {
        this.company_desc = company_desc;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Sets only create_time; getCreatetime keeps returning whatever createtime last held.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
