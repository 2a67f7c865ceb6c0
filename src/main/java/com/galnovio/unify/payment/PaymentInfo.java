/*
 * A plain serializable bean: every field has a getter and a setter, and no method checks or
 * converts values. Callers fill it, and the receiving activity reads it back from the intent
 * extra. Unset strings stay null.
 */
package com.galnovio.unify.payment;

import java.io.Serializable;

/**
 * What a payment is for and who pays it; handed to PaymentsActivity as an intent extra.
 */
public class PaymentInfo implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable; changing it makes previously written
     * streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private String did;
    private String packagename;
    private String payname;
    private String payid;
    /**
     * An int, so it is 0 when never set; for example, 50 vouchers make 5 yuan.
     */
    private int money;
    private String paytime;
    private String paytype;
    private String rid;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getPayname() {
        return payname;
    }

    public void setPayname(String payname) {
        this.payname = payname;
    }

    public String getPayid() {
        return payid;
    }

    public void setPayid(String payid) {
        this.payid = payid;
    }

    /**
     * The price in exchange vouchers; ten make one yuan.
     */
    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }
}
