// Stand-in for the game's ranking server, which is not part of this project: it keeps the scores in
// memory for each ranking kind, on the JDK's HTTP server. It speaks the score-ranking library's
// protocol: UTF-8 forms posted to /regist (kind, score, name) and /ranking (kind, rank, reverse);
// a ranking is answered a line an entry, "score<TAB>name".
package jp.co.selnovex.satbox.rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.selnovex.satbox.scoreranklib.Score;

public class RankingServer {
    private final HttpServer server;
    private final Map<Integer, List<Score>> scores = new HashMap<>();

    /** Starts the server on localhost at the port given, 0 for a free one. */
    public RankingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/regist", exchange -> {
            Map<String, String> form = readForm(exchange);
            kind(form).add(new Score(Integer.parseInt(form.get("score")), form.get("name")));
            answer(exchange, "");
        });
        server.createContext("/ranking", exchange -> {
            Map<String, String> form = readForm(exchange);
            List<Score> ranking = new ArrayList<>(kind(form));
            Comparator<Score> order = Comparator.comparingInt(Score::getScore);
            ranking.sort(Boolean.parseBoolean(form.get("reverse")) ? order : order.reversed());
            StringBuilder body = new StringBuilder();
            for (Score score : ranking.subList(0, Math.min(Integer.parseInt(form.get("rank")), ranking.size()))) {
                body.append(score.getScore()).append('\t').append(score.getName()).append('\n');
            }
            answer(exchange, body.toString());
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private List<Score> kind(Map<String, String> form) {
        return scores.computeIfAbsent(Integer.parseInt(form.get("kind")), kind -> new ArrayList<>());
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
