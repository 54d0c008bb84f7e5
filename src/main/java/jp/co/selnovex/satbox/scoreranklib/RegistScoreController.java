/*
 * Posts one score and its name under a ranking kind. The values are fixed at construction, so
 * another score needs a new controller, and the listener learns only whether the post got an
 * answer.
 */
package jp.co.selnovex.satbox.scoreranklib;

import java.util.List;

/**
 * スコアをランキングサーバーに登録する
 */
public class RegistScoreController extends HttpCommunicationController {
    private final int rankingKind;
    private final int score;
    private final String name;

    public RegistScoreController(int rankingKind, int score, String name) {
        this.rankingKind = rankingKind;
        this.score = score;
        this.name = name;
    }

    public void registScore() {
        // A null name makes URLEncoder throw on the worker thread, so the listener gets false.
        request("/regist", "kind", String.valueOf(rankingKind), "score", String.valueOf(score), "name", name);
    }

    @Override
    void read(List<String> lines) {
        // The server's answer to a registration carries nothing.
    }
}
