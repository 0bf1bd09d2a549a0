/*
 * Stand-in for the cloud service, which signs users in and commands cameras and is not rebuilt
 * here: a small HTTP server on 127.0.0.1 that answers the endpoints of GlobalKeys in the format the
 * app's handlers send (an XML <DATA> body, or headers for the GETs) and its parsers read, computed
 * from the request and its own state in memory: accounts, sessions, one-time codes and each
 * account's cameras. The start and the tests start it and point camera.baseUrl and
 * camera.firmwareUrl at it.
 */
package standin.cloud;

import com.aldeza.camera.utils.PasswordUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class CloudStandIn {

    /** The message a login with a one-time code answers; the app compares it with its set_new_password string. */
    public static final String SET_NEW_PASSWORD = "Please set a new password";
    static final String SESSION_EXPIRED = "Session Expired";
    static final long CAMERA_DELAY_MILLIS = 500;
    static final String STORAGE_FULL = "The camera's storage is full";
    /** The newest firmware the firmware list offers, as VERSION is written: bsp.apk.stm. */
    public static final String LATEST_FIRMWARE = "02.06.3";

    private static CloudStandIn sRunning;

    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, Account> mSessions = new HashMap<>();
    private final Map<String, Camera> mCameras = new LinkedHashMap<>();

    public static class Account {
        public String email, password, userId, userToken, oneTimeCode;
        public final List<Camera> cameras = new ArrayList<>();
    }

    public static class Camera {
        public String id, name, mac, token, ip = "127.0.0.1", version = "02.05.3", upgrade = "00";
        public String resolution = "", bitrate = "", notification = "1", autoBackup = "0", mode = "";
        public String irisHue = "50", irisSize = "50", pupilSize = "50", reflection = "none";
        public int live = 1, percentage, storageFree = 35;
        public boolean recording;
    }

    /** Starts the one stand-in of this process, or returns it if it runs already, and points the app's settings at it. */
    public static synchronized CloudStandIn start() throws IOException {
        if (sRunning == null) {
            sRunning = new CloudStandIn();
            System.setProperty("camera.baseUrl", sRunning.baseUrl());
            System.setProperty("camera.firmwareUrl", sRunning.baseUrl() + "firmware/list");
        }
        return sRunning;
    }

    private CloudStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /**
     * Reads accounts and their cameras from a seed file: "account EMAIL PASSWORD" lines, each
     * followed by "camera NAME,MAC,LIVE,UPGRADE,VERSION" lines for that account.
     */
    public synchronized void seed(Path file) throws IOException {
        Account account = null;
        for (String line : Files.readAllLines(file)) {
            String[] w = line.trim().split("\\s+", 2);
            if (w[0].equals("account")) {
                String[] a = w[1].split("\\s+");
                account = account(a[0], a[1]);
            } else if (w[0].equals("camera") && account != null) {
                String[] c = w[1].split(",");
                Camera camera = addCamera(account, c[0], c[1]);
                camera.live = Integer.parseInt(c[2]);
                camera.upgrade = c[3];
                camera.version = c[4];
            }
        }
    }

    /** The account with this e-mail, made with this password if there is none. */
    public synchronized Account account(String email, String password) {
        return mAccounts.containsKey(email) ? mAccounts.get(email) : newAccount(email, PasswordUtils.getPassword(password));
    }

    /** The one-time code the last forgotten-password request sent to this e-mail, as the e-mail would show it. */
    public synchronized String oneTimeCode(String email) {
        return mAccounts.get(email).oneTimeCode;
    }

    /** Adds a camera to the account whose user token this is, as a camera does when it registers; null for an unknown token. */
    public synchronized Camera register(String userToken, String name, String mac) {
        for (Account account : mAccounts.values()) {
            if (account.userToken.equals(userToken)) {
                for (Camera camera : account.cameras) {
                    if (camera.mac.equals(mac)) {
                        return camera;
                    }
                }
                return addCamera(account, name, mac);
            }
        }
        return null;
    }

    public synchronized Camera camera(String id) {
        return mCameras.get(id);
    }

    private Account newAccount(String email, String password) {
        Account account = new Account();
        account.email = email;
        account.password = password;
        account.userId = String.valueOf(mAccounts.size() + 1);
        account.userToken = token();
        mAccounts.put(email, account);
        return account;
    }

    private Camera addCamera(Account account, String name, String mac) {
        Camera camera = new Camera();
        camera.id = String.valueOf(mCameras.size() + 1);
        camera.name = name;
        camera.mac = mac;
        camera.token = token();
        mCameras.put(camera.id, camera);
        account.cameras.add(camera);
        return camera;
    }

    private String token() {
        return Long.toHexString(mRandom.nextLong() & Long.MAX_VALUE);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> in = read(exchange);
        if (path.equals("device/create-snapshot") || path.endsWith("-videorecording")) {
            relayToCamera();
        }
        String answer;
        synchronized (this) {
            answer = answer(path, in);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.equals("firmware/list") ? "application/json" : "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(answer.isEmpty() ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's values: the tags under the XML body's root, and the headers the GETs carry. */
    private static Map<String, String> read(HttpExchange exchange) throws IOException {
        Map<String, String> in = new HashMap<>();
        for (String header : new String[]{"SESSIONTOKEN", "DEVICEID"}) {
            String value = exchange.getRequestHeaders().getFirst(header);
            if (value != null) {
                in.put(header.equals("SESSIONTOKEN") ? "SESSION_TOKEN" : header, value);
            }
        }
        try (InputStream body = exchange.getRequestBody()) {
            byte[] bytes = body.readAllBytes();
            if (bytes.length > 0) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
                for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        in.put(n.getNodeName(), n.getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        return in;
    }

    private String answer(String path, Map<String, String> in) {
        switch (path) {
            case "api/register": {
                String email = in.get("USER_EMAIL");
                if (mAccounts.containsKey(email)) {
                    return reply("0", "This e-mail is already registered");
                }
                newAccount(email, in.get("USER_PWD"));
                return reply("1", "Your account is made, please log in");
            }
            case "api/login": {
                Account account = mAccounts.get(in.get("USER_EMAIL"));
                String password = in.get("USER_PWD");
                boolean byCode = account != null && account.oneTimeCode != null
                        && PasswordUtils.getPassword(account.oneTimeCode).equals(password);
                if (account == null || !(byCode || account.password.equals(password))) {
                    return reply("0", "The e-mail or the password is wrong");
                }
                String session = token();
                mSessions.put(session, account);
                return reply("1", byCode ? SET_NEW_PASSWORD : "Welcome", "USER_ID", account.userId,
                        "USER_TOKEN", account.userToken, "DATA", session);
            }
            case "api/forgotpassword": {
                Account account = mAccounts.get(in.get("USER_EMAIL"));
                if (account == null) {
                    return reply("0", "No account has this e-mail");
                }
                account.oneTimeCode = String.format("%06d", mRandom.nextInt(1000000));
                System.out.println("[cloud stand-in] one-time code for " + account.email + ": " + account.oneTimeCode);
                return reply("1", "A code is on its way to your e-mail");
            }
            case "firmware/list":
                return "{\"data\":{\"version_apq\":\"" + LATEST_FIRMWARE.substring(0, 2) + "\",\"version_apk\":\""
                        + LATEST_FIRMWARE.substring(3, 5) + "\",\"version_stm\":\"" + LATEST_FIRMWARE.substring(6) + "\"}}";
        }
        Account account = mSessions.get(in.get("SESSION_TOKEN"));
        if (account == null) {
            return path.equals("device/list") ? "<DEVICELIST><MESSAGE>" + SESSION_EXPIRED + "</MESSAGE></DEVICELIST>"
                    : reply("0", SESSION_EXPIRED);
        }
        switch (path) {
            case "api/editProfile": {
                String old = in.get("USER_OLDPWD");
                boolean byCode = account.oneTimeCode != null && PasswordUtils.getPassword(account.oneTimeCode).equals(old);
                if (!byCode && !account.password.equals(old)) {
                    return reply("0", "The code is wrong");
                }
                account.password = in.get("USER_PWD");
                account.oneTimeCode = null;
                return reply("1", "Your new password is set, please log in");
            }
            case "api/reset-password":
                account.password = in.get("USER_PWD");
                mSessions.values().removeIf(signedIn -> signedIn == account);
                return reply("1", "Your password is changed, please log in again");
            case "device/list":
                return deviceList(account);
        }
        Camera camera = mCameras.get(in.get("DEVICEID"));
        if (camera == null || !account.cameras.contains(camera)) {
            return reply("0", "This camera is not in your account", "DEVICELIVESTATUS", "0");
        }
        return cameraAnswer(path, in, camera);
    }

    private String deviceList(Account account) {
        StringBuilder xml = new StringBuilder("<DEVICELIST>");
        for (Camera camera : account.cameras) {
            xml.append("<DATA>").append(tags("DEVICENAME", camera.name, "DEVICEMAC", camera.mac, "DEVICETOKEN", camera.token,
                    "DEVICEIP", camera.ip, "DEVICEUPGRADESTATUS", camera.upgrade, "DEVICELIVESTATUS", String.valueOf(camera.live),
                    "DEVICEID", camera.id)).append("</DATA>");
            advanceUpgrade(camera);
        }
        return xml.append(tags("MESSAGE", account.cameras.isEmpty() ? "No camera in your account yet" : "Your cameras"))
                .append("</DEVICELIST>").toString();
    }

    /** Once the list has shown a downloaded camera (02), it is installing (03) the next time, then done with the new version. */
    private static void advanceUpgrade(Camera camera) {
        switch (camera.upgrade) {
            case "02":
                camera.upgrade = "03";
                break;
            case "03":
                camera.upgrade = "00";
                camera.version = LATEST_FIRMWARE;
                break;
        }
    }

    private String cameraAnswer(String path, Map<String, String> in, Camera camera) {
        String live = String.valueOf(camera.live);
        if (camera.live != 1) {
            return reply("0", "The camera is offline", "DEVICELIVESTATUS", live);
        }
        switch (path) {
            case "firmware/latestVersion":
                return reply("1", "Camera settings", "DEVICELIVESTATUS", live, "VERSION", camera.version,
                        "RESOLUTION", camera.resolution, "BITRATE", camera.bitrate, "NOTIFICATION", camera.notification,
                        "DEVICENAME", camera.name, "DEVICE_IP", camera.ip, "SDCARD", String.valueOf(camera.storageFree));
            case "device/rnbsUpdate":
                camera.resolution = changed(in, "RESOLUTION", camera.resolution);
                camera.bitrate = changed(in, "BITRATE", camera.bitrate);
                camera.notification = changed(in, "NOTIFICATION", camera.notification);
                camera.name = changed(in, "DEVICENAME", camera.name);
                return reply("1", "The settings are saved", "DEVICELIVESTATUS", live);
            case "device/sdautoUpdate":
                camera.autoBackup = in.get("SDCARD");
                return reply("1", "1".equals(camera.autoBackup) ? "Auto backup is on" : "Auto backup is off", "DEVICELIVESTATUS", live);
            case "device/upgrade":
                if (!camera.upgrade.equals("00") || camera.version.equals(LATEST_FIRMWARE)) {
                    return reply("0", "No upgrade to start", "DEVICELIVESTATUS", live);
                }
                camera.upgrade = "01";
                camera.percentage = 0;
                return reply("1", "The upgrade has started", "DEVICELIVESTATUS", live);
            case "device/getPercentage":
                if (camera.upgrade.equals("01")) {
                    camera.percentage += 25;
                    if (camera.percentage >= 100) {
                        camera.upgrade = "02";
                    }
                }
                return reply("1", "Upgrade status", "DEVICELIVESTATUS", live, "FIRMWARESTATUS", camera.upgrade,
                        "PERCENTAGE", String.valueOf(camera.percentage));
            case "device/geteyedata":
                return reply("1", "Eye data", "DEVICELIVESTATUS", live, "PUPILSIZE", camera.pupilSize, "IRISSIZE", camera.irisSize,
                        "IRISHUE", camera.irisHue, "REFLECTION", camera.reflection);
            case "device/seteyedata":
                camera.pupilSize = in.get("PUPILSIZE");
                camera.irisSize = in.get("IRISSIZE");
                camera.irisHue = in.get("IRISHUE");
                camera.reflection = in.get("REFLECTION");
                return reply("1", "The eyes are saved", "DEVICELIVESTATUS", live);
            case "device/alertmode":
                camera.mode = "1".equals(in.get("ALERTMODE")) ? "alert" : "";
                return reply("1", camera.mode.isEmpty() ? "Alert mode is off" : "Alert mode is on", "DEVICELIVESTATUS", live);
            case "device/request-downloadvideo":
                return reply("1", "The stream is ready", "DEVICELIVESTATUS", live, "MODE", camera.mode, "PROXY_IP", "127.0.0.1",
                        "PROXY_PORT", "8554", "DEVICETOKEN", camera.token);
            case "device/stop-videostreaming":
                return reply("1", "The stream is stopped", "DEVICELIVESTATUS", live);
            case "device/create-snapshot":
                if (camera.storageFree <= 0) {
                    return reply("0", STORAGE_FULL, "DEVICELIVESTATUS", live);
                }
                return reply("1", "The snapshot is taken", "DEVICELIVESTATUS", live);
            case "device/start-videorecording":
                if (camera.storageFree <= 0) {
                    return reply("0", STORAGE_FULL, "DEVICELIVESTATUS", live);
                }
                if (camera.recording) {
                    return reply("0", "The camera is recording already", "DEVICELIVESTATUS", live);
                }
                camera.recording = true;
                return reply("1", "The recording has started", "DEVICELIVESTATUS", live);
            case "device/stop-videorecording":
                if (!camera.recording) {
                    return reply("0", "The camera is not recording", "DEVICELIVESTATUS", live);
                }
                camera.recording = false;
                return reply("1", "The recording is saved", "DEVICELIVESTATUS", live);
        }
        return "";
    }

    /** A command the camera carries out is answered once the camera has: about half a second. */
    private static void relayToCamera() {
        try {
            Thread.sleep(CAMERA_DELAY_MILLIS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static String changed(Map<String, String> in, String tag, String old) {
        String value = in.get(tag);
        return value == null || value.isEmpty() ? old : value;
    }

    private static String reply(String status, String message, String... more) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE>" + tags("STATUS", status, "MESSAGE", message) + tags(more) + "</RESPONSE>";
    }

    private static String tags(String... pairs) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            String value = pairs[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(pairs[i]).append('>').append(value).append("</").append(pairs[i]).append('>');
        }
        return xml.toString();
    }
}
