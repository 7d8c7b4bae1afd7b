// Stand-in for the Alipay SDK's PayTask (a billing service): nothing is ever charged. By default
// an account "exists" and every payment answers resultStatus 6001 (cancelled = unpaid).
// setAnswer and setAccount are TEST-ONLY hooks: only a test may call them, to see the app's other
// branches (9000 paid, 8000 waiting, no account). App code must never call them.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String answer = "6001";
    private static volatile boolean account = true;

    public PayTask(Activity activity) {
    }

    /** TEST-ONLY: the resultStatus every later pay() answers (default "6001"). */
    public static void setAnswer(String resultStatus) {
        answer = resultStatus;
    }

    /** TEST-ONLY: what checkAccountIfExist() answers (default true). */
    public static void setAccount(boolean exists) {
        account = exists;
    }

    public boolean checkAccountIfExist() {
        return account;
    }

    /** Call off the main thread, as with the real SDK. Returns "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = answer;
        String memo;
        if ("9000".equals(status)) {
            memo = "";
        } else if ("8000".equals(status)) {
            memo = "正在处理中";
        } else if ("6001".equals(status)) {
            memo = "用户中途取消";
        } else {
            memo = "支付失败";
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }
}
