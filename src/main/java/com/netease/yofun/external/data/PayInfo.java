/*
 * Carries one order's ids, goods, prices, currency, notify url and a reserved string; it has
 * setters only, and toString is the one way the values are read back out.
 */
package com.netease.yofun.external.data;

/**
 * One order as the game gives it to the hub and the channel bills it.
 */
public class PayInfo {
    /**
     * Strings start empty and ints start at zero, so an unset field prints as an empty value or 0
     * in toString.
     */
    private String gameOrderId = "";
    private String goodsId = "";
    private String goodsName = "";
    private int goodsCount;
    /**
     * The three prices are separate ints with no check tying them together; this class fixes no
     * unit for them.
     */
    private int goodsPrice;
    private int orderPrice;
    private int actualPrice;
    private String currency = "";
    private String notifyUrl = "";
    private String reserved = "";

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsCount(int goodsCount) {
        this.goodsCount = goodsCount;
    }

    public void setGoodsPrice(int goodsPrice) {
        this.goodsPrice = goodsPrice;
    }

    public void setOrderPrice(int orderPrice) {
        this.orderPrice = orderPrice;
    }

    public void setActualPrice(int actualPrice) {
        this.actualPrice = actualPrice;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setReserved(String reserved) {
        this.reserved = reserved;
    }

    @Override
    public String toString() {
        // Prints every field in declaration order with nothing masked, unlike UserInfo's token.
        return "PayInfo{gameOrderId=" + gameOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName
                + ", goodsCount=" + goodsCount + ", goodsPrice=" + goodsPrice + ", orderPrice=" + orderPrice
                + ", actualPrice=" + actualPrice + ", currency=" + currency + ", notifyUrl=" + notifyUrl
                + ", reserved=" + reserved + "}";
    }
}
