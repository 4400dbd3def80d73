/*
 * Event posted once a ticket is generated, carrying its predictions to whichever subscriber shows
 * them; the constructor keeps the given list itself.
 */
package com.lorvebex.aitipstero.storage.events;

import com.lorvebex.aitipstero.storage.RemoteTicketPrediction;

import java.util.ArrayList;

public class ShowTicketWithGamesEvent {

    private final ArrayList<RemoteTicketPrediction> list;

    public ShowTicketWithGamesEvent(ArrayList<RemoteTicketPrediction> list) {
        this.list = list;
    }

    public ArrayList<RemoteTicketPrediction> getList() {
        return list;
    }
}
