/*
 * Makes blocking HTTP calls to the SDK server through HttpURLConnection. open() builds each
 * request from the base address and a path, with timeouts and the credential headers from
 * DorlebexSDK. send posts a JSON body to events, and getContent reads content into PanelItems.
 * Both methods turn a status outside 2xx, or a caught exception, into a FAILURE response instead
 * of throwing. Each call blocks its thread until the server answers or a timeout passes.
 */
package com.dorlebex.sdk.api.server_connect;

import android.content.Context;

import com.dorlebex.sdk.api.DorlebexSDK;
import com.dorlebex.sdk.api.general.utils.DorlebexLog;
import com.dorlebex.sdk.api.structure.PanelItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Calls the SDK server: POST events (a bulk of logged events) and GET content (the promoted
 * items). The server's base address is the system property dorlebex.server.url, by default
 * http://127.0.0.1:8080/. The publisher id and token go in the headers of every call.
 */
public class ServerConnector {

    public static final String TAG = ServerConnector.class.getSimpleName();

    public static final String SERVER_URL_PROPERTY = "dorlebex.server.url";
    private static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";
    /**
     * 15000 ms, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 15000;

    private static ServerConnector instance;

    private ServerConnector() {
    }

    /**
     * Synchronized, so threads that call it at the same moment still share one lazily created
     * instance.
     */
    public static synchronized ServerConnector getInstance(Context context) {
        if (instance == null) {
            instance = new ServerConnector();
        }
        return instance;
    }

    /**
     * Sends a bulk of events. Never returns null: an unreachable server is a failure.
     */
    public ServerResponse<Boolean> send(String json) {
        try {
            HttpURLConnection connection = open("events");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is written and closed before getResponseCode, which is what sends the
            // request and waits for the answer.
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Integer division maps 200–299 to 2, so any 2xx counts as success. For example, 204
            // gives 2, while 404 gives 4.
            boolean success = connection.getResponseCode() / 100 == 2;
            connection.disconnect();
            return new ServerResponse<Boolean>(success ? ServerResponse.Result.SUCCESS : ServerResponse.Result.FAILURE, success);
        } catch (IOException e) {
            DorlebexLog.error(TAG, "send failed: " + e);
            return new ServerResponse<Boolean>(ServerResponse.Result.FAILURE, false);
        }
    }

    /**
     * Reads the promoted items, a JSON array of PanelItem objects.
     */
    public ServerResponse<ArrayList<PanelItem>> getContent() {
        try {
            HttpURLConnection connection = open("content");
            // A non-2xx status returns FAILURE with null data, and the body is never read.
            if (connection.getResponseCode() / 100 != 2) {
                return new ServerResponse<ArrayList<PanelItem>>(ServerResponse.Result.FAILURE, null);
            }
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token. An empty body has no token and becomes an empty array.
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            JSONArray array = new JSONArray(scanner.hasNext() ? scanner.next() : "[]");
            scanner.close();
            ArrayList<PanelItem> items = new ArrayList<PanelItem>();
            for (int i = 0; i < array.length(); i++) {
                items.add(PanelItem.fromJson(array.getJSONObject(i)));
            }
            return new ServerResponse<ArrayList<PanelItem>>(ServerResponse.Result.SUCCESS, items);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            DorlebexLog.error(TAG, "content failed: " + e);
            return new ServerResponse<ArrayList<PanelItem>>(ServerResponse.Result.FAILURE, null);
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        // The base and the path are joined with no separator, so a base set through the property
        // must end with a slash, as the default does.
        URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("X-Publisher-Id", DorlebexSDK.getPublisherId());
        connection.setRequestProperty("X-Security-Token", DorlebexSDK.getSecurityToken());
        return connection;
    }
}
