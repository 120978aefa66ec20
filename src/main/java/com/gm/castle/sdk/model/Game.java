/*
 * Mutable holder for a game's download URL, icon, name and play link. Only the play link can be
 * read back; the other three fields have setters alone. Config keeps the current one.
 */
package com.gm.castle.sdk.model;

/**
 * The game info returned by "game.info".
 */
public class Game {
    private String down_url;
    private String game_icon;
    private String game_name;
    private String play_link;

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }

    public String getPlay_link() {
        return play_link;
    }

    public void setPlay_link(String play_link) {
        this.play_link = play_link;
    }
}
