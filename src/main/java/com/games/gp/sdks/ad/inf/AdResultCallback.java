package com.games.gp.sdks.ad.inf;

/**
 * Result of an ad request; adtype is a PushType value.
 */
public interface AdResultCallback {
    void OnSuccess(int adtype);

    void OnVIPSkip(int adtype);

    void OnFail(int adtype);

    void OnSkip(int adtype);

    void OnNoData(int adtype);

    void OnPlaying(int adtype);

    void OnLimit(int adtype);

    /**
     * cdRemain is how much of the cooldown is left; adtype is a PushType value, as in the other
     * callbacks.
     */
    void OnCD(float cdRemain, int adtype);

    void OnGMGWallReward(float remain);
}
