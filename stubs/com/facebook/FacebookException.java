package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookException (an AAR; the sign-in service is not here).
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
