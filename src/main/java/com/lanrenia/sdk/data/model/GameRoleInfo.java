/*
 * Carries the server and role identifiers of a game character as two strings, stored and returned
 * unchanged, null included.
 */
package com.lanrenia.sdk.data.model;

/**
 * 游戏角色信息
 */
public class GameRoleInfo {

    private String serverID;
    private String gameRoleID;

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }
}
