/*
 * Pulls the resultMessage string from a JSON reply, but only when its resultCode is "0".
 */
package com.galrovel.emeiwei.splash.action;

import org.json.JSONObject;

public class SplashAction {

    public String getUrl(String response) {
        String url = null;
        try {
            String resultCode = new JSONObject(response).getString("resultCode");
            if (resultCode != null && resultCode.equals("0")) {
                url = new JSONObject(response).getString("resultMessage");
            }
        } catch (Exception e) {

        }

        // Null on any other code, a missing key or unparsable text.
        return url;
    }
}
