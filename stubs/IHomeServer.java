/*
 * Stand-in for the house's iHome server. The real server commands the house's devices and is not
 * rebuilt here; this one keeps the house's state in memory, starting from a JSON file, and answers
 * the protocol as the app reads it (HttpClient reads one line, MainActivity.tolt parses it).
 *
 * Start: java stubs/IHomeServer.java <port> <house file>, for example stubs/house.json.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IHomeServer {

    /** The house: sensors, irrigation, setpoints, settings, stations and lamps, as in the file. */
    public final Map<String, Object> house;
    private final HttpServer server;
    private final String address;

    private IHomeServer(int port, Map<String, Object> house) throws IOException {
        this.house = house;
        address = "127.0.0.1:" + port;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    @SuppressWarnings("unchecked")
    public static IHomeServer start(int port, Path houseFile) throws IOException {
        return new IHomeServer(port, (Map<String, Object>) new Json(Files.readString(houseFile)).value());
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("iHome stand-in listening on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String command = query != null && query.startsWith("dt=") ? query.substring(3) : "";
        String reply;
        int code = 200;
        if (command.startsWith("server:")) {
            reply = Json.write(List.of(List.of(address)));
        } else if (exchange.getRequestURI().getPath().equals("/ihome/ihome.php")) {
            reply = status(command);
        } else {
            reply = "not found";
            code = 404;
        }
        byte[] body = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Applies the command, if any, and gives the full status with the command's result last. */
    private String status(String command) {
        String state = command.isEmpty() ? "" : apply(command.split(":")) ? "OK" : "ERROR";
        if (!command.isEmpty()) System.out.println("iHome stand-in: " + command + " " + state);
        List<Object> reply = new ArrayList<>();
        for (String key : new String[]{"sensors", "irrigation", "setpoints", "settings", "stations", "lamps"}) {
            reply.add(house.get(key));
        }
        reply.add(List.of(state, command));
        return Json.write(reply);
    }

    @SuppressWarnings("unchecked")
    private boolean apply(String[] parts) {
        List<List<Object>> sensors = (List<List<Object>>) house.get("sensors");
        Map<String, Object> lamps = (Map<String, Object>) house.get("lamps");
        if (parts[0].equals("light") && parts.length == 2) {
            switch (parts[1]) {
                case "D4": sensors.get(6).set(1, flipped(sensors.get(6).get(1))); return true;
                case "D2": sensors.get(7).set(1, flipped(sensors.get(7).get(1))); return true;
                default:
                    if (!lamps.containsKey(parts[1])) return false;
                    lamps.put(parts[1], flipped(lamps.get(parts[1])));
                    return true;
            }
        }
        if (parts[0].equals("temp") && parts.length == 5) {
            for (List<Object> row : (List<List<Object>>) house.get("setpoints")) {
                if (row.get(0).equals(parts[1])) {
                    try {
                        row.set(1, new BigDecimal(parts[2]));
                        row.set(3, new BigDecimal(parts[4]));
                        return true;
                    } catch (NumberFormatException e) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private static BigDecimal flipped(Object onOff) {
        return BigDecimal.ONE.equals(onOff) ? BigDecimal.ZERO : BigDecimal.ONE;
    }

    /** Reads and writes the JSON that the house file and the replies use; numbers stay as written. */
    static final class Json {
        private final String text;
        private int at;

        Json(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (peek() == '}') { at++; return map; }
                do {
                    next();
                    String key = string();
                    if (next() != ':') throw error();
                    map.put(key, value());
                } while (next() == ',');
                if (text.charAt(at - 1) != '}') throw error();
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (peek() == ']') { at++; return list; }
                do {
                    list.add(value());
                } while (next() == ',');
                if (text.charAt(at - 1) != ']') throw error();
                return list;
            }
            if (c == '"') return string();
            int start = at - 1;
            while (at < text.length() && "{}[],: \t\r\n".indexOf(text.charAt(at)) < 0) at++;
            String word = text.substring(start, at);
            switch (word) {
                case "null": return null;
                case "true": return Boolean.TRUE;
                case "false": return Boolean.FALSE;
                default:
                    try {
                        return new BigDecimal(word);
                    } catch (NumberFormatException e) {
                        throw error();
                    }
            }
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    if (c == 'u') {
                        sb.append((char) Integer.parseInt(text.substring(at, at + 4), 16));
                        at += 4;
                        continue;
                    }
                    c = switch (c) { case 'n' -> '\n'; case 't' -> '\t'; case 'r' -> '\r'; case 'b' -> '\b'; case 'f' -> '\f'; default -> c; };
                }
                sb.append(c);
            }
            return sb.toString();
        }

        private char peek() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at);
        }

        private char next() {
            char c = peek();
            at++;
            return c;
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + at);
        }

        static String write(Object value) {
            if (value instanceof Map<?, ?> map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : map.entrySet()) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return sb.append('}').toString();
            }
            if (value instanceof List<?> list) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : list) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append(write(item));
                }
                return sb.append(']').toString();
            }
            if (value instanceof String s) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : s.toCharArray()) {
                    if (c == '"' || c == '\\') sb.append('\\').append(c);
                    else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
                }
                return sb.append('"').toString();
            }
            if (value instanceof BigDecimal number) return number.toPlainString();
            return String.valueOf(value);
        }
    }
}
