// Stand-in for the old Facebook SDK's FacebookError: an error the service answered with.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
