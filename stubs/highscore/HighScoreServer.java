/*
 * Stand-in for the game's high-score server, which is not to be had: a small HTTP server on this
 * machine that speaks the protocol the client code in AlertScreen speaks. It keeps its table in
 * memory while it runs. Start: java -cp target/classes highscore.HighScoreServer PORT
 *
 * user.asp?imei=I&nick=N    N is the name, 4 hex digits a character. Answers
 *                           "registration successful" when the name is free or already I's, and
 *                           "alternative nick:" and a free name in the same form when another
 *                           IMEI holds it.
 * hs.asp?imei=I&nick=N&hs=S S is the score as 8 hex digits, xor 0xFEC17A11. Keeps the best score
 *                           per name and answers "00", the sent score in 8 hex digits, then the
 *                           four best, each 48 hex digits of name (12 characters, zero-filled) and
 *                           8 hex digits of score.
 */
package highscore;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HighScoreServer {
    private final Map<String, String> owners = new HashMap<String, String>();
    private final Map<String, Integer> bestScores = new HashMap<String, Integer>();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        new HighScoreServer().start(Integer.parseInt(args[0]));
        System.out.println("high-score server on http://127.0.0.1:" + args[0] + "/hs/");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/hs/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        if (path.endsWith("/user.asp")) {
            answer = register(query.get("imei"), fromHex(query.get("nick")));
        } else if (path.endsWith("/hs.asp")) {
            answer = postScore(fromHex(query.get("nick")), (int) Long.parseLong(query.get("hs"), 16) ^ 0xFEC17A11);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] body = answer.getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    synchronized String register(String imei, String nick) {
        String owner = owners.get(nick);
        if (owner == null || owner.equals(imei)) {
            owners.put(nick, imei);
            return "registration successful";
        }
        for (int n = 1; ; n++) {
            String suffix = Integer.toString(n);
            String offer = nick.substring(0, Math.min(nick.length(), 12 - suffix.length())) + suffix;
            if (!owners.containsKey(offer)) {
                return "alternative nick:" + toHex(offer);
            }
        }
    }

    synchronized String postScore(String nick, int score) {
        Integer best = bestScores.get(nick);
        if (best == null || score > best) {
            bestScores.put(nick, score);
        }
        List<Map.Entry<String, Integer>> table = new ArrayList<Map.Entry<String, Integer>>(bestScores.entrySet());
        table.sort((a, b) -> b.getValue() - a.getValue());
        StringBuilder answer = new StringBuilder("00").append(hex8(score));
        for (int i = 0; i < 4; i++) {
            String name = i < table.size() ? table.get(i).getKey() : "";
            StringBuilder hexName = new StringBuilder(toHex(name));
            while (hexName.length() < 48) {
                hexName.append('0');
            }
            answer.append(hexName, 0, 48).append(hex8(i < table.size() ? table.get(i).getValue() : 0));
        }
        return answer.toString();
    }

    private static String hex8(int value) {
        return String.format("%08x", value);
    }

    private static String toHex(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format("%04x", (int) c));
        }
        return hex.toString();
    }

    private static String fromHex(String hex) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 4) {
            text.append((char) Integer.parseInt(hex.substring(i, i + 4), 16));
        }
        return text.toString();
    }
}
