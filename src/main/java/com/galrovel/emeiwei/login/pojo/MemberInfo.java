/*
 * Server result whose own field is the profile; BaseResult's fields are inherited and parsed with
 * it.
 */
package com.galrovel.emeiwei.login.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

public class MemberInfo extends BaseResult {

    private Personal memberInfo;

    public Personal getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(Personal memberInfo) {
        this.memberInfo = memberInfo;
    }
}
