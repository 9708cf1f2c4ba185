package com.lanrenia.sdk.data.model;

/**
 * A result that carries at most one string.
 */
public class EmptyInfo {

    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
