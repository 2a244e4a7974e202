/*
 * Stand-in for the firmware server, which can't be had here: a small JDK HttpServer on this
 * machine (127.0.0.1) serving the JSON that FirmwareUpdateUtils reads (fw_version, url, md5,
 * force_update) and the firmware file at that url. The app's URL stays its default; the Java
 * system property geniemini.firmware.url points it here.
 */
package nz.co.zenmeto.geniemini.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirmwareServerStandIn {
    public static final String URL_PROPERTY = "geniemini.firmware.url";

    private final HttpServer mServer;
    private final String mVersion;
    private final byte[] mFirmware;
    private int mDownloads;

    /** Serves the given version and file, and points the app at this server. */
    public FirmwareServerStandIn(String version, byte[] firmware) throws IOException {
        mVersion = version;
        mFirmware = firmware;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/gm-fw.json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String json = "{\"fw_version\":\"" + mVersion + "\",\"url\":\"" + getBaseUrl() + "/gm.bin\",\"md5\":\""
                        + md5(mFirmware) + "\",\"force_update\":false}";
                send(exchange, json.getBytes(StandardCharsets.UTF_8));
            }
        });
        mServer.createContext("/gm.bin", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mDownloads++;
                send(exchange, mFirmware);
            }
        });
        mServer.start();
        System.setProperty(URL_PROPERTY, getBaseUrl() + "/gm-fw.json");
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public int getDownloads() {
        return mDownloads;
    }

    public void stop() {
        mServer.stop(0);
        System.clearProperty(URL_PROPERTY);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
