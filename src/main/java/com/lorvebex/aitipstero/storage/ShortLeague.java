/*
 * A league listed on the settings screen; favorite equal to 1 marks it as a default favorite until
 * the user toggles it.
 */
package com.lorvebex.aitipstero.storage;

public class ShortLeague {

    public long id;
    public String name;
    public String country;
    public int favorite;
    public int star;

    public ShortLeague(long id, String name, String country, int favorite, int star) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.favorite = favorite;
        this.star = star;
    }
}
