/*
 * Describes one navigation tab: a title, a url and two icon strings. ConfigContextSource fills
 * each field from the title, url, icon_n and icon_p keys of a server item.
 */
package com.lanrenia.sdk.data.model;

/**
 * 导航选项卡
 */
public class NavigationInfo {

    private String title;
    private String url;
    /**
     * Filled from icon_n, while iconResP below comes from icon_p.
     */
    private String iconResN;
    private String iconResP;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconResN() {
        return iconResN;
    }

    public void setIconResN(String iconResN) {
        this.iconResN = iconResN;
    }

    public String getIconResP() {
        return iconResP;
    }

    public void setIconResP(String iconResP) {
        this.iconResP = iconResP;
    }
}
