// Stand-in for the old Umeng social SDK's SHARE_MEDIA (a sign-in service): the platforms named.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN
}
