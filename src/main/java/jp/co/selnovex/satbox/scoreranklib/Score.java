/*
 * Holds one ranking entry, an immutable pair of score and name.
 */
package jp.co.selnovex.satbox.scoreranklib;

/**
 * ランキングの1件
 */
public class Score {
    private final int score;
    private final String name;

    public Score(int score, String name) {
        this.score = score;
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public String getName() {
        return name;
    }
}
