/*
 * Wraps a single help text string with a plain getter and setter.
 */
package com.lanrenia.sdk.data.model;

/**
 * 使用帮助
 */
public class HelpInfo {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
