/*
 * Checks the loader's two load calls against a local HTTP server. The call with headers returns a
 * success flag, and the call without headers returns the reply body, or null on failure. The
 * handler records each request's body and X-Token header and answers every path with the same
 * JSON, using status 500 for /fail. After the server stops, both calls are tried again, and a
 * refused connection gives false and null.
 */
package com.galdelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PromotionLoaderTest {
    @Test
    public void sendsParamsAndHeadersReturnsTheAnswerAndFailsOnErrorOrNoServer() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Stores the body and header as "body|header"; a request without X-Token records
            // "null".
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    + "|" + exchange.getRequestHeaders().getFirst("X-Token"));
            byte[] answer = "{\"opt\":\"0\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        PromotionLoader loader = new PromotionLoader();
        try {
            assertTrue(loader.load(base + "/event", Map.of("name", "a b&c"), Map.of("X-Token", "t1")));
            assertEquals("{\"opt\":\"0\"}", loader.load(base + "/connect", Map.of("key", "k")));
            // "a b&c" arrives form-encoded as a+b%26c, and the call without headers sends no
            // X-Token.
            assertEquals(List.of("name=a+b%26c|t1", "key=k|null"), received);
            assertFalse(loader.load(base + "/fail", Map.of("name", "a"), Map.of()));
            assertNull(loader.load(base + "/fail", Map.of("key", "k")));
        } finally {
            server.stop(0);
        }
        // The server is stopped here, so these calls cannot connect.
        assertFalse(loader.load(base + "/event", Map.of("name", "a"), Map.of()));
        assertNull(loader.load(base + "/connect", Map.of("key", "k")));
    }
}
