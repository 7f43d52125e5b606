/*
 * Holds nine String fields of bank and balance data, with a plain getter and setter for each.
 * Every field starts null and is overwritten by each setter call, with no validation or
 * conversion.
 */
package com.daldator.dao;

/**
 * The field names match a subset of UserDataDao, but the types are unrelated, so filling one from
 * the other needs each getter paired with its setter.
 */
public class UserMoneyDataDao {

    private String bankacc;
    private String bankno;
    private String name;
    private String bank_icon;
    private String fundacc;
    /**
     * Balances are text: no arithmetic is done here, and lexical compareTo puts "9.00" after
     * "10.00".
     */
    private String balance_money;
    private String intention_money;
    private String margin_money;
    private String ruyi_money;
    public String getFundacc() {
        return fundacc;
    }

    public void setFundacc(String fundacc) {
        this.fundacc = fundacc;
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

    /**
     * Stores the value as given, null included, with no parsing into a number.
     */
    public void setRuyi_money(String ruyi_money) {
        this.ruyi_money = ruyi_money;
    }

}
