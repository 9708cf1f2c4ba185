/*
 * Holds game settings: a pack mode id, a network timeout, page, CDN and resource names, and two
 * sdcard directories, mostly as public static fields any code can reassign at runtime.
 */
package com.lanrenia.sgldzgp;

/**
 * 游戏常量
 */
public class Constant {
    // 包模式id
    public static int N_PACK_MODE = 1500;
    /**
     * 网络连接超时时间
     */
    public static int F_OUTTIME_HTTP_LANU = 15000;
    // 首页地址
    public static  String INDEX_PAGE = "P0000310.html";

    // cdn域名
    public static String CDN_URL = "http://cdn.example/ft7477/1.0/";

    //版本信息地址
    public static String NAME_VER = "resource/version.json";

    //包信息地址
    public static String NAME_MANIFEST = "manifest.json";
    // 预加载目录
    public static String PreloadPath = "/sdcard/totalwar/upd/";
    public static String BackUpPath = "/sdcard/totalwar/backup/";
    /**
     * Unlike the fields above, these three are final constants, so the compiler inlines their
     * values into callers.
     */
    public static final int VER = 10;
    public static final int RES = 30;
    public static final int MANIFEST = 40;
}
