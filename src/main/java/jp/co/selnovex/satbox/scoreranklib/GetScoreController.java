/*
 * Fetches one ranking kind's top entries and keeps them as Score objects. Call setRank and
 * setReverse before getHighScore. The shared request worker passes the answer lines to read, which
 * fills the list before the listener is told the outcome.
 */
package jp.co.selnovex.satbox.scoreranklib;

import java.util.ArrayList;
import java.util.List;

/**
 * ランキングサーバーからランキングを取得する
 */
public class GetScoreController extends HttpCommunicationController {
    private final int rankingKind;
    private int rank;
    private boolean reverse;
    private List<Score> highScoreList = null;

    public GetScoreController(int rankingKind) {
        this.rankingKind = rankingKind;
    }

    /** How many places from the top to fetch. */
    public void setRank(int rank) {
        this.rank = rank;
    }

    /** false: highest score first; true: lowest first. */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void getHighScore() {
        request("/ranking", "kind", String.valueOf(rankingKind), "rank", String.valueOf(rank), "reverse", String.valueOf(reverse));
    }

    /** The entries in ranking order, or null until a fetch succeeds. */
    public List<Score> getHighScoreList() {
        return highScoreList;
    }

    @Override
    void read(List<String> lines) {
        // Each line is "score<TAB>name".
        List<Score> list = new ArrayList<Score>();
        for (String line : lines) {
            // The limit of 2 keeps any further tabs inside the name, so "95\tA" gives 95 and "A".
            // A line with no tab, or with a score that is not a number, throws, and request
            // reports that as false.
            String[] entry = line.split("\t", 2);
            list.add(new Score(Integer.parseInt(entry[0]), entry[1]));
        }
        // The list is assigned only after every line has parsed, so a bad answer leaves the
        // previous list in place.
        highScoreList = list;
    }
}
