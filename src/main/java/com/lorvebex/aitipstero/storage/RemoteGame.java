/*
 * A game as the backend sends it, parsed by Gson from JSON whose keys match these field names.
 * fillData and a second Gson pass over probabilities fill the derived fields before a row is
 * drawn.
 */
package com.lorvebex.aitipstero.storage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RemoteGame {

    public long id;
    public String home_team;
    public String away_team;
    public long start_time;
    public long league_id;
    public String league_name;
    public String country_name;
    public int league_favorite;
    public int league_star;
    public Object probabilities;
    public Probability probability_data;
    public String match_time;
    public boolean favorite;

    /**
     * Sets match_time ("HH:mm") from start_time, in epoch seconds.
     */
    public void fillData() {
        // Seconds times 1000 gives the milliseconds Date expects, formatted in the device's
        // default time zone; for example, start_time 3600 shows as 01:00 in UTC.
        match_time = new SimpleDateFormat("HH:mm", Locale.US).format(new Date(start_time * 1000));
    }
}
