// The example host: does the uni-app host program's part under Robolectric and no more. It reads
// dcloud_uniplugins.json from the app's assets, starts the hook classes, creates modules and
// components from their registered classes on first use, and runs the calls of a text file
// (-Dcalls=FILE, else example/calls.txt), printing every answer. See README.md for the line format.

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privetro.jy_zudokusdk.mainclass.JY_ZudokuSDKMainActivity;
import com.privetro.jy_zudokusdk.mainclass.JY_ZudokuSchemeView;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the single test below inside a simulated Android app. The shadows entry puts
 * PageWebView in place of the WebView shadow, so every WebView the plugins create answers scripts
 * through it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UniAppHost.PageWebView.class)
public class UniAppHost {

    /**
     * Runs the test class through JUnitCore so the host works as a plain program. It prints each
     * failure's stack trace and exits with 0 only when the run succeeded, else 1.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(UniAppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The page side of every WebView: prints each script that native code evaluates and answers it. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Every script is printed, but only "navigator.userAgent" gets a real answer: the
            // settings' user agent encoded as a JSON string, quotes included. Any other script
            // answers the text null.
            System.out.println("  evaluate " + script);
            String value = script.equals("navigator.userAgent") ? JSON.toJSONString(getSettings().getUserAgentString()) : "null";
            if (callback != null) {
                // The answer is posted to the main looper, not given at once, so it arrives later
                // as on a device and only runs when settle idles the looper.
                new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(value));
            }
        }
    }

    /**
     * Maps each plugin name to its entry in dcloud_uniplugins.json, which holds its class and
     * type. run fills it before the first call, and a later entry with the same name replaces an
     * earlier one.
     */
    private final Map<String, JSONObject> registered = new HashMap<>();
    /**
     * Holds plugin instances by name, made on first use by plugin(). Every later line naming the
     * same plugin reaches this same object, so state carries from call to call.
     */
    private final Map<String, Object> created = new HashMap<>();
    /**
     * The one page instance given to every module and component; its fireEvent prints events.
     */
    private UniSDKInstance page;
    /**
     * Content view of the host activity; each component's host view is added here so it sits in a
     * window.
     */
    private FrameLayout pageRoot;
    /**
     * Set by settle when a started intent targets JY_ZudokuSDKMainActivity. The winnerNative and
     * slotNative lines read it, so an earlier line must have opened the web game.
     */
    private JY_ZudokuSDKMainActivity webActivity;
    /**
     * Counts the ShadowLog entries already looked at; settle starts from here, so each log line is
     * printed at most once.
     */
    private int logsShown;

    @Test
    public void run() throws Exception {
        // Setup order matters here. Hooks get onCreate with the application before any plugin
        // object exists, and the page must exist before the first call creates a plugin.
        Application app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
        String registration;
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            registration = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each nativePlugins entry may carry a hooksClass, which is built with its no-argument
        // constructor and started at once; all of the entry's plugins are then registered by name.
        for (Object entry : JSON.parseObject(registration).getJSONArray("nativePlugins")) {
            JSONObject nativePlugin = (JSONObject) entry;
            String hooksClass = nativePlugin.getString("hooksClass");
            if (hooksClass != null) {
                ((UniAppHookProxy) Class.forName(hooksClass).getConstructor().newInstance()).onCreate(app);
                System.out.println("hook " + hooksClass + ".onCreate");
            }
            for (Object plugin : nativePlugin.getJSONArray("plugins")) {
                registered.put(((JSONObject) plugin).getString("name"), (JSONObject) plugin);
            }
        }

        // setupActivity drives the activity to resumed, so views added under it are attached and
        // laid out as on screen.
        Activity activity = Robolectric.setupActivity(Activity.class);
        pageRoot = new FrameLayout(activity);
        activity.setContentView(pageRoot);
        page = new UniSDKInstance(activity) {
            @Override
            public void fireEvent(String type, Map<String, Object> params) {
                System.out.println("  event " + type + " " + JSON.toJSONString(params));
            }
        };

        // The calls file comes from the calls system property, else example/calls.txt, resolved
        // against the working directory.
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")));
        for (String line : lines) {
            // A line is skipped only if it is blank or # is its very first character; a line with
            // spaces before # is sent as a call.
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Settling after every line runs what the call posted and handles started activities,
            // so the next line sees their effects.
            call(line.trim());
            settle();
        }
    }

    private void call(String line) throws Exception {
        // Splits at the first space: "ApplovinVV1Module.initSDK {"appKey":"k"}" gives target
        // ApplovinVV1Module.initSDK and that JSON as arg. A line without a space gives a null arg.
        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? null : line.substring(space + 1).trim();
        // winnerNative is not a plugin but the JS interface name on the game's main WebView; the
        // message goes through it as the page's script would send it.
        if (target.equals("winnerNative")) {
            postMessage(webActivity.zudokuSDKWebView, target, arg);
            return;
        }
        if (target.equals("slotNative")) {
            // slotNative targets the WebView inside a JY_ZudokuSchemeView that sits in the same
            // parent as the main WebView. If there are several, the last child found is used.
            JY_ZudokuSchemeView overlay = null;
            ViewGroup mainLayout = (ViewGroup) webActivity.zudokuSDKWebView.getParent();
            for (int i = 0; i < mainLayout.getChildCount(); i++) {
                View child = mainLayout.getChildAt(i);
                if (child instanceof JY_ZudokuSchemeView) {
                    overlay = (JY_ZudokuSchemeView) child;
                }
            }
            postMessage(overlay.zudokuSDKWebView, target, arg);
            return;
        }
        // Any other target is a plugin name and a member, split at the first dot. A plugin name
        // may therefore hold hyphens but no dot, and a target without a dot throws here.
        int dot = target.indexOf('.');
        String name = target.substring(0, dot);
        String member = target.substring(dot + 1);
        Object plugin = plugin(name);
        // Only UniModule instances go through callModule, with "name.member" as the label on
        // printed answers; every other plugin is treated as a component.
        if (plugin instanceof UniModule) {
            callModule(name + "." + member, plugin, member, arg);
        } else {
            callComponent(plugin, member, arg);
        }
    }

    /**
     * Creates the plugin on first use. A module gets its no-argument constructor and
     * mUniSDKInstance set to page; a component gets page, no parent and fresh component data. A
     * name missing from registered fails with a NullPointerException.
     */
    private Object plugin(String name) throws Exception {
        Object plugin = created.get(name);
        if (plugin != null) {
            return plugin;
        }
        JSONObject entry = registered.get(name);
        Class<?> type = Class.forName(entry.getString("class"));
        if (entry.getString("type").equals("module")) {
            UniModule module = (UniModule) type.getConstructor().newInstance();
            module.mUniSDKInstance = page;
            plugin = module;
        } else {
            UniComponent<?> component = (UniComponent<?>) type
                    .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                    .newInstance(page, null, new AbsComponentData());
            // createView builds the host view, and adding it to pageRoot means prop and method
            // calls act on an attached view.
            component.createView();
            pageRoot.addView(component.getHostView());
            plugin = component;
        }
        created.put(name, plugin);
        return plugin;
    }

    private void callModule(String label, Object module, String methodName, String json) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName)
                    || (!method.isAnnotationPresent(JSMethod.class) && !method.isAnnotationPresent(UniJSMethod.class))) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Each JSCallback parameter gets a printing callback, and every other parameter
                // gets its own parse of the line's JSON, or of {} when there is no argument. For
                // initSDK(JSONObject, JSCallback) with {"appKey":"k"} this gives [{"appKey":"k"},
                // callback].
                args[i] = types[i] == JSCallback.class ? printingCallback(label) : JSON.parseObject(json == null ? "{}" : json);
            }
            Object value = method.invoke(module, args);
            if (method.getReturnType() != void.class) {
                System.out.println("  return " + value);
            }
            return;
        }
        throw new IllegalArgumentException("no JS method " + label);
    }

    private void callComponent(Object component, String member, String value) throws Exception {
        for (Method method : component.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if ((prop != null && prop.name().equals(member))
                    || (method.getName().equals(member) && method.isAnnotationPresent(UniJSMethod.class))) {
                method.invoke(component, value);
                // Settling before the view dump lets posted work finish, so the children listed
                // are the ones the call left behind.
                settle();
                // The host view is taken as a ViewGroup. Each child's layout size is printed,
                // where -1 is MATCH_PARENT and -2 WRAP_CONTENT.
                ViewGroup host = (ViewGroup) ((UniComponent<?>) component).getHostView();
                for (int i = 0; i < host.getChildCount(); i++) {
                    ViewGroup.LayoutParams size = host.getChildAt(i).getLayoutParams();
                    System.out.println("  view " + host.getChildAt(i).getClass().getSimpleName()
                            + (size == null ? "" : " width " + size.width + " height " + size.height));
                }
                return;
            }
        }
        throw new IllegalArgumentException("no prop or method " + member);
    }

    /**
     * Prints each answer with the call's label and with which of the two methods the plugin used,
     * so one-time and kept-alive answers can be told apart.
     */
    private static JSCallback printingCallback(String label) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("  " + label + " invoke " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("  " + label + " invokeAndKeepAlive " + JSON.toJSONString(data));
            }
        };
    }

    /** Posts a message through a WebView's JS interface, as the page's script would. */
    private static void postMessage(WebView webView, String name, String json) throws Exception {
        // getJavascriptInterface returns the object that native code registered under this name
        // with addJavascriptInterface. setAccessible lets the call go through even when the bridge
        // class is not public.
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, json);
    }

    /** Runs what the calls posted to the main thread; prints logs and started activities, and launches the web game. */
    private void settle() {
        // Idling first runs the calls' posted work; this may start activities, which the loop
        // below then takes one by one.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // Each started intent is printed as an intent: URI. One that targets
        // JY_ZudokuSDKMainActivity is built and set up with that intent and becomes webActivity,
        // replacing any earlier one.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  startActivity " + intent.toUri(Intent.URI_INTENT_SCHEME));
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(JY_ZudokuSDKMainActivity.class.getName())) {
                webActivity = Robolectric.buildActivity(JY_ZudokuSDKMainActivity.class, intent).setup().get();
                System.out.println("  launched " + intent.getComponent().getShortClassName()
                        + ", web view loads " + shadowOf(webActivity.zudokuSDKWebView).getLastLoadedUrl());
            }
            // Idles again after each intent, because a new activity may post work or start further
            // activities, which the loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Prints only entries past logsShown, and only those whose tag starts with one of the
        // listed prefixes; matches() checks the whole tag, hence the trailing .*.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (item.tag.matches("(JY_Zudoku|Applovin|AppLovin|Max|AppsFlyer).*")) {
                System.out.println("  log " + item.tag + ": " + item.msg);
            }
        }
    }
}
