/*
 * Plain bean for the game the portal opened last: its id, name, icon URL and description. The
 * getters and setters only store and return values, without checks, so any field may be null.
 */
package com.syvitia.android.gamecenter.model;

/**
 * The game the portal last opened (stored by the page under active_game).
 */
public class GameItem {
    /**
     * Kept as text, not as a number.
     */
    private String gameId;
    private String name;
    private String iconUrl;
    private String gameDesc;

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public void setGameDesc(String gameDesc) {
        this.gameDesc = gameDesc;
    }
}
