// Stand-in: part of the game-SDK aggregator's API (the host framework, not served): an order as
// the game hands it to the plug-in.
package com.lorvetor.sdk.api;

public class PayInfo {
    private final String serverPayData;
    private final String productId;
    private final String productName;

    public PayInfo(String serverPayData, String productId, String productName) {
        this.serverPayData = serverPayData;
        this.productId = productId;
        this.productName = productName;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }
}
