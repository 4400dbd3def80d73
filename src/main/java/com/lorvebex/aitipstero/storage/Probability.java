package com.lorvebex.aitipstero.storage;

/**
 * A game's outcome probabilities in percent.
 */
public class Probability {

    public int home;
    public int draw;
    public int away;

    /**
     * The most probable outcome as "1", "X" or "2"; a tie goes to the first of them.
     */
    public String getBestPrediction() {
        if (home >= draw && home >= away) {
            return "1";
        }
        return draw >= away ? "X" : "2";
    }

    public int getBestProbability() {
        return Math.max(home, Math.max(draw, away));
    }
}
