package com.galrovel.emeiwei.login.pojo;

import com.galrovel.emeiwei.base.pojo.BaseResult;

public class UserLoginResult extends BaseResult {

    private MemberLogin memberLogin;

    public MemberLogin getMemberLogin() {
        return memberLogin;
    }

    public void setMemberLogin(MemberLogin memberLogin) {
        this.memberLogin = memberLogin;
    }
}
