// Stand-in for the Facebook SDK (core): the access token of the signed-in user.
package com.facebook;

public class AccessToken {
    private static AccessToken current = null;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Set by a sign-in; null signs out. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /**
     * Never expires, unlike the real token.
     */
    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return userId;
    }
}
