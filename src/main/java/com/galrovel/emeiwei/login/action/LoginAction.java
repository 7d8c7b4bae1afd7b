package com.galrovel.emeiwei.login.action;

import com.galrovel.emeiwei.base.utils.Constant;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the mobile number sent to the SMS interface; the server decrypts it with the same key.
 */
public class LoginAction {

    /**
     * AES/ECB/PKCS5Padding with Constant.AES_KEY, as Base64 text.
     */
    public String encryption(String mobile) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Constant.AES_KEY.getBytes("UTF-8"), "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(mobile.getBytes("UTF-8")));
    }
}
