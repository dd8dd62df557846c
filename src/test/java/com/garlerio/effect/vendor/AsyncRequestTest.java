/*
 * Runs AsyncRequest against a local HTTP server that records each request's method, X-Token header
 * and body. The server answers "hello", with status 200 on /ok and 500 on any other path. fetch
 * records the listener's callbacks and waits until three have arrived. The tests then check the
 * order of those callbacks, the code passed on and what the server received.
 */
package com.garlerio.effect.vendor;

import com.garlerio.effect.TestSupport;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.Header;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AsyncRequestTest {
    private HttpServer server;
    /**
     * Filled by the server's handler, one entry per request: the method, the X-Token value and the
     * body, separated by spaces.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Filled by the listener, in the order its callbacks arrive.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port. fetch reads the chosen port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler runs on the server's own threads, so received is read only after fetch
            // has waited for the callbacks.
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "hello".getBytes(StandardCharsets.UTF_8);
            // Only /ok gets 200. Any other path gets 500 with the same body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void fetch(AsyncRequest request, String path) {
        request.fetch("http://127.0.0.1:" + server.getAddress().getPort() + path, new AsyncRequest.AsyncRequestListener() {
            @Override
            public void onStart() {
                results.add("start");
            }

            @Override
            public void onSuccess(int code, Header[] headers, byte[] entity) {
                results.add(code + " " + new String(entity, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int code, Header[] headers, byte[] entity, Throwable e) {
                results.add(code + " failure");
            }

            @Override
            public void onFinish() {
                results.add("finish");
            }
        });
        // Three entries are expected: start, finish and one outcome. await keeps running the main
        // looper, so callbacks posted to it can arrive.
        TestSupport.await(() -> results.size() == 3);
    }

    @Test
    public void aSuccessfulBodyReachesOnSuccessWithItsHeadersAndFormAsSent() {
        AsyncRequest request = new AsyncRequest();
        request.addHeader("X-Token", "t1");
        // The form is passed already encoded. The server must get %20 unchanged, the empty x kept,
        // and the second "=" inside v's value sent as %3D.
        request.postEncodedForm("id=a%20b&x=&v=w=1");
        fetch(request, "/ok");

        // finish is recorded before the outcome, so onSuccess arrives after onFinish.
        assertEquals(List.of("start", "finish", "200 hello"), results);
        assertEquals(List.of("POST t1 id=a%20b&x=&v=w%3D1"), received);
    }

    @Test
    public void aFailingStatusReachesOnFailureAs401() {
        fetch(new AsyncRequest(), "/missing");
        // The server answers 500, yet the listener is expected to receive 401.
        assertEquals(List.of("start", "finish", "401 failure"), results);
    }
}
