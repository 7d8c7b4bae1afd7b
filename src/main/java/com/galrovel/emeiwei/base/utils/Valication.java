package com.galrovel.emeiwei.base.utils;

/**
 * Input checks.
 */
public class Valication {

    /**
     * A mainland mobile number: 11 digits starting with 13-19.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
