/*
 * Stand-in for the Dorlebex SDK server, which is outside this project. It answers the two calls
 * ServerConnector makes, on 127.0.0.1, and keeps the event bulks it received.
 */
package com.dorlebex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;

/**
 * POST /events keeps the body and answers eventsStatus; GET /content answers content.
 * Run alone (main) it listens on port 8080, ServerConnector's default.
 */
public class DorlebexServer {

    /**
     * Bodies of the POST /events calls, in arrival order.
     */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Status answered to POST /events; a non-2xx value makes the send fail.
     */
    public volatile int eventsStatus = 200;

    /**
     * The promoted items answered to GET /content.
     */
    public volatile String content = "["
            + "{\"title\":\"Snow Racer\",\"background_color\":\"#D6ECFF\",\"package_name\":\"com.example.snowracer\",\"advertiser_id\":\"adv-1\",\"item_type\":\"app\"},"
            + "{\"title\":\"Elf Puzzle\",\"background_color\":\"#FFE3D6\",\"package_name\":\"com.example.elfpuzzle\",\"advertiser_id\":\"adv-2\",\"item_type\":\"app\"},"
            + "{\"title\":\"Gift Match\",\"background_color\":\"#E0F5D8\",\"package_name\":\"com.example.giftmatch\",\"advertiser_id\":\"adv-3\",\"item_type\":\"app\"}]";

    private final HttpServer server;

    /**
     * Starts listening on 127.0.0.1; port 0 takes a free port.
     */
    public DorlebexServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                String body = scanner.hasNext() ? scanner.next() : "";
                received.add(body);
                System.out.println("DorlebexServer: events " + body);
                answer(exchange, eventsStatus, "");
            }
        });
        server.createContext("/content", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, 200, content);
            }
        });
        server.start();
    }

    /**
     * @return The base address to put in the dorlebex.server.url property.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("DorlebexServer on " + new DorlebexServer(8080).url());
    }
}
