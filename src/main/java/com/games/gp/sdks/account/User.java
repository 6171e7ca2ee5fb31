package com.games.gp.sdks.account;

/**
 * The logged-in account: filled from the login reply and saved as the last login record.
 */
public class User {
    public String uid = "";
    public String nickname = "";
    public String token = "";
    /**
     * 0 until a login reply or the saved record sets it.
     */
    public long regTime = 0;
}
