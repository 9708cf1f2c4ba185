/*
 * Holds one gift bag as an id, a received marker and a card code, with accessors that do no
 * checking.
 */
package com.lanrenia.sdk.data.model;

/**
 * 礼包
 */
public class GiftbagInfo {

    private String id;
    /**
     * An int flag rather than a boolean; an unset bag reads 0.
     */
    private int hasGet;
    private String cardCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getHasGet() {
        return hasGet;
    }

    public void setHasGet(int hasGet) {
        this.hasGet = hasGet;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }
}
