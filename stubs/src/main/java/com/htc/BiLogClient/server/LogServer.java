// Stand-in for the BI log server (log-server.example): an HTTPS server on 127.0.0.1 that answers
// POST /init/{rows}/ with a client config pointing back at itself and keeps the lines of every
// log package posted to /log/f/ (flush) or /log/s/ (scheduled send), gunzipped when compressed.
// Point the app at it with the "log_server" setting in the com.htc.BiLogClient preferences.
package com.htc.BiLogClient.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLContext;

public class LogServer {
    private final HttpsServer mServer;
    private final List<String> mLines = Collections.synchronizedList(new ArrayList<String>());

    /** Starts on a free port of 127.0.0.1 with the given TLS context. */
    public LogServer(SSLContext tls) throws IOException {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext("/init/", this::init);
        mServer.createContext("/log/", this::log);
        mServer.start();
    }

    /** Base URL for the "log_server" setting. */
    public String getUrl() {
        return "https://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Every log line received so far. */
    public List<String> getLines() {
        return new ArrayList<String>(mLines);
    }

    public void stop() {
        mServer.stop(0);
    }

    private void init(HttpExchange ex) throws IOException {
        read(ex.getRequestBody());
        String config = "{\"compress\":true,\"url\":{\"default\":\"" + getUrl() + "log/\"},\"expire_time\":3600,"
                + "\"version\":13,\"dev_app_id\":[],\"package_size\":20480,\"package_line\":20,"
                + "\"screen_off_only\":false,\"wifi_only\":false,\"disable_alarm\":false}";
        reply(ex, config);
    }

    private void log(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        InputStream in = new ByteArrayInputStream(body);
        if (body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            in = new GZIPInputStream(in);
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            mLines.add(line);
        }
        reply(ex, "OK");
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
