/*
 * Runs an Android service that connects to one BLE peripheral by address and discovers its GATT
 * services. It files the characteristics of the service matching ConstantStrings.SERVICE_UUID into
 * public static fields, then passes reads, notifications and write results to the listener in
 * ConstantStrings.mBluetoothConnectionStateInterface. Control runs from connect through
 * connectGatt to onConnectionStateChange, which starts discovery; onServicesDiscovered sorts the
 * characteristics and subscribes to the fota status one. Most notification branches hand their
 * value to the listener and then switch notifications off, so each subscription yields one value;
 * the wifi list gathers entries until an end marker. Other classes reach the adapter, gatt and
 * characteristics through the static fields, and reads, writes and subscriptions return early
 * until both adapter and gatt are set.
 */
package com.aldeza.camera.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.aldeza.camera.utils.ConstantStrings;
import com.aldeza.camera.utils.Logs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Meant to be started with an Intent carrying a "deviceAddress" extra; onBind returns null, so it
 * cannot be bound.
 */
public class BluetoothLeService extends Service {
  private static final String TAG = BluetoothLeService.class.getSimpleName();
  private Context mContext;
  /**
   * Filled from the current gatt each time services are discovered; null when no gatt is held.
   */
  private List<BluetoothGattService> gattServicesList;
  /**
   * Rebuilt empty on every discovery and given each characteristic that matched one of the known
   * UUIDs.
   */
  private ArrayList<BluetoothGattCharacteristic> mGattCharacteristics;
  /**
   * Static, so the adapter set by initialize in one instance is seen by every instance, including
   * one made by getInstance.
   */
  public static BluetoothAdapter mBluetoothAdapter;
  private BluetoothManager mBluetoothManager;
  /**
   * Address of the last device for which connectGatt was called.
   */
  public static String mBluetoothDeviceAddress;
  /**
   * Set by connect, replaced by the callback's gatt after a successful discovery, and set to null
   * by close.
   */
  public static BluetoothGatt mBluetoothGatt;
  public static BluetoothLeService mBluetoothLeService;
  private String activityname;

  /**
   * Set by onBLEServiceDiscovered when a UUID matches; this class never clears them, so a value
   * from an earlier connection stays until a new discovery matches that UUID again.
   */
  public static BluetoothGattCharacteristic ssid_gattCharacterstics;
  public static BluetoothGattCharacteristic pwd_gattCharacterstics;
  public static BluetoothGattCharacteristic timezone_gattCharacterstics;
  public static BluetoothGattCharacteristic deviceToken_gattCharacterstics;
  public static BluetoothGattCharacteristic internetStatus_gattCharacterstics;
  public static BluetoothGattCharacteristic configurationStatus_gattCharacterstics;
  public static BluetoothGattCharacteristic userToken_gattCharacteristics;
  public static BluetoothGattCharacteristic nodeResponse_gattCharacteristics;
  public static BluetoothGattCharacteristic wifiList_gattCharacterstics;
  public static BluetoothGattCharacteristic ip_gattCharacterstics;
  public static BluetoothGattCharacteristic appVersion_gattCharacterstics;
  public static BluetoothGattCharacteristic fotaStatus_gattCharacterstics;
  public static BluetoothGattCharacteristic checkDeviceToken_gattCharacterstics;


  /**
   * Holds distinct network entries from wifi-list notifications; cleared only in connect, and
   * handed to the listener by reference.
   */
  private ArrayList<String> wifiList=new ArrayList<>();
  /**
   * The static field is assigned only here, so the instance Android creates when the service is
   * started is not the one returned; an instance made with new has had no onCreate, so its
   * mContext is null.
   */
  public static BluetoothLeService getInstance() {
    if (mBluetoothLeService == null) {
      mBluetoothLeService = new BluetoothLeService();
    }
    return mBluetoothLeService;
  }
  /**
   * Takes the first device reported, with no filter on name or scan record, stops the scan and
   * connects to it; used by autoReconnect.
   */
  BluetoothAdapter.LeScanCallback mBLEScanCallback = new BluetoothAdapter.LeScanCallback() {
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi,
        byte[] scanRecord) {
      Logs.showLog(TAG, "Device  found : " + device.getAddress());
      // Stopping first keeps later scan results from starting more connections to other devices.
      mBluetoothAdapter.stopLeScan(mBLEScanCallback);
      connect(device.getAddress());
    }
  };

  /**
   * Only asks the stack to search; the result arrives later in onServicesDiscovered. Does nothing
   * when no gatt is held.
   */
  public void startServiceDiscovery() {
    if (mBluetoothGatt != null) {
      mBluetoothGatt.discoverServices();
    }
  }

  /**
   * Android calls these methods on a binder thread, not the main thread, so UI work must be
   * posted, as showWriteFailed does.
   */
  private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
      // Only newState is checked, not status. Discovery is requested before the listener hears of
      // the connection, but discovery results always arrive later through onServicesDiscovered.
      if (newState == BluetoothProfile.STATE_CONNECTED) {
        // Stops a scan that autoReconnect may have left running.
        mBluetoothAdapter.stopLeScan(mBLEScanCallback);
        startServiceDiscovery();
        Logs.showLog(TAG, "Connected from GATT server.");
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onDeviceConnected(gatt.getDevice());
        }
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        Logs.showLog(TAG, "Disconnected from GATT server.");
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onDeviceDisconnected();
        }
      } else {
        // Connecting and disconnecting states land here and are only logged.
        Logs.showLog(TAG,
            "********* Some other State : " + newState + " ******************");
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      if (status == BluetoothGatt.GATT_SUCCESS) {
        Logs.showLog(TAG, " Services Discovered");
        // The static fields are filled before the listener runs, so it can use them at once. The
        // listener call waits for onBLEServiceDiscovered, including its one-second sleep when the
        // subscription is made.
        mBluetoothGatt = gatt;
        onBLEServiceDiscovered();
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onDeviceServiceDiscovery(status, gatt.getDevice());
        }
      } else {
        // On failure the listener still gets the status first, and then disconnect closes the gatt
        // and clears mBluetoothGatt.
        Logs.showErrorLog(TAG, "onServicesDiscovered received: " + status);
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onDeviceServiceDiscovery(status, gatt.getDevice());
        }
        disconnect();
      }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic, int status) {

      // Matching uses equals on UUID.toString, which gives lowercase hex, so the constants must be
      // lowercase to match here; discovery compares with equalsIgnoreCase instead.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        Logs.showLog(TAG,
            "On Charaterstics Read " + characteristic.getUuid().toString());

        if (characteristic.getUuid().toString().equals(ConstantStrings.DEVICE_TOKEN_STATUS_UUID)) {

          // The bytes are decoded with the platform default charset, UTF-8 on Android.
          String deviceTokenStatus = new String(characteristic.getValue());
          Logs.showLog(TAG,
              "On Charaterstics Read: DEVICE_TOKEN_STATUS_UUID Value :"
                  + deviceTokenStatus);

          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onDeviceTokenResponse(deviceTokenStatus);
          }

        } else if (characteristic.getUuid().toString().equals(ConstantStrings.CHECK_CONFIGURATION_STATUS_UUID)) {

          String configurationStatus = new String(characteristic.getValue());
          Logs.showLog(TAG,
              "On Charaterstics Read: CHECK_CONFIGURATION_STATUS_UUID Value :"
                  + configurationStatus);

          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onConfigurationStatusResponse(configurationStatus);
          }

        } else if (characteristic.getUuid().toString().equals(ConstantStrings.ipUuid)) {

          String ipStatus = new String(characteristic.getValue());
          Logs.showLog(TAG,
              "On Charaterstics Read: ip Value :"
                  +ipStatus);
          Logs.showLog(TAG,
              "On Charaterstics Read: ip Value :"
                  + ConstantStrings.needToEnter);
          // A read ip value goes to the listener only while needToEnter is true; otherwise it is
          // just logged. The notification path below has no such gate.
          if (ConstantStrings.needToEnter) {


            if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
              ConstantStrings.mBluetoothConnectionStateInterface.onIpStatusResponse(ipStatus);
            }
          }
        }
        else if (characteristic.getUuid().toString().equals(ConstantStrings.CHECK_DEVICE_TOKEN_RESPONSE_UUID)) {
          String response = new String(characteristic.getValue());
          // An empty read is dropped here, while the notification path forwards even an empty
          // value.
          if(!response.equals("")) {
            if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
              ConstantStrings.mBluetoothConnectionStateInterface.onCheckDeviceTokenStatusResponse(response);
            }
          }
        } else {
          Logs.showLog(TAG, " Some Other characterstics have data to read");
        }

      } else if (status == BluetoothGatt.GATT_READ_NOT_PERMITTED) {
        Logs.showErrorLog(TAG, "Read is not Permitted");
      } else {
        Logs.showErrorLog(TAG, "Reading Failed");
      }

    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic) {
      Logs.showLog(TAG, "onCharacteristicChanged");
      // Each notification carries one entry. For example the values "A", "B", "A", "**end**" hand
      // the listener the list [A, B].
      if (characteristic.getUuid().toString().equals(ConstantStrings.wifiListUuid)) {
        String s = new String(characteristic.getValue());
        Log.d(TAG, "onCharacteristicChanged: Wifi Value :"+s);
        // "**end**" marks the last entry of the network list
        if(s.equals("**end**")) {
          Log.d(TAG, "onCharacteristicChanged: "+wifiList.size());
          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onWifiListResponse(wifiList);
          }
          // The list is not cleared here. A second listing in the same connection adds to the old
          // entries, and the listener gets the same list object again.
          disableNotification(characteristic);

        }else {
          // contains keeps each entry once, comparing whole strings.
          if(!wifiList.contains(s)){
            wifiList.add(s);
          }
        }
      } else if (characteristic.getUuid().toString()
          .equals(ConstantStrings.GET_INTERNET_STATUS_UUID)) {
        // This branch and the ones after it each forward one value and then disable notifications.
        // A notification from a UUID not matched here leaves notifications on.
        String s = new String(characteristic.getValue());
        Log.d(TAG, "onCharacteristicChanged: Internet Value :"+s);
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onNotifyInternetStatusResponse(s);
        }
        disableNotification(characteristic);
      } else if (characteristic.getUuid().toString()
          .equals(ConstantStrings.NODE_RESPONSE_UUID)) {
        // The log text says Internet although this branch handles the node response UUID.
        String response = new String(characteristic.getValue());
        Log.d(TAG, "onCharacteristicChanged: Internet Value :"+response);
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onNodeResponse(response);
        }
        disableNotification(characteristic);
      } else if (characteristic.getUuid().toString()
          .equals(ConstantStrings.ipUuid)) {

        String ipStatus = new String(characteristic.getValue());
        Logs.showLog(TAG,
            "On Charaterstics change: ip Value :"
                +ipStatus);
        // An empty ip value is not forwarded, but notifications are still switched off.
        if(!ipStatus.equals("")) {
          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onIpStatusResponse(ipStatus);
          }
        }
        disableNotification(characteristic);
      } else if (characteristic.getUuid().toString()
          .equals(ConstantStrings.FOTA_STATUS_RESPONSE_UUID)) {

        String fotaStatus = new String(characteristic.getValue());
        Logs.showLog(TAG,
            "On Charaterstics change: Fota Value :"
                +fotaStatus);
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onFotaStatusResponse(fotaStatus);
        }
        disableNotification(characteristic);
      }else if (characteristic.getUuid().toString().equals(ConstantStrings.CHECK_DEVICE_TOKEN_RESPONSE_UUID)) {
        // The answer can reach the listener twice: once here and once through the read that
        // enableNotification schedules, which drops empty values.
        String response = new String(characteristic.getValue());
        if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
          ConstantStrings.mBluetoothConnectionStateInterface.onCheckDeviceTokenStatusResponse(response);
        }
        disableNotification(characteristic);
      }

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic, int status) {
      // A successful write matched by UUID only notifies the listener; for the check-device-token
      // characteristic it starts a subscription.
      if (status == BluetoothGatt.GATT_SUCCESS) {
        if (characteristic.getUuid().toString().equals(ConstantStrings.timezoneUuid)) {
          Logs.showLog(TAG, "Time Zone write");
          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onTimeZoneWriteResponse();
          }

        }
        else if (characteristic.getUuid().toString().equals(ConstantStrings.ssidUuid)) {
          Logs.showLog(TAG, "SSID write");
          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onSSIDWriteResponse();
          }
        }
        else if (characteristic.getUuid().toString().equals(ConstantStrings.pwUuid)) {
          Logs.showLog(TAG, "Password write");
          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onPwdWriteResponse();
          }
        }
        else if (characteristic.getUuid().toString().equals(ConstantStrings.USER_TOKEN_UUID)) {
          Logs.showLog(TAG, "USER_TOKEN_UUID write");
          if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
            ConstantStrings.mBluetoothConnectionStateInterface.onUserTokenResponse();
          }
        }
        else if (characteristic.getUuid().toString().equals(ConstantStrings.CHECK_DEVICE_TOKEN_RESPONSE_UUID)) {
          Logs.showLog(TAG, "CHECK_DEVICE_TOKEN_RESPONSE_UUID write");
          try {
            // Sleeps one second on the callback thread before subscribing, so other GATT callbacks
            // wait until it ends.
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }

          // Uses the static field set at discovery, not the characteristic passed in; both hold
          // the same UUID.
          enableNotification(checkDeviceToken_gattCharacterstics);
        }
      } else if (status == BluetoothGatt.GATT_WRITE_NOT_PERMITTED) {
        // Both failure branches show the same toast, and the listener is not told.
        showWriteFailed();
      } else {
        showWriteFailed();

      }
    }
  };

  /**
   * mContext is the application context, not an Activity, so the toast is posted to the main
   * thread from the GATT callback thread.
   */
  private void showWriteFailed() {
    // The toast is posted to the main looper because Toast needs a looper thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        Toast.makeText(mContext, "Write Failed", Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Walks every discovered service; only the one whose UUID equals SERVICE_UUID, ignoring case, is
   * searched for characteristics, and each other service just logs a message.
   */
  private void onBLEServiceDiscovered() {
    gattServicesList = getSupportedGattServices();
    mGattCharacteristics = new ArrayList<>();
    if (gattServicesList != null) {

      Logs.showLog(TAG, "BLE service List " + gattServicesList.size());
      for (BluetoothGattService mGattService : gattServicesList) {
        String serviceUuid = mGattService.getUuid().toString();
        Logs.showLog(TAG, "uuid-------------" + serviceUuid);
        if (serviceUuid.equalsIgnoreCase(ConstantStrings.SERVICE_UUID)) {
          Logs.showLog(TAG, "inside services.........");
          List<BluetoothGattCharacteristic> gattCharacteristics = mGattService
              .getCharacteristics();
          if (gattCharacteristics != null) {

            // The else-if chain files each characteristic under at most one known UUID;
            // characteristics matching none are ignored.
            for (BluetoothGattCharacteristic mBlueGattCharacteristic : gattCharacteristics) {
              String characteristicUuid = mBlueGattCharacteristic.getUuid()
                  .toString();

              if (characteristicUuid
                  .equalsIgnoreCase(ConstantStrings.ssidUuid)) {
                Logs.showLog(TAG,
                    "Characteristics Rx(Write) Found :"
                        + mBlueGattCharacteristic.getUuid());
                mGattCharacteristics.add(mBlueGattCharacteristic);
                ssid_gattCharacterstics = mBlueGattCharacteristic;
              } else
              if (characteristicUuid
                  .equalsIgnoreCase(ConstantStrings.pwUuid)) {
                Logs.showLog(TAG,
                    "Characteristics Tx(Read) Found :"
                        + mBlueGattCharacteristic.getUuid());
                mGattCharacteristics.add(mBlueGattCharacteristic);
                Logs.showLog(TAG,
                    "Characteristics  value--"
                        + mBlueGattCharacteristic);
                pwd_gattCharacterstics = mBlueGattCharacteristic;
              } else
              if (characteristicUuid
                  .equalsIgnoreCase(ConstantStrings.timezoneUuid)) {
                Logs.showLog(TAG,
                    "Characteristics (sample) Found :"
                        + mBlueGattCharacteristic.getUuid());
                mGattCharacteristics.add(mBlueGattCharacteristic);
                timezone_gattCharacterstics = mBlueGattCharacteristic;
              } else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.DEVICE_TOKEN_STATUS_UUID)) {
                Logs.showLog(TAG,
                    "Characteristics (storage) Found :"
                        + mBlueGattCharacteristic.getUuid());
                mGattCharacteristics.add(mBlueGattCharacteristic);
                deviceToken_gattCharacterstics = mBlueGattCharacteristic;
              } else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.GET_INTERNET_STATUS_UUID)) {

                mGattCharacteristics.add(mBlueGattCharacteristic);
                internetStatus_gattCharacterstics = mBlueGattCharacteristic;
              }
              else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.CHECK_CONFIGURATION_STATUS_UUID)) {

                mGattCharacteristics.add(mBlueGattCharacteristic);
                configurationStatus_gattCharacterstics = mBlueGattCharacteristic;
              }
              else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.USER_TOKEN_UUID)) {

                mGattCharacteristics.add(mBlueGattCharacteristic);
                userToken_gattCharacteristics = mBlueGattCharacteristic;
              }
              else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.NODE_RESPONSE_UUID)) {
                mGattCharacteristics.add(mBlueGattCharacteristic);
                nodeResponse_gattCharacteristics = mBlueGattCharacteristic;
              } else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.wifiListUuid)) {
                mGattCharacteristics.add(mBlueGattCharacteristic);
                wifiList_gattCharacterstics = mBlueGattCharacteristic;
              }else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.ipUuid)) {
                mGattCharacteristics.add(mBlueGattCharacteristic);
                ip_gattCharacterstics = mBlueGattCharacteristic;
              }else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.APP_VERSION_RESPONSE_UUID)) {
                mGattCharacteristics.add(mBlueGattCharacteristic);
                appVersion_gattCharacterstics = mBlueGattCharacteristic;
                Logs.showLog(TAG,
                    "Characteristics APP_VERSION_RESPONSE_UUID Found :"
                        + mBlueGattCharacteristic.getUuid());
              }else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.FOTA_STATUS_RESPONSE_UUID)) {
                mGattCharacteristics.add(mBlueGattCharacteristic);
                fotaStatus_gattCharacterstics = mBlueGattCharacteristic;
                Logs.showLog(TAG,
                    "Characteristics FOTA_STATUS_RESPONSE_UUID Found :"
                        + mBlueGattCharacteristic.getUuid());
              }else if (characteristicUuid.equalsIgnoreCase(ConstantStrings.CHECK_DEVICE_TOKEN_RESPONSE_UUID)) {
                mGattCharacteristics.add(mBlueGattCharacteristic);
                checkDeviceToken_gattCharacterstics = mBlueGattCharacteristic;
                Logs.showLog(TAG,
                    "Characteristics CHECK_DEVICE_TOKEN_RESPONSE_UUID Found :"
                        + mBlueGattCharacteristic.getUuid());

              }
            }

            // The subscription is made on fotaStatus, so both it and appVersion must be found.
            // Because the fields are static, a value left from a previous connection also passes
            // this test.
            if(appVersion_gattCharacterstics!=null && fotaStatus_gattCharacterstics!=null){
              // Sleeps one second on the callback thread before subscribing.
              try {
                Thread.sleep(1000);
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
              // Subscribing to fota status also reads it 200 ms later through enableNotification.
              enableNotification(fotaStatus_gattCharacterstics);
            }
            else {
              if (ConstantStrings.mBluetoothConnectionStateInterface != null) {
                // The listener hears false when either characteristic has not been found; the
                // found case does not call onAppVersionResponse here.
                ConstantStrings.mBluetoothConnectionStateInterface.onAppVersionResponse(false);
              }

            }

          } else {
            Logs.showLog(TAG,
                "NO Bluetooth Gatt Charaterstcis are available ");
            // The return leaves the whole method, so any services after this one are not examined.
            return;
          }

        } else {
          Logs.showLog(TAG, "Nordic UART service is not available");
        }

      }
    } else {
      Logs.showLog(TAG, "No Gatt service is Available");
    }

  }

  /**
   * Turns notifications on for the characteristic, then reads its current value 200 ms later on
   * the main thread. The read result goes to onCharacteristicRead, the notifications to
   * onCharacteristicChanged.
   */
  public void enableNotification(BluetoothGattCharacteristic mCharacteristic) {
    int charaProp = mCharacteristic.getProperties();
    if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
      Logs.showLog(TAG, "Notification Feature is there");
      setCharacteristicNotification(mCharacteristic, true);
      // Android runs one GATT operation at a time, and readCharacteristic returns false while the
      // descriptor write is pending; the delay gives that write time to finish.
      new Handler(Looper.getMainLooper())
          .postDelayed(new Runnable() {
            @Override
            public void run() {
              readCharacteristic(mCharacteristic);
            }
          }, 200);

    } else {
      Logs.showLog(TAG, "No Notification Descriptor is there");
    }
  }


  @Override
  public IBinder onBind(Intent intent) {
    // Returning null means binding yields no interface; the service is used by starting it.
    return null;
  }


  /**
   * Gets the manager once and the adapter on every call; returns false if either is null. Called
   * from onCreate and from connect when no adapter is set yet.
   */
  public boolean initialize() {
    // Get a reference to BluetoothAdapter through BluetoothManager.
    Logs.showLog(TAG,
        "Initializing the Bluetooth Manager and Bluetooth Adapter");
    if (mBluetoothManager == null) {
      mBluetoothManager = (BluetoothManager) getApplicationContext()
              .getSystemService(Context.BLUETOOTH_SERVICE);
      if (mBluetoothManager == null) {
        Logs.showErrorLog(TAG, "Unable to initialize BluetoothManager.");
        return false;
      }
      Logs.showLog(TAG, "mBluetoothManager initialize Successfully");
    } else {
      Logs.showLog(TAG,
          "No Need to initialize the Bluetooth Manager ");
    }

    // The adapter is fetched again even when the manager was cached.
    mBluetoothAdapter = mBluetoothManager.getAdapter();
    if (mBluetoothAdapter == null) {
      Logs.showErrorLog(TAG, "Unable to obtain a BluetoothAdapter.");
      return false;
    } else {
      Logs.showLog(TAG, "mBluetoothAdapter initialize Successfully");
    }

    return true;
  }

  /**
   * Connects to the GATT server hosted on the Bluetooth LE device.
   *
   * @param address
   *            The device address of the destination device.
   *
   * @return Return true if the connection is initiated successfully. The
   *         connection result is reported asynchronously through the
   *         {@code BluetoothGattCallback # onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
   *         callback.
   */
  public boolean connect(String address) {

    // true only means connectGatt was called; whether the link comes up is reported later to
    // onConnectionStateChange.
    boolean success = false;

    if (address == null) {
      Logs.showErrorLog(TAG,
          " unspecified address.");
      success = false;
    } else {

      if (mBluetoothAdapter == null) {
        Logs.showErrorLog(TAG,
            "BluetoothAdapter not initialized.");
        initialize();
      }
      // A new connection starts with an empty network list.
      wifiList.clear();

      BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
      if (device == null) {
        Logs.showErrorLog(TAG,
            "Device not found.  Unable to connect.");
        success = false;
      } else {
        // autoConnect false asks for a direct connection now. The new gatt replaces whatever
        // mBluetoothGatt held, and close acts only on the current one.
        mBluetoothGatt = device.connectGatt(this, false,
            mGattCallback);
        mBluetoothDeviceAddress = address;
        success = true;
      }
    }

    return success;
  }

  /**
   * Disconnects an existing connection or cancel a pending connection. The
   * disconnection result is reported asynchronously through the
   * {@code BluetoothGattCallback # onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
   * callback.
   */
  public void disconnect() {
    // Needs both adapter and gatt. It disconnects and then closes at once; close sets
    // mBluetoothGatt to null, so reads and writes return early until the next connect.
    if (mBluetoothAdapter == null) {
      Logs.showErrorLog(TAG, "mBluetoothAdapter is null");
      return;
    } else if (mBluetoothGatt == null) {
      Logs.showErrorLog(TAG,
          "mBluetoothGatt is null i.e. BluetoothGattServer not initialized");
      return;
    } else {
      try {
        Logs.showLog(TAG,
            "just before mBluetoothGatt.disconnect();");
        mBluetoothGatt.disconnect();
        close();
      } catch (NullPointerException e) {
        Logs.showErrorLog(TAG,
            "NullPointerException in mBluetoothGatt.disconnect();");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * After using a given BLE device, the app must call this method to ensure
   * resources are released properly.
   */
  public void close() {
    // After the first call mBluetoothGatt is null, so a second call does nothing.
    if (mBluetoothGatt != null) {
      mBluetoothGatt.close();
      mBluetoothGatt = null;
    }

  }

  /**
   * 
   * @param characteristic
   *            The tx (Read) characteristics to use.
   */
  public void readCharacteristic(
      BluetoothGattCharacteristic characteristic) {
    // Starts an asynchronous read; the value comes back in onCharacteristicRead. When the stack
    // refuses the request it is only logged.
    if (mBluetoothAdapter == null || mBluetoothGatt == null) {
      Logs.showErrorLog(TAG, "BluetoothAdapter not initialized");
      return;
    }
    Logs.showLog(TAG,
        "characteristic----" + characteristic.getUuid().toString());
    boolean status = mBluetoothGatt.readCharacteristic(characteristic);
    if (status) {
      Logs.showLog(TAG, "----Reading Data---- ");
    } else {
      Logs.showLog(TAG, "----Reading Data---- false");
    }

  }

  /**
   * 
   * @param characteristic
   *            The rx (Write) characteristics to use.
   */
  public void writeCharacteristic(
      BluetoothGattCharacteristic characteristic, String data) {
    // A null characteristic, as when discovery never matched its UUID, makes the call do nothing.
    if (mBluetoothAdapter == null || mBluetoothGatt == null) {
      Logs.showErrorLog(TAG, "BluetoothAdapter not initialized");
      return;
    }
    if (characteristic != null) {
      Logs.showLog(TAG,
          "characteristic----" + characteristic.getUuid().toString());
      // The string is encoded with the platform default charset.
      characteristic.setValue(data.getBytes());
      // No-response writes ask the peripheral for no acknowledgement.
      characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
      boolean issuccess = mBluetoothGatt.writeCharacteristic(characteristic);
      if (issuccess) {
        Logs.showLog(TAG, "----Writing Data---- ");
      }
    }
  }

  /**
   * Enables or disables notification on a give characteristic.
   * 
   * @param characteristic
   *            Characteristic to act on.
   * @param enabled
   *            If true, enable notification. False otherwise.
   */

  public void setCharacteristicNotification(
      BluetoothGattCharacteristic characteristic, boolean enabled) {
    if (mBluetoothAdapter == null || mBluetoothGatt == null) {
      Logs.showErrorLog(TAG, "BluetoothAdapter not initialized");
      return;
    }
    // Both steps are needed: the local flag lets Android deliver notifications to the callback,
    // and the descriptor write asks the peripheral to send them.
    mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    BluetoothGattDescriptor descriptor = characteristic
        .getDescriptor(UUID.fromString(ConstantStrings.CLIENT_CHARACTERISTIC_CONFIG));

    if (descriptor != null) {
      if (enabled) {
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

      } else {
        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
      }
      // The result of the descriptor write is not checked, and this class has no onDescriptorWrite
      // override.
      mBluetoothGatt.writeDescriptor(descriptor);
    } else {
      Logs.showLog(TAG, "No descriptor is Available");
    }

  }

  /**
   * Retrieves a list of supported GATT services on the connected device. This
   * should be invoked only after {@code BluetoothGatt#discoverServices()}
   * completes successfully.
   *
   * @return A {@code List} of supported services.
   */
  public List<BluetoothGattService> getSupportedGattServices() {
    // Returns null when no gatt is held; onBLEServiceDiscovered then logs that no service is
    // available.
    if (mBluetoothGatt == null)
      return null;

    return mBluetoothGatt.getServices();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // initialize runs before mContext is set; mContext is needed later by showWriteFailed.
    initialize();
    mContext = getApplicationContext();
    Logs.showLog(TAG, "******** Ble Service Created ");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Logs.showLog(TAG, "***** on  ble Start Service Command ");
    if (intent != null) {
      // With START_STICKY the system may restart the service with a null intent, which the null
      // branch handles.
      String deviceAddress = intent.getStringExtra("deviceAddress");
      if (deviceAddress != null) {
        connect(deviceAddress);
      } else {
        Logs.showLog(TAG, "No Device Address");
      }

    } else {
      Logs.showLog(TAG, "intent is null");
    }
    return START_STICKY;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logs.showLog(TAG, "******** Ble Services Unbinded ");
    return super.onUnbind(intent);
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    Logs.showLog(TAG, "******** Ble Service Destroyed");
  }

  /**
   * Starts an unfiltered LE scan only when Bluetooth is on; mBLEScanCallback connects to the first
   * device it sees.
   */
  private void autoReconnect() {
    if (mBluetoothAdapter.isEnabled()) {
      Logs.showLog(TAG, "**************** Auto Reconnection ********");
      mBluetoothAdapter.startLeScan(mBLEScanCallback);
    }

  }

  // Calls the hidden BluetoothGatt.refresh() to clear the cached services
  private boolean refreshDeviceCacheBluetoothGatt(final BluetoothGatt gatt) {
    try {
      // Returns false when the method is missing or the call throws; the exception message is
      // logged.
      final Method refresh = gatt.getClass().getMethod("refresh");
      if (refresh != null) {
        return (Boolean) refresh.invoke(gatt);
      }
    } catch (final Exception ex) {
      Logs.showErrorLog(TAG, "refreshDeviceCacheBluetoothGatt() error message: " + ex.getMessage());
    }

    return false;
  }

  /**
   * Switches notifications off by clearing the local flag and writing the disable value to the
   * descriptor; called after each one-shot notification.
   */
  public void disableNotification(
      BluetoothGattCharacteristic mCharacteristic) {
    int charaProp=-1;
    if(mCharacteristic!=null) {
       charaProp = mCharacteristic.getProperties();
    }
    if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
      Logs.showLog(TAG, "Notification Feature is there disable it");
      setCharacteristicNotification(mCharacteristic, false);
    } else {
      Logs.showLog(TAG, "No Notification Descriptor is there");
    }
  }
}
