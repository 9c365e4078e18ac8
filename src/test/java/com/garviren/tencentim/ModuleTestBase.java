package com.garviren.tencentim;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentim.example.ExampleHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Joins RYIM as the start does (a WXSDKInstance on an Activity) and records every callback line. */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {
    private static final AtomicInteger RUN = new AtomicInteger();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Activity activity;
    protected RYIM module;
    protected String docPath;
    /** Every answer as "<method> invoke|keepAlive|dropped <json>". */
    protected final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private boolean started;
    private final String suffix = "-" + RUN.incrementAndGet();

    @Before
    public void startHost() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = ExampleHost.module(activity);
        docPath = folder.newFolder("doc").getPath();
    }

    /** A user, group or name unique to this test, since the in-memory server outlives a test. */
    protected String id(String name) {
        return name + suffix;
    }

    /** Calls a @JSMethod and returns its last answer. */
    protected JSONObject call(String method, String json) {
        int from = lines.size();
        ExampleHost.call(module, method, json, lines::add);
        JSONObject last = null;
        for (String line : new ArrayList<>(lines.subList(from, lines.size()))) {
            if (line.startsWith(method + " ")) last = json(line);
        }
        return last;
    }

    protected static JSONObject json(String line) {
        String[] parts = line.split(" ", 3);
        return JSON.parseObject(parts[2]);
    }

    /** The JSON of every line from method's callbacks with the given kind and event type. */
    protected List<JSONObject> events(String method, String kind, String eventType) {
        List<JSONObject> found = new ArrayList<>();
        for (String line : new ArrayList<>(lines)) {
            if (line.startsWith(method + " " + kind + " ") && eventType.equals(json(line).getString("eventType"))) found.add(json(line));
        }
        return found;
    }

    protected JSONObject init() {
        return call("init", "{docPath:'" + docPath + "',sdkAppId:1400000001,logLevel:1}");
    }

    /** Starts the SDK (once a test) and logs in the test's own user of that name. */
    protected String login(String name) {
        if (!started) init();
        started = true;
        String user = id(name);
        call("login", "{userId:'" + user + "',userSig:'sig'}");
        return user;
    }
}
