package com.games.gp.sdks.pay;

/**
 * One goods item as Unity describes it, parsed by Payment.parse.
 */
public class BuyInfo {
    public String payType; // "gp" or "mi"
    public String chargeId;
    public String chargeName;
    public String chargePrice;
    /**
     * -1 stands for no index.
     */
    public int chargeIndex = -1;
    public boolean isMonth; // subscription
    public PayCallback callback;
}
