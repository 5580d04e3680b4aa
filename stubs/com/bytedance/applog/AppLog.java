// Stand-in for the DataFinder AppLog SDK, with the members that the plug-in calls: it queues events
// and profiles and posts them as one JSON body on flush().
package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public final class AppLog {
    private static final String PREFS = "applog_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";

    private static Context context;
    private static InitConfig config;
    private static boolean started;
    private static String deviceId;
    private static String userUniqueId;
    private static boolean encryptAndCompress;
    private static final List<JSONObject> events = new ArrayList<>();
    private static final List<JSONObject> profiles = new ArrayList<>();

    public static synchronized void init(Context context, InitConfig config) {
        AppLog.context = context;
        AppLog.config = config;
        if (config.autoStart) {
            start();
        }
    }

    /** Starts after init; the device id is made at the first start and kept in SharedPreferences. */
    public static synchronized void start() {
        if (config == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        deviceId = prefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            // The device id is a random UUID made on the device, whereas the real SDK has its
            // device id assigned by its server at registration.
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        started = true;
        log("started did=" + deviceId, null);
    }

    public static synchronized boolean hasStarted() {
        return started;
    }

    public static synchronized String getDid() {
        return deviceId;
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void setClipboardEnabled(boolean enable) {
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        Map<String, Object> item = new HashMap<>();
        item.put("event", event);
        item.put("params", params == null ? new JSONObject() : params);
        item.put("user_unique_id", userUniqueId);
        item.put("local_time_ms", System.currentTimeMillis());
        events.add(new JSONObject(item));
    }

    public static synchronized void profileSet(JSONObject properties) {
        Map<String, Object> item = new HashMap<>();
        item.put("properties", properties);
        item.put("user_unique_id", userUniqueId);
        profiles.add(new JSONObject(item));
    }

    /** Posts all that is queued as one body; what the collector accepted is dropped from the queue. */
    public static void flush() {
        String url;
        byte[] body;
        int eventCount;
        int profileCount;
        synchronized (AppLog.class) {
            if (!started || (events.isEmpty() && profiles.isEmpty())) {
                return;
            }
            eventCount = events.size();
            profileCount = profiles.size();
            JSONObject header = new JSONObject(Map.of("app_id", config.appId, "app_name", config.appName,
                    "channel", config.channel, "device_id", deviceId));
            body = new JSONObject(Map.of("header", header, "events", new JSONArray(events),
                    "profiles", new JSONArray(profiles))).toString().getBytes(StandardCharsets.UTF_8);
            url = config.uriConfig.domain + "/applog";
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Only gzip is applied here; the real SDK also encrypts the body when this setting is
            // on.
            if (encryptAndCompress) {
                connection.setRequestProperty("Content-Encoding", "gzip");
            }
            try (OutputStream out = encryptAndCompress
                    ? new GZIPOutputStream(connection.getOutputStream())
                    : connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            if (code / 100 != 2) {
                log("flush refused code=" + code + ", kept for the next flush", null);
                return;
            }
        } catch (IOException e) {
            log("flush failed " + url + ", kept for the next flush", e);
            return;
        }
        synchronized (AppLog.class) {
            events.subList(0, eventCount).clear();
            profiles.subList(0, profileCount).clear();
        }
        log("flushed events=" + eventCount + ", profiles=" + profileCount + " to " + url, null);
    }

    private static void log(String message, Throwable error) {
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.log(message, error);
        }
    }
}
