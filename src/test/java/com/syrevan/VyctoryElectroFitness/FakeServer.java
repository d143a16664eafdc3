/*
 * Runs an in-process HTTP server on a free loopback port that records every request and replies
 * with canned bodies chosen by the method named in the query string. Tests queue bodies with
 * answer and later read what the app sent through requests. The handler runs on the server's own
 * threads, so the request list and the answer queues are guarded by the FakeServer's lock.
 */
package com.syrevan.VyctoryElectroFitness;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The tests' own HTTP server on 127.0.0.1: records each request and gives the answers it is handed. */
class FakeServer {

    static class Request {
        String method;
        String query;
        String authorization;
        String body;

        /**
         * Parses on every call and throws if the body is empty or is not a JSON object.
         */
        JSONObject body() throws Exception {
            return new JSONObject(body);
        }
    }

    final List<Request> requests = new ArrayList<>();
    private final Map<String, Deque<String>> answers = new HashMap<>();
    private final HttpServer server;

    FakeServer() throws IOException {

        // Port 0 lets the system choose a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Request request = new Request();
            request.query = exchange.getRequestURI().getQuery();
            // Takes the value of a method parameter that starts the query, e.g.
            // method=deleteRoomReservation&id=1 gives deleteRoomReservation. A query without it is
            // kept whole, and a request with no query throws a NullPointerException here.
            request.method = request.query.replaceAll("^method=([^&]*).*", "$1");
            request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer;
            // Inside the lambda, this is the enclosing FakeServer, so the handler locks the same
            // monitor as answer and requests.
            synchronized (this) {
                requests.add(request);
                Deque<String> queue = answers.get(request.method);
                // With more than one body queued, the next one is consumed; the last is only
                // peeked, so it repeats. For example, answer(m, a, b) gives a, b, b, b. An empty
                // queue peeks null.
                answer = queue == null ? null : queue.size() > 1 ? queue.poll() : queue.peek();
            }
            byte[] data = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            // No answer gives HTTP 503. A length of -1 tells HttpServer there is no body, because
            // 0 would mean chunked encoding.
            exchange.sendResponseHeaders(answer == null ? 503 : 200, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
    }

    String url() {

        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The answers to a method, in turn; the last one repeats. A method with none gets HTTP 503. */
    synchronized void answer(String method, String... bodies) {

        // Replaces any earlier queue for the method. Calling it with no bodies leaves an empty
        // queue, so later calls get 503.
        answers.put(method, new ArrayDeque<>(List.of(bodies)));
    }

    synchronized List<Request> requests(String method) {

        // Copies the matches into a new list so callers can read it while the handler keeps adding
        // requests.
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.method.equals(method)) {
                found.add(request);
            }
        }
        return found;
    }

    void stop() {

        // A delay of 0 stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
