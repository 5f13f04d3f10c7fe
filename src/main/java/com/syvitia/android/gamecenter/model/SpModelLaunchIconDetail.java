package com.syvitia.android.gamecenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored list of games that have a launcher icon (LaunchDataMgr).
 */
public class SpModelLaunchIconDetail {
    private List<LaunchIcon> icons = new ArrayList<>();

    public List<LaunchIcon> getIcons() {
        return icons;
    }

    public static class LaunchIcon {
        private String gameId;

        public LaunchIcon(String gameId) {
            this.gameId = gameId;
        }

        public String getGameId() {
            return gameId;
        }
    }
}
