// Stand-in for Facebook Audience Network's AdError: no ad server is here, so none is ever reported.
package com.facebook.ads;

public class AdError {

    public String getErrorMessage() {
        return null;
    }
}
