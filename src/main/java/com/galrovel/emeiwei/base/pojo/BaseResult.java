/*
 * fastjson fills this from each answer; RequestParamsUtil stops at this class, so its fields are
 * never sent as parameters.
 */
package com.galrovel.emeiwei.base.pojo;

import java.io.Serializable;

/**
 * Fields every server answer carries. resultCode 0 means success.
 */
public class BaseResult implements Serializable {

    /**
     * A missing resultCode stays 0 and therefore reads as success.
     */
    private int resultCode;

    private String resultMessage;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }
}
