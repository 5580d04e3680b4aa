/*
 * Plays the uni-app host outside a device. It builds the module named in the plug-in manifest and
 * hands it a UniSDKInstance over the Robolectric application. It then replays each line of the
 * calls file as one method call, and finally prints the YJDataFinder log lines and every body the
 * collector received, in arrival order.
 */
package com.fennerel.yangji.datafinder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import datafinder.collector.LoopbackCollector;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Does the uni-app host's part on the calls in the file named by -Dcalls (see README). Its name keeps
 * it out of surefire's default includes, so it runs only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Placeholder in the calls file for the collector's address, which is known only once its
     * server has bound a free port. It is swapped in as plain text before the line is parsed, so
     * it must sit inside a JSON string.
     */
    private static final String COLLECTOR_TOKEN = "{{collector}}";

    @Test
    public void run() throws Exception {
        try (LoopbackCollector collector = new LoopbackCollector()) {
            // Only the first plug-in of the first nativePlugins entry is used, and the path is
            // resolved against the working directory.
            JSONObject plugin = JSON.parseObject(new String(Files.readAllBytes(Paths.get("src/main/assets/dcloud_uniplugins.json")), StandardCharsets.UTF_8))
                    .getJSONArray("nativePlugins").getJSONObject(0).getJSONArray("plugins").getJSONObject(0);
            // Needs a no-argument constructor that reflection can reach, or newInstance throws and
            // the run fails.
            UniModule module = (UniModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
            module.mWXSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());

            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // A line is a method name, then optionally a space and a JSON array of arguments.
                // For example, setUserUniqueId ["u1"] gives one argument, while a bare flush gives
                // an empty array.
                int space = line.indexOf(' ');
                String name = space < 0 ? line : line.substring(0, space);
                JSONArray args = space < 0 ? new JSONArray() : JSON.parseArray(line.substring(space + 1).replace(COLLECTOR_TOKEN, collector.address()));
                call(module, name, args);
            }

            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YJDataFinder")) {
                System.out.println("log: " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
            }
            for (String body : collector.bodies()) {
                System.out.println("collector received: " + body);
            }
        }
    }

    /** Calls the @UniJSMethod of that name, turning each argument into its parameter's type; missing ones are null. */
    private static void call(UniModule module, String name, JSONArray args) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Type[] types = method.getGenericParameterTypes();
                Object[] values = new Object[types.length];
                // Arguments beyond the parameter count are dropped. getObject converts each one to
                // the generic parameter type, so a JSON object becomes a JSONObject and "u1"
                // becomes a String.
                for (int i = 0; i < types.length && i < args.size(); i++) {
                    values[i] = args.getObject(i, types[i]);
                }
                method.invoke(module, values);
                return;
            }
        }
        throw new IllegalArgumentException("no @UniJSMethod named " + name);
    }
}
