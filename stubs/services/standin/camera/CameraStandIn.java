/*
 * Stand-in for the camera, a device that is not rebuilt here. Over Bluetooth LE (Robolectric's
 * Bluetooth shadows) it is a discoverable peripheral whose GATT service answers the app's reads,
 * writes and subscriptions from the camera's own state: whom it is registered to, whether it is
 * configured, its Wi-Fi surroundings, the network it is given, its time zone and language. Given
 * the user token, it registers itself with the cloud stand-in.
 */
package standin.camera;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldeza.camera.utils.ConstantStrings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.cloud.CloudStandIn;

public class CameraStandIn {

    private static final long ANSWER_MILLIS = 300, JOIN_MILLIS = 1500, ADVERTISE_MILLIS = 1000;
    private static final List<String> CHARACTERISTICS = Arrays.asList(ConstantStrings.wifiListUuid,
            ConstantStrings.wifiUuid, ConstantStrings.ssidUuid, ConstantStrings.pwUuid, ConstantStrings.languageUuid,
            ConstantStrings.ipUuid, ConstantStrings.USER_TOKEN_UUID, ConstantStrings.GET_INTERNET_STATUS_UUID,
            ConstantStrings.FOTA_STATUS_RESPONSE_UUID, ConstantStrings.CHECK_CONFIGURATION_STATUS_UUID,
            ConstantStrings.APP_VERSION_RESPONSE_UUID, ConstantStrings.CHECK_DEVICE_TOKEN_RESPONSE_UUID,
            ConstantStrings.DEVICE_TOKEN_STATUS_UUID, ConstantStrings.NODE_RESPONSE_UUID, ConstantStrings.timezoneUuid);

    public final String name, mac;
    /** "00" normal, "01" upgrading, "02" boot mode. */
    public String fotaStatus = "00";
    /** The user token the camera is registered to, or null. */
    public String owner;
    public boolean cloudFeature = true, turned;
    public String timeZone, language, ssid, password, ip = "";
    /** The Wi-Fi networks around the camera and their passwords ("" for an open one), each with internet. */
    public final Map<String, String> networks = new LinkedHashMap<>();
    /** Where the camera's web app answers on the phone's network, and its HTTPS port for access from anywhere. */
    public String webAddress = "127.0.0.1";
    public int tlsPort;
    public boolean remoteAccess;

    private final CloudStandIn mCloud;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService mService = new BluetoothGattService(UUID.fromString(ConstantStrings.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final Set<String> mSubscribed = new HashSet<>();
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mApp;
    private String mNodeAnswer = "00", mTokenCheck = "00";

    public CameraStandIn(String name, String mac, CloudStandIn cloud) {
        this.name = name;
        this.mac = mac;
        mCloud = cloud;
        networks.put("Home", "homepass1");
        networks.put("Office", "officepass2");
        media.put("media/photo1.jpg", picture());
        media.put("media/clip2.mp4", MP4_START);
    }

    /** The photos and videos on the camera's card, by name ("media/..."). */
    public final Map<String, byte[]> media = new LinkedHashMap<>();
    public boolean recording, storageFull;

    /**
     * The camera's HTTP API, for the one who holds its key as the bearer token: POST
     * /api/v1/snapshot saves a picture; PUT /api/v1/record starts or stops a recording, which is
     * saved when it stops. Answers the status and the JSON body.
     */
    String[] api(String request, String authorization, String body) {
        if (!("Bearer " + key()).equals(authorization)) {
            return new String[]{"401", "{\"error\":\"Not authorised\"}"};
        }
        if (request.equals("POST /api/v1/snapshot")) {
            if (storageFull) {
                return new String[]{"507", "{\"error\":\"The camera's card is full\"}"};
            }
            String name = "media/snapshot" + (media.size() + 1) + ".jpg";
            media.put(name, picture());
            return new String[]{"200", "{\"filename\":\"" + name + "\"}"};
        }
        if (request.equals("PUT /api/v1/record")) {
            boolean running = body.replace(" ", "").contains("\"running\":true");
            if (running == recording) {
                return new String[]{"409", "{\"error\":\"" + (running ? "The camera is recording already" : "The camera is not recording") + "\"}"};
            }
            if (running && storageFull) {
                return new String[]{"507", "{\"error\":\"The camera's card is full\"}"};
            }
            recording = running;
            if (!running) {
                media.put("media/clip" + (media.size() + 1) + ".mp4", MP4_START);
            }
            return new String[]{"200", "{\"running\":" + running + "}"};
        }
        return new String[]{"404", "{\"error\":\"No such request\"}"};
    }

    /** What a recording holds here: the start of an MP4 file, its file type box (a renderer is not rebuilt). */
    private static final byte[] MP4_START = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    /** A snapshot: a small JPEG of one colour, as the sensor sees the room here. */
    private static byte[] picture() {
        try {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0x26C6DA));
            g.fillRect(0, 0, 64, 48);
            g.dispose();
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the camera's web servers up: it answers searches once it is on a network. */
    public CameraStandIn serve() throws Exception {
        CameraWebApp.serve(this);
        return this;
    }

    /** Puts the camera on the phone's network, as if it had joined it before. */
    public CameraStandIn joined(String network) {
        ssid = network;
        password = networks.get(network);
        ip = webAddress;
        return this;
    }

    /** What it tells the phone of its access from anywhere, "" without it. */
    public String remoteLine() {
        return remoteAccess ? "RemoteUlo:" + name + "," + key() + ",127.0.0.1," + tlsPort + ",1" : "";
    }

    /** The key its remote access is stored under: its MAC address without colons. */
    public String key() {
        return mac.replace(":", "");
    }

    /** The camera's web app: a page with its links, which the app follows itself. */
    String page() {
        String base = "http://" + webAddress;
        return "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                + "<a href=\"rtsp://127.0.0.1:8554/live?header=" + key() + "\">Live view</a>"
                + "<a href=\"" + base + "/media?filesname=" + String.join(",", media.keySet()) + "\">Photos and videos</a>"
                + "<a href=\"" + base + "/media/all.zip\">Download all</a>"
                + "<a href=\"" + base + "/refreshAccessEverywhere\">Access everywhere</a>"
                + "<a href=\"" + base + "/discoveryPage\">Other cameras</a>"
                + "<script>function get_access_everywhere_parameters() { return \"" + remoteLine() + "\"; }</script>"
                + "</body></html>";
    }

    /** Makes the camera discoverable: it advertises every second to whoever scans. */
    public CameraStandIn advertise() {
        for (String uuid : CHARACTERISTICS) {
            if (cloudFeature || !uuid.equals(ConstantStrings.APP_VERSION_RESPONSE_UUID)) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY
                                | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                c.setValue(new byte[0]);
                c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(ConstantStrings.CLIENT_CHARACTERISTIC_CONFIG),
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                mService.addCharacteristic(c);
            }
        }
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback scanner : shadowOf(adapter).getLeScanCallbacks()) {
                    scanner.onLeScan(device, -50, new byte[0]);
                }
                mHandler.postDelayed(this, ADVERTISE_MILLIS);
            }
        });
        return this;
    }

    /** A phone connected: the camera serves its GATT service to it, and stands between the connection and the app's callback. */
    private void connected(BluetoothGatt gatt) {
        mGatt = gatt;
        mSubscribed.clear();
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.addDiscoverableService(mService);
        for (BluetoothGattCharacteristic c : mService.getCharacteristics()) {
            shadow.allowCharacteristicNotification(c);
        }
        mApp = shadow.getGattCallback();
        // the shadow answers at once, inside the app's call; a radio answers later, so each answer
        // reaches the app from the main looper, after the call has returned
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                mApp.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                mHandler.post(() -> mApp.onServicesDiscovered(g, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                mHandler.post(() -> mApp.onMtuChanged(g, mtu, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                subscribe(descriptor.getCharacteristic().getUuid().toString(),
                        !Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
                mHandler.post(() -> mApp.onDescriptorWrite(g, descriptor, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = read(c.getUuid().toString()).getBytes(StandardCharsets.UTF_8);
                mHandler.post(() -> {
                    c.setValue(value);
                    mApp.onCharacteristicRead(g, c, status);
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written(c.getUuid().toString(), new String(c.getValue(), StandardCharsets.UTF_8));
                mHandler.post(() -> mApp.onCharacteristicWrite(g, c, status));
            }
        });
        mHandler.postDelayed(() -> shadow.notifyConnection(mac), ANSWER_MILLIS);
    }

    /** Status characteristics tell a new subscriber their value at once; the others notify when they change. */
    private void subscribe(String uuid, boolean on) {
        if (!on) {
            mSubscribed.remove(uuid);
            return;
        }
        mSubscribed.add(uuid);
        if (uuid.equals(ConstantStrings.FOTA_STATUS_RESPONSE_UUID)) {
            notifyApp(uuid, fotaStatus);
        } else if (uuid.equals(ConstantStrings.GET_INTERNET_STATUS_UUID)) {
            notifyApp(uuid, online() ? "01" : "00");
        } else if (uuid.equals(ConstantStrings.NODE_RESPONSE_UUID)) {
            notifyApp(uuid, mNodeAnswer);
        } else if (uuid.equals(ConstantStrings.CHECK_DEVICE_TOKEN_RESPONSE_UUID)) {
            notifyApp(uuid, mTokenCheck);
        }
    }

    private String read(String uuid) {
        if (uuid.equals(ConstantStrings.DEVICE_TOKEN_STATUS_UUID)) {
            return owner == null ? "00" : "01";
        } else if (uuid.equals(ConstantStrings.CHECK_CONFIGURATION_STATUS_UUID)) {
            return timeZone == null ? "00" : "01";
        } else if (uuid.equals(ConstantStrings.ipUuid)) {
            return ip;
        } else if (uuid.equals(ConstantStrings.wifiUuid)) {
            return turned ? "01" : "00";
        } else if (uuid.equals(ConstantStrings.ssidUuid)) {
            return online() ? ssid : "";
        } else if (uuid.equals(ConstantStrings.wifiListUuid)) {
            // a read asks for a scan: the networks follow one a notification
            for (String network : networks.keySet()) {
                notifyApp(uuid, network);
            }
            notifyApp(uuid, "**end**");
        } else if (uuid.equals(ConstantStrings.FOTA_STATUS_RESPONSE_UUID)) {
            return fotaStatus;
        }
        return "";
    }

    private void written(String uuid, String value) {
        if (uuid.equals(ConstantStrings.timezoneUuid)) {
            timeZone = value;
        } else if (uuid.equals(ConstantStrings.languageUuid)) {
            language = value;
        } else if (uuid.equals(ConstantStrings.ssidUuid)) {
            ssid = value;
        } else if (uuid.equals(ConstantStrings.pwUuid)) {
            password = value.equals("null") ? "" : value;
            mHandler.postDelayed(this::join, JOIN_MILLIS);
        } else if (uuid.equals(ConstantStrings.CHECK_DEVICE_TOKEN_RESPONSE_UUID)) {
            mTokenCheck = value.equals(owner) ? "01" : "00";
        } else if (uuid.equals(ConstantStrings.USER_TOKEN_UUID)) {
            boolean registered = online() && mCloud.register(value, name, mac) != null;
            if (registered) {
                owner = value;
            }
            mNodeAnswer = registered ? "01" : "00";
        }
    }

    /** Joins the network it was given, if it is around and the password is right, and tells its new address. */
    private void join() {
        ip = password != null && password.equals(networks.get(ssid)) ? webAddress : "";
        if (!ip.isEmpty()) {
            notifyApp(ConstantStrings.ipUuid, ip);
        }
    }

    public boolean online() {
        return !ip.isEmpty();
    }

    /** Turns the camera over, as the user does when the app asks; it tells a subscriber. */
    public void turn() {
        turned = true;
        notifyApp(ConstantStrings.wifiUuid, "01");
    }

    private void notifyApp(String uuid, String value) {
        mHandler.postDelayed(() -> {
            if (mGatt != null && mSubscribed.contains(uuid)) {
                BluetoothGattCharacteristic c = mService.getCharacteristic(UUID.fromString(uuid));
                c.setValue(value.getBytes(StandardCharsets.UTF_8));
                mApp.onCharacteristicChanged(mGatt, c);
            }
        }, ANSWER_MILLIS);
    }
}
