package com.games.gp.sdks.account;

/**
 * Data getters the game implements (from Unity, for example through AndroidJavaProxy).
 */
public interface SDKGetterInf {
    /**
     * Same signatures as the matching getters of SDKCallbackInf.
     */
    String getUserData();

    ActivityData GetActivityNeedData();

    String GetActivityNeedDataJson();
}
