package com.tencent.cloud.stub.consul;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Consul agent's KV HTTP API, serving {@code GET /v1/kv/<key>} (with {@code recurse}
 * for every key under a prefix) on 127.0.0.1. Like Consul, it answers with the JSON entries (values
 * in Base64) and the header {@code X-Consul-Index}, answers 404 when no key matches, and blocks a
 * request whose {@code index} equals the current one until a matching key changes or {@code wait}
 * ends. Keys are written with {@link #put} and {@link #delete}.
 */
public class ConsulKvServer implements AutoCloseable {

    private static final long MAX_WAIT_MS = 600_000;

    private final Map<String, Entry> entries = new TreeMap<>();
    /** Index of each key's last delete, so a blocked request under it also wakes on a delete. */
    private final Map<String, Long> deletes = new HashMap<>();
    private final HttpServer server;
    private final ExecutorService executor;
    private long lastIndex;
    private boolean closed;

    private static final class Entry {
        final String value;
        final long createIndex;
        final long modifyIndex;

        Entry(String value, long createIndex, long modifyIndex) {
            this.value = value;
            this.createIndex = createIndex;
            this.modifyIndex = modifyIndex;
        }
    }

    /**
     * Starts on 127.0.0.1 at the given port (0 picks a free one).
     */
    public ConsulKvServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "consul-kv-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/v1/kv/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void put(String key, String value) {
        Entry old = entries.get(key);
        lastIndex++;
        entries.put(key, new Entry(value, old == null ? lastIndex : old.createIndex, lastIndex));
        notifyAll();
    }

    public synchronized void delete(String key) {
        if (entries.remove(key) != null) {
            deletes.put(key, ++lastIndex);
            notifyAll();
        }
    }

    @Override
    public void close() {
        synchronized (this) {
            closed = true;
            notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Every method but GET gets 405 here, whereas Consul's KV endpoint also takes PUT to
            // write keys and DELETE to remove them; this stub is written to only through put and
            // delete.
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, null, "");
                return;
            }
            String key = exchange.getRequestURI().getPath().substring("/v1/kv/".length());
            // Only recurse, index and wait are read here. Consul's other KV query parameters, such
            // as keys, raw, separator and dc, are ignored, and the full JSON entries are always
            // returned.
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            boolean recurse = query.containsKey("recurse");
            long index = query.containsKey("index") ? Long.parseLong(query.get("index")) : -1;
            // Without wait, the block lasts up to 10 minutes here, while Consul defaults to 5
            // minutes. Both cap the wait at 10 minutes, but Consul also adds a small random jitter
            // that this stub leaves out.
            long waitMs = query.containsKey("wait") ? Math.min(parseWait(query.get("wait")), MAX_WAIT_MS) : MAX_WAIT_MS;
            StringBuilder json = new StringBuilder("[");
            long current;
            synchronized (this) {
                long deadline = System.currentTimeMillis() + waitMs;
                current = indexOf(key, recurse);
                while (index > 0 && current == index && !closed) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    wait(left);
                    current = indexOf(key, recurse);
                }
                for (Map.Entry<String, Entry> e : entries.entrySet()) {
                    if (matches(e.getKey(), key, recurse)) {
                        appendEntry(json.length() > 1 ? json.append(',') : json, e.getKey(), e.getValue());
                    }
                }
            }
            if (json.length() == 1) {
                send(exchange, 404, current, "");
            } else {
                send(exchange, 200, current, json.append(']').toString());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            exchange.close();
        } catch (RuntimeException e) {
            send(exchange, 400, null, String.valueOf(e.getMessage()));
        }
    }

    /** The highest index that changed a key the request covers (at least 1, as in Consul). */
    private long indexOf(String key, boolean recurse) {
        long index = 1;
        for (Map.Entry<String, Entry> e : entries.entrySet()) {
            if (matches(e.getKey(), key, recurse)) {
                index = Math.max(index, e.getValue().modifyIndex);
            }
        }
        for (Map.Entry<String, Long> d : deletes.entrySet()) {
            if (matches(d.getKey(), key, recurse)) {
                index = Math.max(index, d.getValue());
            }
        }
        return index;
    }

    private static boolean matches(String candidate, String key, boolean recurse) {
        return recurse ? candidate.startsWith(key) : candidate.equals(key);
    }

    private static void appendEntry(StringBuilder json, String key, Entry entry) {
        String value = entry.value == null ? "null"
                : '"' + Base64.getEncoder().encodeToString(entry.value.getBytes(StandardCharsets.UTF_8)) + '"';
        json.append("{\"LockIndex\":0,\"Key\":\"").append(key.replace("\\", "\\\\").replace("\"", "\\\""))
                .append("\",\"Flags\":0,\"Value\":").append(value)
                .append(",\"CreateIndex\":").append(entry.createIndex)
                .append(",\"ModifyIndex\":").append(entry.modifyIndex).append('}');
    }

    /** Consul wait times such as "55s", "2m" or "300ms"; a bare number means seconds. */
    private static long parseWait(String wait) {
        if (wait.endsWith("ms")) {
            return Long.parseLong(wait.substring(0, wait.length() - 2));
        } else if (wait.endsWith("m")) {
            return Long.parseLong(wait.substring(0, wait.length() - 1)) * 60_000;
        } else if (wait.endsWith("s")) {
            return Long.parseLong(wait.substring(0, wait.length() - 1)) * 1000;
        }
        return Long.parseLong(wait) * 1000;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, Long index, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (index != null) {
            exchange.getResponseHeaders().set("X-Consul-Index", String.valueOf(index));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
