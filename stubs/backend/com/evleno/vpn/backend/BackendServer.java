// A replacement for the app's backend, which can't be had here: answers POST /login and POST /freetrial
// on 127.0.0.1 from a data file (servers.json beside this class, or a JSON text given by a test).
package com.evleno.vpn.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {

    private static final long TRIAL_MILLIS = 3L * 24 * 60 * 60 * 1000;

    private final HttpServer server;
    private final String email;
    private final String password;
    private final String login;
    private final Map<String, Long> trials = new ConcurrentHashMap<>();

    public BackendServer(int port) {
        this(port, readData());
    }

    // dataJson: {"account":{"email":..,"password":..},"login":{..}}; the login object is answered as it is.
    public BackendServer(int port, String dataJson) {
        String account = member(dataJson, "account");
        email = text(member(account, "email"));
        password = text(member(account, "password"));
        login = member(dataJson, "login");
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/login", this::login);
        server.createContext("/freetrial", this::freetrial);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    // Records the first free-trial request of udid as made at epochMillis.
    public void trialStartedAt(String udid, long epochMillis) {
        trials.put(udid, epochMillis);
    }

    public static void main(String[] args) {
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        backend.start();
        System.out.println(backend.getBaseUrl());
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        if (email.equals(form.get("email")) && password.equals(form.get("password"))) {
            answer(exchange, login);
        } else {
            answer(exchange, "{\"error\":true,\"error_msg\":\"Invalid email or password\"}");
        }
    }

    private void freetrial(HttpExchange exchange) throws IOException {
        String udid = form(exchange).get("udid");
        if (udid == null || udid.isEmpty()) {
            answer(exchange, "{\"error\":true,\"error_msg\":\"udid required\"}");
            return;
        }
        long now = System.currentTimeMillis();
        long first = trials.computeIfAbsent(udid, k -> now);
        answer(exchange, "{\"error\":false,\"isexpired\":" + (now - first > TRIAL_MILLIS) + "}");
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readData() {
        try (InputStream in = BackendServer.class.getResourceAsStream("servers.json")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The raw text of member key of the outermost object in json, or null.
    private static String member(String json, String key) {
        int i = json.indexOf('{') + 1;
        while (i < json.length()) {
            char c = json.charAt(i);
            if (c == '"') {
                int nameEnd = end(json, i);
                int value = skipSpace(json, skipSpace(json, nameEnd) + 1);
                int valueEnd = end(json, value);
                if (json.substring(i + 1, nameEnd - 1).equals(key)) {
                    return json.substring(value, valueEnd);
                }
                i = valueEnd;
            } else if (c == '}') {
                break;
            } else {
                i++;
            }
        }
        return null;
    }

    // The index just after the JSON value that starts at i.
    private static int end(String json, int i) {
        int depth = 0;
        boolean inString = false;
        for (; i < json.length(); i++) {
            char c = json.charAt(i);
            if (inString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        return i + 1;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return i;
                }
                if (--depth == 0) {
                    return i + 1;
                }
            } else if (depth == 0 && (c == ',' || Character.isWhitespace(c))) {
                return i;
            }
        }
        return i;
    }

    private static int skipSpace(String json, int i) {
        while (i < json.length() && Character.isWhitespace(json.charAt(i))) {
            i++;
        }
        return i;
    }

    // A JSON string value without its quotes (the account values have no escapes).
    private static String text(String raw) {
        return raw.substring(1, raw.length() - 1);
    }
}
