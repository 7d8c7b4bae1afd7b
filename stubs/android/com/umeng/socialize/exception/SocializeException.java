// Stand-in for the old Umeng social SDK's SocializeException (a sign-in service): the error
// handed to UMAuthListener.onError.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
