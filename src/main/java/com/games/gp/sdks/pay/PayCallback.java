package com.games.gp.sdks.pay;

public interface PayCallback {
    /**
     * goodsId names the goods in both outcomes; failMessage says why the purchase failed.
     */
    void OnSuccess(String goodsId);

    void OnFail(String goodsId, String failMessage);
}
