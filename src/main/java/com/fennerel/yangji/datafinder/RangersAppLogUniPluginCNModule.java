/*
 * Bridges a uni-app JavaScript layer to the AppLog analytics SDK. start builds an InitConfig from
 * options, using fallback keys and defaults, and turns off automatic and H5 tracking and most
 * device identifiers before it initializes and starts AppLog. The event, user id, profile and
 * flush methods each call ensureStarted first, so calling them before start triggers start(null)
 * with default options. The static flags initialized and debugLogEnabled are shared by every
 * module instance. Every JS method catches Throwable and only logs it, so failures never reach the
 * JavaScript caller.
 */
package com.fennerel.yangji.datafinder;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONException;
import org.json.JSONTokener;

public class RangersAppLogUniPluginCNModule extends UniModule {

    private static final String TAG = "YJDataFinder";
    private static final String DEFAULT_APP_ID = "YOUR_DATAFINDER_APP_ID";
    private static final String DEFAULT_APP_NAME = "xiaobeiyangji";
    private static final String DEFAULT_CHANNEL = "android";
    private static final String DEFAULT_SERVER_DOMAIN = "https://gator.volces.com";

    /**
     * Static, so once any instance has started the SDK, later instances skip init. It is set only
     * from AppLog.hasStarted() after init, so it stays false if starting fails, and the next call
     * retries.
     */
    private static boolean initialized = false;
    /**
     * Gates this module's logging helpers and the SDK logger callback. A start(null) from
     * ensureStarted on an uninitialized module resets it to false, because a null options object
     * yields the default.
     */
    private static boolean debugLogEnabled = false;

    /**
     * Runs at most one successful init per process because it returns early once initialized.
     * Options may be null, as ensureStarted passes, and then every setting falls back to its
     * default.
     */
    @UniJSMethod(uiThread = false)
    public void start(JSONObject options) {
        try {
            info("DataFinder Android SDK start 被调用 options=" + options + ", initialized=" + initialized);
            if (initialized) {
                info("DataFinder Android SDK 已初始化，跳过重复初始化 hasStarted=" + AppLog.hasStarted() + ", did=" + AppLog.getDid());
                return;
            }
            // Set after the first log line, so the opening message of a call is gated by the
            // previous value of the flag.
            debugLogEnabled = getBooleanOption(options, "log", false);

            Context context = getApplicationContext();
            // Nothing is initialized here and initialized stays false, so a later ensureStarted
            // tries again.
            if (context == null) {
                warn("DataFinder Android SDK 初始化失败：context 为空");
                return;
            }

            // Each option is looked up by its camelCase key, then by its snake_case key; a missing
            // or empty value uses the default. Channel has no second key.
            String appId = getStringOption(options, "appId", "app_id", DEFAULT_APP_ID);

            String appName = getStringOption(options, "appName", "app_name", DEFAULT_APP_NAME);

            String channel = getStringOption(options, "channel", null, DEFAULT_CHANNEL);

            String domain = getStringOption(options, "channelDomain", "channel_domain", DEFAULT_SERVER_DOMAIN);

            info("DataFinder Android SDK 开始初始化 appId=" + appId + ", appName=" + appName + ", channel=" + channel + ", domain=" + domain + ", log=" + debugLogEnabled);

            InitConfig config = new InitConfig(appId, channel);
            config.setAppName(appName);
            // All upload URIs are built from the single domain option.
            config.setUriConfig(UriConfig.createByDomain(domain, null));
            config.setAbEnable(false);
            config.setAutoStart(true);
            config.setTrackEventEnabled(true);
            // The device identifiers from here through display density are all disabled in the
            // config.
            config.setMacEnable(false);
            config.setImeiEnable(false);
            config.setOaidEnabled(false);
            config.setIccIdEnabled(false);
            config.setSerialNumberEnable(false);
            config.setGaidEnabled(false);
            config.setOperatorInfoEnabled(false);
            config.setCPUAbiEnabled(false);
            config.setDisplayDensityAndDpiEnabled(false);
            // Clipboard access is a static AppLog setting, not part of the config, and is applied
            // before init.
            AppLog.setClipboardEnabled(false);
            // With automatic and WebView tracking off, events reach the SDK through onEventV3
            // calls.
            config.setAutoTrackEnabled(false);
            config.setH5BridgeEnable(false);
            config.setH5CollectEnable(false);
            config.setLogEnable(debugLogEnabled);
            info("DataFinder Android 原生与 H5/WebView 全埋点已关闭，保留 onEventV3 事件上报，logEnabled=" + debugLogEnabled);
            // The logger reads debugLogEnabled on each call instead of capturing it, so a later
            // change to the flag also changes SDK output.
            config.setLogger(new ILogger() {
                @Override
                public void log(String message, Throwable error) {
                    if (!debugLogEnabled) {
                        return;
                    }
                    if (error == null) {
                        Log.d(TAG, message);
                    } else {
                        Log.d(TAG, message, error);
                    }
                }
            });
            AppLog.setEncryptAndCompress(true);

            info("DataFinder Android SDK 调用 AppLog.init 前 hasStarted=" + AppLog.hasStarted() + ", did=" + AppLog.getDid());
            AppLog.init(context, config);
            info("DataFinder Android SDK AppLog.init 已返回 hasStarted=" + AppLog.hasStarted() + ", did=" + AppLog.getDid());
            // Autostart is requested above, but if init returns without starting, start is called
            // explicitly.
            if (!AppLog.hasStarted()) {
                info("DataFinder Android SDK 调用 AppLog.start");
                AppLog.start();
            }
            // Records the SDK's actual state rather than the fact that init was called.
            initialized = AppLog.hasStarted();
            info("DataFinder Android SDK 初始化完成 hasStarted=" + initialized + ", did=" + AppLog.getDid());
        } catch (Throwable t) {
            error("DataFinder Android SDK 初始化异常", t);
        }
    }

    /**
     * Empty or null event names are dropped after ensureStarted, so a bad event can still trigger
     * initialization. For example, params {"a":1} has length 1 and uses the two-argument call,
     * while null params become an empty object and use onEventV3(event).
     */
    @UniJSMethod(uiThread = false)
    public void onEventV3(String event, JSONObject params) {
        try {
            info("DataFinder Android onEventV3 被调用 eventName=" + event + ", initialized=" + initialized + ", hasStarted=" + AppLog.hasStarted() + ", did=" + AppLog.getDid());
            ensureStarted();
            if (TextUtils.isEmpty(event)) {
                warn("DataFinder Android 事件名为空，已跳过");
                return;
            }
            org.json.JSONObject eventParams = toOrgJson(params);
            info("DataFinder Android 事件开始上报 eventName=" + event + ", paramsLength=" + eventParams.length() + ", hasStarted=" + AppLog.hasStarted() + ", did=" + AppLog.getDid());
            debug("DataFinder Android 事件参数 eventName=" + event + ", params=" + eventParams.toString());
            if (eventParams.length() > 0) {
                AppLog.onEventV3(event, eventParams);
            } else {
                AppLog.onEventV3(event);
            }
            info("DataFinder Android 事件 onEventV3 已返回 eventName=" + event);
            info("DataFinder Android 事件已提交，交由 SDK 批量上报 eventName=" + event);
        } catch (Throwable t) {
            error("DataFinder Android 事件上报异常 eventName=" + event, t);
        }
    }

    /**
     * An empty or null id is passed to the SDK as null and is logged as an empty string.
     */
    @UniJSMethod(uiThread = false)
    public void setUserUniqueId(String userId) {
        try {
            info("DataFinder Android setUserUniqueId 被调用 userId=" + (TextUtils.isEmpty(userId) ? "" : userId));
            ensureStarted();
            AppLog.setUserUniqueID(TextUtils.isEmpty(userId) ? null : userId);
            info("DataFinder Android 用户标识已设置 userId=" + (TextUtils.isEmpty(userId) ? "" : userId) + ", hasStarted=" + AppLog.hasStarted() + ", did=" + AppLog.getDid());
        } catch (Throwable t) {
            error("DataFinder Android 用户标识设置异常", t);
        }
    }

    /**
     * Null or empty properties are skipped without calling the SDK, unlike onEventV3, which still
     * sends an event with no params.
     */
    @UniJSMethod(uiThread = false)
    public void profileSet(JSONObject properties) {
        try {
            info("DataFinder Android profileSet 被调用");
            ensureStarted();
            org.json.JSONObject profileProperties = toOrgJson(properties);
            if (profileProperties.length() == 0) {
                warn("DataFinder Android 用户属性为空，已跳过");
                return;
            }
            AppLog.profileSet(profileProperties);
            info("DataFinder Android 用户属性已提交 properties=" + profileProperties.names());
        } catch (Throwable t) {
            error("DataFinder Android 用户属性设置异常", t);
        }
    }

    /**
     * Calls AppLog.flush after making sure the SDK has been started.
     */
    @UniJSMethod(uiThread = false)
    public void flush() {
        try {
            info("DataFinder Android flush 被调用");
            ensureStarted();
            AppLog.flush();
            info("DataFinder Android flush 已调用 hasStarted=" + AppLog.hasStarted() + ", did=" + AppLog.getDid());
        } catch (Throwable t) {
            error("DataFinder Android flush 异常", t);
        }
    }

    /**
     * Calls start(null) when either this module's flag or the SDK reports it is not running. If
     * initialized is true but the SDK has stopped, start returns at its initialized check, so no
     * re-init happens in that case.
     */
    private void ensureStarted() {
        if (!initialized || !AppLog.hasStarted()) {
            info("DataFinder Android ensureStarted 触发 start initialized=" + initialized + ", hasStarted=" + AppLog.hasStarted());
            start(null);
        }
    }

    /**
     * Prefers the uni-app instance context, reduced to its application context. Otherwise it reads
     * the current Application by reflection on ActivityThread.currentApplication. It returns null
     * when both fail, and start treats that as an init failure.
     */
    private Context getApplicationContext() {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() != null) {
            Context context = mWXSDKInstance.getContext().getApplicationContext();
            info("DataFinder Android 获取 Context 成功 source=mWXSDKInstance, context=" + context);
            return context;
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object application = activityThread.getMethod("currentApplication").invoke(null);
            if (application instanceof Application) {
                Context context = ((Application) application).getApplicationContext();
                info("DataFinder Android 获取 Context 成功 source=ActivityThread.currentApplication, context=" + context);
                return context;
            } else {
                warn("DataFinder Android ActivityThread.currentApplication 返回非 Application：" + application);
            }
        } catch (Throwable t) {
            warn("DataFinder Android ActivityThread.currentApplication 获取 Context 失败：" + t);
        }
        warn("DataFinder Android 获取 Context 失败：所有来源为空");
        return null;
    }

    /**
     * Non-string values become text through String.valueOf, so a numeric appId 123 becomes "123".
     * A present but empty primary value does not fall through to the secondary key; only a null
     * primary value does, and the empty result then takes the default.
     */
    private String getStringOption(JSONObject options, String primaryKey, String secondaryKey, String defaultValue) {
        if (options == null) {
            return defaultValue;
        }
        Object value = options.get(primaryKey);
        if (value == null && secondaryKey != null) {
            value = options.get(secondaryKey);
        }
        String result = value == null ? "" : String.valueOf(value);
        if (TextUtils.isEmpty(result)) {
            return defaultValue;
        }
        return result;
    }

    /**
     * Accepts a Boolean or a String. Strings go through Boolean.parseBoolean, so "TRUE" gives true
     * and "yes" gives false. Numbers and other types give the default.
     */
    private boolean getBooleanOption(JSONObject options, String key, boolean defaultValue) {
        if (options == null) {
            return defaultValue;
        }
        Object value = options.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    /**
     * All four helpers log only when debugLogEnabled is set, and all use the same tag.
     */
    private void debug(String message) {
        if (debugLogEnabled) {
            Log.d(TAG, message);
        }
    }

    private void info(String message) {
        if (debugLogEnabled) {
            Log.i(TAG, message);
        }
    }

    private void warn(String message) {
        if (debugLogEnabled) {
            Log.w(TAG, message);
        }
    }

    private void error(String message, Throwable throwable) {
        if (debugLogEnabled) {
            Log.e(TAG, message, throwable);
        }
    }

    /**
     * Copies fastjson entries into a new org.json object, and a null source yields an empty
     * object. A key whose value makes the conversion throw JSONException, such as a NaN double, is
     * skipped while the other keys are kept.
     */
    private org.json.JSONObject toOrgJson(JSONObject source) {
        org.json.JSONObject target = new org.json.JSONObject();
        if (source == null) {
            warn("DataFinder Android 事件参数为空，使用空对象");
            return target;
        }
        for (String key : source.keySet()) {
            try {
                Object value = source.get(key);
                // A nested object or array from the bridge goes in as org.json, not as its text.
                if (value instanceof JSON) {
                    // Reparsing the fastjson text gives an org.json JSONObject or JSONArray, so
                    // nested values keep their structure.
                    value = new JSONTokener(((JSON) value).toJSONString()).nextValue();
                }
                target.put(key, value);
            } catch (JSONException e) {
                warn("DataFinder Android 事件参数转换失败 key=" + key + ", error=" + e);
            }
        }
        return target;
    }
}
