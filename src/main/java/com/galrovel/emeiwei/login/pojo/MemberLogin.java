/*
 * Bean for the logged-in account, stored as JSON by SharePreferenceUtil and filled from the member
 * result after a password login.
 */
package com.galrovel.emeiwei.login.pojo;

/**
 * The logged-in account, kept in preferences under "USER". headImage is a full URL or null.
 */
public class MemberLogin {

    /**
     * id is a primitive, so it reads 0 when the stored or received JSON has no id.
     */
    private int id;

    private String name;

    private String phone;

    private String pwd;

    /**
     * LoginActivity copies this into the "headUrl" preference as well, so the two can be read
     * separately.
     */
    private String headImage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }
}
