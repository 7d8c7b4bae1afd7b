/*
 * Profile bean that is parsed inside MemberInfo and can also be turned into request parameters
 * field by field. Fields other than id are wrappers or strings, so an unset value stays null and
 * is left out. id is a primitive, so it is sent every time, as 0 when unset.
 */
package com.galrovel.emeiwei.login.pojo;

/**
 * Profile data. Unset values stay null and are not sent (RequestParamsUtil skips nulls).
 * birthday is epoch milliseconds.
 */
public class Personal {

    private int id;

    private String sex;

    /**
     * Sent as the plain decimal text of the Long, not as formatted date text.
     */
    private Long birthday;

    private String situation;

    private String job;

    private String interest;

    private Double height;

    private Double weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getSituation() {
        return situation;
    }

    public void setSituation(String situation) {
        this.situation = situation;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // For display or logging only; null fields print as "null", and id and birthday are not
        // included.
        return "性别:" + sex + " 婚姻:" + situation + " 职业:" + job + " 爱好:" + interest
                + " 身高:" + height + " 体重:" + weight;
    }
}
