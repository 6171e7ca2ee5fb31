// Stand-in for the Xiaomi game center SDK: an order to pay; the stand-in store looks only at the product.
package com.xiaomi.gamecenter.sdk.entry;

public class MiXsollaBuyInfo {
    private String productCode;

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setDisplayName(String displayName) {
    }

    public void setFeeValue(String feeValue) {
    }

    public void setCpUserInfo(String cpUserInfo) {
    }

    public void setQuantity(String quantity) {
    }

    public void setCpOrderId(String cpOrderId) {
    }
}
