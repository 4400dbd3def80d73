package com.lorvebex.aitipstero.storage;

/**
 * One game of a generated ticket; prediction is "1", "X" or "2".
 */
public class RemoteTicketPrediction {

    public String home_team;
    public String away_team;
    public String match_time;
    public String prediction;
    public int probability;
}
