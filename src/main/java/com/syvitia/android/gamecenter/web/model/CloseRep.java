/*
 * The outer fields have getters only, so their values come from deserialising the page's reply
 * rather than from calls in code. ShortCutData has setters for every field except confirm.
 */
package com.syvitia.android.gamecenter.web.model;

/**
 * The page's answer to GC.closeWebviewConfirm: what back should do ("close" or "shortcut") and,
 * for a shortcut, the game to pin.
 */
public class CloseRep {
    private String action;
    private ShortCutData data;

    public String getAction() {
        return action;
    }

    public ShortCutData getData() {
        return data;
    }

    public static class ShortCutData {
        private String gameId;
        private String name;
        private String icon;
        private boolean confirm;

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * No setter exists for confirm, so it stays false unless deserialisation fills it.
         */
        public boolean isConfirm() {
            return confirm;
        }
    }
}
