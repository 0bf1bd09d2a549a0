/*
 * Stand-in for the cameras' network side, part of the camera stand-in: the answer to the app's
 * "Find Ulo" search (UDP on 127.0.0.1:8888), and each camera's web server, plain HTTP on port 80
 * of its own loopback address for the phone on the same network, and HTTPS on a port of
 * 127.0.0.1 for access from anywhere, its certificate signed by the CA whose certificate the app
 * ships as assets/rootCA.pem (the CA's key is ca.key here, the server's keystore camera.p12).
 * Both serve the camera's web app page, a HEAD wake-up and the camera's HTTP API.
 */
package standin.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CameraWebApp {

    static final int DISCOVERY_PORT = 8888;
    private static final List<CameraStandIn> sCameras = new ArrayList<>();
    private static DatagramSocket sDiscovery;

    /** Puts the camera's web servers up and has it answer searches; its web address is set. */
    static synchronized void serve(CameraStandIn camera) throws Exception {
        InetAddress address = InetAddress.getByName("127.0.0." + (10 + sCameras.size()));
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", exchange -> answer(camera, exchange));
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", exchange -> answer(camera, exchange));
        https.start();
        camera.webAddress = address.getHostAddress();
        camera.tlsPort = https.getAddress().getPort();
        sCameras.add(camera);
        if (sDiscovery == null) {
            sDiscovery = new DatagramSocket(DISCOVERY_PORT, InetAddress.getLoopbackAddress());
            Thread discovery = new Thread(CameraWebApp::answerSearches, "camera discovery");
            discovery.setDaemon(true);
            discovery.start();
        }
        System.setProperty("camera.discoveryAddress", "127.0.0.1");
    }

    /** The camera carries a command out before it answers: about half a second. */
    private static void takesAMoment() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static SSLContext tls() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/services/standin/camera/camera.p12")) {
            keys.load(in, "camera".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "camera".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        return tls;
    }

    /** Every camera that hears "Find Ulo" answers: the ones on the phone's network with their address, and each with remote access also with its remote line. */
    private static void answerSearches() {
        byte[] buffer = new byte[512];
        while (true) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                sDiscovery.receive(request);
                if (!new String(request.getData(), 0, request.getLength(), StandardCharsets.UTF_8).equals("Find Ulo")) {
                    continue;
                }
                List<String> answers = new ArrayList<>();
                synchronized (CameraWebApp.class) {
                    for (CameraStandIn camera : sCameras) {
                        if (camera.online()) {
                            answers.add("Ulo:" + camera.name + "," + camera.ip);
                        }
                        if (camera.remoteAccess) {
                            answers.add(camera.remoteLine());
                        }
                    }
                }
                for (String answer : answers) {
                    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                    sDiscovery.send(new DatagramPacket(bytes, bytes.length, request.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void answer(CameraStandIn camera, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/html; charset=UTF-8", body = null;
        byte[] bytes = null;
        synchronized (camera) {
            if (path.equals("/")) {
                body = camera.page();
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                if (cookie != null) {
                    System.out.println("[camera stand-in] " + camera.name + ": the web app opens for " + cookie);
                }
            } else if (path.equals("/access-everywhere")) {
                type = "text/plain";
                body = camera.remoteLine();
            } else if (path.startsWith("/api/v1/")) {
                type = "application/json";
                takesAMoment();
                String request;
                try (InputStream in = exchange.getRequestBody()) {
                    request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                String[] answer = camera.api(exchange.getRequestMethod() + " " + path,
                        exchange.getRequestHeaders().getFirst("Authorization"), request);
                status = Integer.parseInt(answer[0]);
                body = answer[1];
                System.out.println("[camera stand-in] " + camera.name + ": " + exchange.getRequestMethod() + " " + path + " " + request + " -> " + status + " " + body);
            } else if (camera.media.containsKey(path.substring(1))) {
                type = path.endsWith(".jpg") ? "image/jpeg" : "video/mp4";
                bytes = camera.media.get(path.substring(1));
            } else {
                status = 404;
                body = "{\"error\":\"no such page\"}";
            }
        }
        if (bytes == null) {
            bytes = body.getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }
}
