/*
 * Stand-in for the game's online score service, a game server that can't be had here. It keeps
 * names, secrets and score entries in memory and answers what HighScoreCanvas sends. The game
 * reaches it through the JVM's HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so the code's URL http://scores.example/scoreservice.php?a=... stays
 * as it is.
 */
package scoreservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreService {
    private static final String OK = "ss:OK";
    private static final String ERROR = "ss:ER";
    /** Best score first; ties go to the lower id. */
    private static final Comparator<Entry> RANKING =
            Comparator.comparingInt(Entry::score).reversed().thenComparingInt(Entry::id);

    private record Entry(int id, String name, String game, int score) {
    }

    private final HttpServer server;
    private final Map<String, String> secrets = new HashMap<>();
    private final List<Entry> entries = new ArrayList<>();
    private int lastId;

    /** Binds 127.0.0.1:port (0 picks a free port) and starts serving. */
    public ScoreService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String command = decode(param(exchange.getRequestURI().getRawQuery(), "a"));
        byte[] body = (command == null ? ERROR : answer(command)).getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    /** Undoes HighScoreCanvas.toHex(xorChain(...)); null when the value is malformed. */
    private static String decode(String hex) {
        if (hex == null || !hex.startsWith("0x") || hex.length() % 2 != 0) {
            return null;
        }
        int length = (hex.length() - 2) / 2;
        char[] plain = new char[length];
        char key = (char) length;
        for (int i = 0; i < length; i++) {
            int high = Character.digit(hex.charAt(2 + 2 * i), 16);
            int low = Character.digit(hex.charAt(3 + 2 * i), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            plain[i] = (char) (((high << 4 | low) ^ key) & 0xFF);
            key = plain[i];
        }
        return new String(plain);
    }

    /** Computes the reply to one decoded command. */
    private synchronized String answer(String command) {
        String[] f = command.split(",", -1);
        switch (f[0]) {
            case "valid":
                return f.length == 3 && checkSecret(f[1], f[2]) ? OK : ERROR;
            case "add":
                if (f.length != 5 || f[3].isEmpty() || !f[4].matches("-?\\d{1,9}")
                        || !checkSecret(f[1], f[2])) {
                    return ERROR;
                }
                entries.add(new Entry(++lastId, f[1], f[3], Integer.parseInt(f[4])));
                return OK + lastId;
            case "synchronize":
                if (f.length != 4) {
                    return ERROR;
                }
                List<String> rows = new ArrayList<>();
                for (Entry e : ranked(f[3])) {
                    rows.add(e.id + "," + e.name + "," + e.score);
                }
                return OK + String.join("|", rows);
            case "getpos":
                List<String> ranks = new ArrayList<>();
                for (int i = 1; i < f.length; i++) {
                    ranks.add(String.valueOf(rank(f[i])));
                }
                return OK + String.join(",", ranks);
            default:
                return ERROR;
        }
    }

    /** True when name is new (it is then registered with secret) or secret is its secret. */
    private boolean checkSecret(String name, String secret) {
        return !name.isEmpty() && secret.equals(secrets.computeIfAbsent(name, n -> secret));
    }

    private List<Entry> ranked(String game) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries) {
            if (e.game.equals(game)) {
                list.add(e);
            }
        }
        list.sort(RANKING);
        return list;
    }

    /** Rank of the entry with that id within its game, 0 when unknown. */
    private int rank(String id) {
        for (Entry e : entries) {
            if (String.valueOf(e.id).equals(id)) {
                return ranked(e.game).indexOf(e) + 1;
            }
        }
        return 0;
    }

    public static void main(String[] args) throws IOException {
        ScoreService service = new ScoreService(Integer.parseInt(args[0]));
        System.out.println("ScoreService listening on 127.0.0.1:" + service.getPort());
    }
}
