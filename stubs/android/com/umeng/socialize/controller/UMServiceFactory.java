// Stand-in for the old Umeng social SDK's UMServiceFactory (a sign-in service): hands out a
// UMSocialService for which no account is ever authorised.
package com.umeng.socialize.controller;

public class UMServiceFactory {

    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService(descriptor);
    }
}
