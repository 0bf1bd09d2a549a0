/*
 * Holds the app's shared constants: server endpoint URLs built by appending paths to BASE_URL,
 * plus key names, the firmware list address and a few numbers. Interface fields are public, static
 * and final, so BASE_URL and GET_FIRMWARE_URL read their system properties once, when the
 * interface is first initialised. Setting those properties later changes nothing.
 */
package com.aldeza.camera.global;

public interface GlobalKeys {

    //  digest key
     String MD5_STRING = "YOUR_DIGEST_KEY";

    // base url: the system property "camera.baseUrl" overrides it, so runs and tests can point at a stand-in
     String BASE_URL = System.getProperty("camera.baseUrl", "https://app.vendor.example/");

    // api urls:
     String SIGN_UP_URL = BASE_URL + "api/register";
     String LOGIN_URL = BASE_URL + "api/login";
     String FORGOT_PASSWORD_URL = BASE_URL + "api/forgotpassword";
     String RESET_PASSWORD_URL = BASE_URL + "api/reset-password";
     String SET_NEW_PASSWORD_URL = BASE_URL + "api/editProfile";
     String LOGOUT_URL = BASE_URL +"api/logout";

     /**
      * Device endpoints sit under "device/", beside the account endpoints under "api/".
      */
     String DEVICE_LIST_URL = BASE_URL + "device/list";

     String SET_SETTING_URL = BASE_URL +"device/rnbsUpdate";
     String SET_SD_CARD_SETTING_URL = BASE_URL +"device/sdautoUpdate";

     String LIVE_STREAMING_URL = BASE_URL +"device/request-downloadvideo";
     String ALERT_MODE_URL = BASE_URL + "device/alertmode";
     String STOP_LIVE_STREAMING_URL = BASE_URL + "device/stop-videostreaming";
     String CREATE_SNAPSHOT = BASE_URL + "device/create-snapshot";

     String START_RECORDING = BASE_URL + "device/start-videorecording";
     String STOP_RECORDING = BASE_URL + "device/stop-videorecording";

     String GET_PERCENTAGE_URL = BASE_URL + "device/getPercentage";

     String GET_CUSTUMIZATION_DATA_URL = BASE_URL + "device/geteyedata";
     String SET_CUSTUMIZATION_DATA_URL = BASE_URL+"device/seteyedata";

     String UPGRADE_FIRMWARE_URL = BASE_URL + "device/upgrade";

     /**
      * The version lookup goes through BASE_URL, while the object listing in GET_FIRMWARE_URL has
      * its own address setting.
      */
     String GET_FIRMWARE_VERSION_URL = BASE_URL + "firmware/latestVersion";

     /**
      * This address does not use BASE_URL, so it is a setting of its own: the system property
      * "camera.firmwareUrl".
      */
     String GET_FIRMWARE_URL = System.getProperty("camera.firmwareUrl", "https://203.0.113.10/fw/index.php/s3/listAllObjects");

     /**
      * The constants from here on are plain key or tag strings, and most of their values equal
      * their names.
      */
     String NOTIFICATION = "NOTIFICATION";
     String BITRATE = "BITRATE";
     String RESOLUTION = "RESOLUTION";
     String ALERTMODE = "ALERTMODE";
     String SDCARD = "SDCARD";
     String MODE = "MODE";
     String PERCENTAGE = "PERCENTAGE";
     //DEVICE INFO
     String EVENTID = "EVENTID";
     /**
      * The value differs from the name: "DEVICELIVESTATUS", without the underscore.
      */
     String DEVICE_LIVESTATUS = "DEVICELIVESTATUS";
     String DEVICEUPGRADESTATUS="DEVICEUPGRADESTATUS";
     String STATUS = "STATUS";
     /**
      * DEVICE_IP and DEVICEIP are distinct keys, "DEVICE_IP" and "DEVICEIP", and cannot be swapped
      * for each other.
      */
     String DEVICE_IP = "DEVICE_IP";
     String DEVICEIP = "DEVICEIP";
     String MESSAGE = "MESSAGE";
     String IRISHUE = "IRISHUE";
     String IRISSIZE = "IRISSIZE";
     String VERSION = "VERSION";
     String REFLECTION = "REFLECTION";
     String PUPILSIZE = "PUPILSIZE";
     String FIRMWARESTATUS="FIRMWARESTATUS";
     String DEVICELIST = "DEVICELIST";

     String USER_TOKEN = "USER_TOKEN";
     /**
      * The value is "DEVICEMAC", not "DEVICE_MAC".
      */
     String DEVICE_MAC = "DEVICEMAC";

     /**
      * The value is "DEVICEID".
      */
     String ULO_DEVICE_ID = "DEVICEID";
     /**
      * These three version keys are lowercase, unlike the keys around them.
      */
     String VERSION_APQ = "version_apq";
     String VERSION_STM = "version_stm";
     String VERSION_APK = "version_apk";

     String TIME_STAMP = "TIME_STAMP";

     /**
      * One second in milliseconds.
      */
     int ONE_SECOND = 1000;
     String OTP = "OTP";
     String USER_ID = "USER_ID";
     String APP_ID = "APP_ID";

     String PROXY_IP = "PROXY_IP";
     String PROXY_PORT = "PROXY_PORT";

     /**
      * A form-urlencoded type ending in "charset=", to be followed by an encoding such as
      * XML_ENCODING_UTF_8, giving "...; charset=UTF-8".
      */
     String XML_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=";
     /**
      * XmlPull feature URI that turns on indented serializer output.
      */
     String XML_FEATURE_NAME = "http://xmlpull.org/v1/doc/features.html#indent-output";
     String XML_ENCODING_UTF_8 = "UTF-8";
     String DATA = "DATA";
     /**
      * Lowercase "data", distinct from DATA's "DATA", because string keys compare
      * case-sensitively.
      */
     String KEY_DATA = "data";
     String APP = "APP";

     int API_REQUEST_TIME = 30;

     String USER_EMAIL = "USER_EMAIL";
     String USER_PWD = "USER_PWD";
     String USER_OLDPWD = "USER_OLDPWD";

     String DEVICE_TOKEN = "DEVICETOKEN";
     String TIMEOUT = "TIMEOUT";

     String DEVICE_NAME = "DEVICENAME";

     String SESSION_TOKEN = "SESSION_TOKEN";

 }
