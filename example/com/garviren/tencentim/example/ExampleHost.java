package com.garviren.tencentim.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garviren.tencentim.RYIM;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * The start: plays the Weex host's part under Robolectric. It builds an Activity, gives RYIM a
 * WXSDKInstance on it, then reads one call a line from standard input, "<method> <json>" (blank
 * lines and lines starting with # are skipped), calls that @JSMethod of RYIM and prints every
 * callback as "<method> invoke|keepAlive|dropped <json>". As in Weex, invoke releases the callback.
 */
public class ExampleHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** A new module on a WXSDKInstance of the activity, as the host makes one for a page. */
    public static RYIM module(Activity activity) {
        RYIM module = new RYIM();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        return module;
    }

    /** Calls the @JSMethod named method with the JSON object, handing each answer line to out. */
    public static void call(RYIM module, String method, String json, Consumer<String> out) {
        Method target = null;
        for (Method m : RYIM.class.getMethods()) {
            if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class) && m.getParameterCount() == 2) target = m;
        }
        if (target == null) {
            out.accept(method + " error no such method");
            return;
        }
        try {
            JSONObject params = json.isEmpty() ? new JSONObject() : JSON.parseObject(json);
            target.invoke(module, params, new Callback(method, out));
        } catch (InvocationTargetException e) {
            out.accept(method + " error " + e.getCause());
        } catch (Exception e) {
            out.accept(method + " error " + e);
        }
    }

    /** Weex's callback: invoke answers and releases it, invokeAndKeepAlive keeps it for later answers. */
    static final class Callback implements JSCallback {
        private final String method;
        private final Consumer<String> out;
        private boolean released;

        Callback(String method, Consumer<String> out) {
            this.method = method;
            this.out = out;
        }

        @Override
        public synchronized void invoke(Object data) {
            out.accept(method + (released ? " dropped " : " invoke ") + JSON.toJSONString(data));
            released = true;
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            out.accept(method + (released ? " dropped " : " keepAlive ") + JSON.toJSONString(data));
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RYIM module = module(activity);
            Consumer<String> out = line -> {
                synchronized (System.out) {
                    System.out.println(line);
                    System.out.flush();
                }
            };
            ShadowActivity.PermissionsRequest shown = null;
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                int space = line.indexOf(' ');
                call(module, space < 0 ? line : line.substring(0, space), space < 0 ? "" : line.substring(space + 1).trim(), out);
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null && request != shown) {
                    shown = request;
                    out.accept("permissions " + JSON.toJSONString(request.requestedPermissions));
                }
            }
        }
    }
}
