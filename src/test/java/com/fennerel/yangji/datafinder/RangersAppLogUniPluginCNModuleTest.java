package com.fennerel.yangji.datafinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.AppLog;

import datafinder.collector.LoopbackCollector;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

/** Calls the module as the uni-app host does, and reads what the loopback collector received. */
@RunWith(RobolectricTestRunner.class)
public class RangersAppLogUniPluginCNModuleTest {

    /**
     * A new collector per test, so bodies() holds only that test's posts; tearDown closes it to
     * free its port.
     */
    private LoopbackCollector collector;
    private RangersAppLogUniPluginCNModule module;

    @Before
    public void setUp() throws Exception {
        // The module and the SDK keep their state in static fields, which outlive one test.
        resetStatics(RangersAppLogUniPluginCNModule.class);
        // Resetting AppLog clears started, config and the user id, and empties its final event and
        // profile lists, so nothing queued by one test reaches another test's body.
        resetStatics(AppLog.class);
        collector = new LoopbackCollector();
        module = new RangersAppLogUniPluginCNModule();
    }

    @After
    public void tearDown() {
        collector.close();
    }

    // The jobs

    @Test
    public void startOptionsReachTheUpload() {
        // mWXSDKInstance is null here, so the Context comes from the current Application.
        start("{'appId': '42', 'appName': 'demo', 'channel': 'store', 'log': true}");
        module.onEventV3("open", null);

        // The header is built at flush time from the start settings and the device id, so these
        // four values show what the module passed to the SDK.
        JSONObject header = flushOneBody().getJSONObject("header");
        assertEquals("42", header.getString("app_id"));
        assertEquals("demo", header.getString("app_name"));
        assertEquals("store", header.getString("channel"));
        // Ties the header's device id to the one the SDK made at start.
        assertEquals(AppLog.getDid(), header.getString("device_id"));
        assertFalse(ShadowLog.getLogsForTag("YJDataFinder").isEmpty());
    }

    @Test
    public void onEventV3SendsTheEventWithItsParams() {
        start("{}");
        module.onEventV3("pay", JSON.parseObject("{'price': 3, 'cart': {'items': [1]}}"));

        JSONObject event = flushOneBody().getJSONArray("events").getJSONObject(0);
        assertEquals("pay", event.getString("event"));
        assertEquals(3, event.getJSONObject("params").getIntValue("price"));
        // Expects a nested object in the params to arrive as an object, not as text.
        assertEquals(JSON.parseObject("{'items': [1]}"), event.getJSONObject("params").get("cart"));
    }

    @Test
    public void setUserUniqueIdTagsLaterEventsAndEmptyClearsIt() {
        start("{}");
        module.setUserUniqueId("u1");
        module.onEventV3("a", null);
        module.setUserUniqueId("");
        module.onEventV3("b", null);

        JSONArray events = flushOneBody().getJSONArray("events");
        assertEquals("u1", events.getJSONObject(0).getString("user_unique_id"));
        // The user id is stamped on each event when it is queued, so the first event keeps u1
        // after the id is cleared. assertNull holds whether the key is absent or null.
        assertNull(events.getJSONObject(1).get("user_unique_id"));
    }

    @Test
    public void profileSetSendsTheProperties() {
        start("{}");
        module.profileSet(JSON.parseObject("{'vip': true}"));

        JSONObject profile = flushOneBody().getJSONArray("profiles").getJSONObject(0);
        assertTrue(profile.getJSONObject("properties").getBooleanValue("vip"));
    }

    @Test
    public void flushSendsWhatIsQueuedOnce() {
        start("{}");
        module.onEventV3("a", null);
        module.onEventV3("b", null);
        module.flush();
        module.flush();

        // The first flush clears both queues after the 200 reply. The second finds them empty and
        // returns without posting.
        assertEquals(1, collector.bodies().size());
        assertEquals(2, JSON.parseObject(collector.bodies().get(0)).getJSONArray("events").size());
    }

    // The rules the jobs rest on

    @Test
    public void secondaryOptionKeysAreRead() {
        // Uses the snake_case keys throughout; because channel_domain is given, the helper adds no
        // channelDomain, so only the secondary key can route the upload to the collector.
        start("{'app_id': '7', 'app_name': 'other', 'channel_domain': '" + collector.address() + "'}");
        module.onEventV3("open", null);

        JSONObject header = flushOneBody().getJSONObject("header");
        assertEquals("7", header.getString("app_id"));
        assertEquals("other", header.getString("app_name"));
        // No channel key at all is expected to give the same default as an empty one.
        assertEquals("android", header.getString("channel"));
    }

    @Test
    public void emptyOptionsFallBackToTheDefaults() {
        // An empty primary key wins over its secondary key, and then counts as empty.
        start("{'appId': '', 'app_id': 'x', 'appName': '', 'channel': ''}");
        module.onEventV3("open", null);

        JSONObject header = flushOneBody().getJSONObject("header");
        // These are the values the module is expected to fall back to when a key is empty.
        assertEquals("YOUR_DATAFINDER_APP_ID", header.getString("app_id"));
        assertEquals("xiaobeiyangji", header.getString("app_name"));
        assertEquals("android", header.getString("channel"));
    }

    @Test
    public void logGivenAsTextTurnsLoggingOn() {
        // Logging is expected to turn on for text as well as a boolean, whatever its letter case.
        start("{'log': 'TRUE'}");

        assertFalse(ShadowLog.getLogsForTag("YJDataFinder").isEmpty());
    }

    @Test
    public void secondStartIsSkippedWhileStarted() {
        start("{'appId': 'first'}");
        // The second start must change nothing, so the header keeps the first appId.
        start("{'appId': 'second'}");
        module.onEventV3("open", null);

        assertEquals("first", flushOneBody().getJSONObject("header").getString("app_id"));
    }

    @Test
    public void emptyEventsAndPropertiesAreSkipped() {
        start("{}");
        module.onEventV3("", JSON.parseObject("{'a': 1}"));
        module.profileSet(new JSONObject());
        module.profileSet(null);
        module.onEventV3("kept", null);

        JSONObject body = flushOneBody();
        assertEquals(1, body.getJSONArray("events").size());
        // None of the three skipped calls may queue anything, so the profiles array is present but
        // empty.
        assertTrue(body.getJSONArray("profiles").isEmpty());
    }

    @Test
    public void aCallBeforeStartStartsTheSdk() {
        // No flush: the default domain is off this machine.
        module.setUserUniqueId("u1");

        // Expects a method called before any start to start the SDK itself with default settings.
        assertTrue(AppLog.hasStarted());
    }

    @Test
    public void contextComesFromTheHostInstance() {
        AtomicBoolean asked = new AtomicBoolean();
        Context app = RuntimeEnvironment.getApplication();
        // The wrapper records whether getApplicationContext was called, which shows the module
        // took its Context from mWXSDKInstance and not from the global application.
        module.mWXSDKInstance = new UniSDKInstance(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                asked.set(true);
                return app;
            }
        });
        start("{}");

        assertTrue(asked.get());
        assertTrue(AppLog.hasStarted());
    }

    private void start(String options) {
        JSONObject parsed = JSON.parseObject(options);
        // channelDomain is added only when the test does not already set channel_domain, so every
        // other test uploads to the collector.
        if (!parsed.containsKey("channel_domain")) {
            parsed.put("channelDomain", collector.address());
        }
        module.start(parsed);
    }

    private JSONObject flushOneBody() {
        module.flush();
        // A refused or failed post adds no body and leaves the queue intact, so this check also
        // fails when the upload did not go through.
        assertEquals(1, collector.bodies().size());
        return JSON.parseObject(collector.bodies().get(0));
    }

    private static void resetStatics(Class<?> type) throws Exception {
        // getDeclaredFields covers private fields too, hence setAccessible below.
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers)) {
                continue;
            }
            field.setAccessible(true);
            if (!Modifier.isFinal(modifiers)) {
                // Only boolean and reference fields can be reset this way; a static of another
                // primitive type would make set throw on null. Final statics cannot be reassigned,
                // so only collections among them are emptied in place, and constants stay as they
                // are.
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            } else if (field.get(null) instanceof Collection) {
                ((Collection<?>) field.get(null)).clear();
            }
        }
    }
}
