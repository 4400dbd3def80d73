/*
 * Event carrying a new games day, formatted yyyy-MM-dd.
 */
package com.lorvebex.aitipstero.storage.events;

public class GamesDateChagedEvent {

    public String date;

    public GamesDateChagedEvent(String date) {
        this.date = date;
    }
}
