package com.games.gp.sdks.account;

/**
 * Callbacks from the SDK to the game.
 */
public interface SDKCallbackInf {
    void onMailCountChanged(int count);

    void giveUserReward(String reward);

    void reduceUserItems(String items);

    void commonMethod(String method, String param);

    void onGotPackListData(String data);

    void onGotCDKey(String data);

    void jumpPage(String data);

    /**
     * These three getters match SDKGetterInf, so one object can implement both interfaces.
     */
    String getUserData();

    ActivityData GetActivityNeedData();

    String GetActivityNeedDataJson();

    void UseUIMode(int mode);
}
