/*
 * Singleton registry that maps each SDK plugin to one request code and keeps registration order.
 * It forwards lifecycle calls through getPlugins and activity results through route.
 */
package com.melberel.plugin;

import android.app.Activity;
import android.content.Intent;

import com.melberel.callback.SdkLifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 已注册的SDK插件，按请求码分发Activity结果
 */
public class ActivityResultRouter {
    private static final ActivityResultRouter instance = new ActivityResultRouter();

    private final Map<SdkLifecycle, Integer> plugins = new LinkedHashMap<SdkLifecycle, Integer>();

    public static ActivityResultRouter getInstance() {
        return instance;
    }

    public synchronized void register(SdkLifecycle plugin, int requestCode) {
        // Registering the same plugin again replaces its request code but keeps its original
        // position in the order.
        plugins.put(plugin, requestCode);
    }

    public synchronized List<SdkLifecycle> getPlugins() {
        return new ArrayList<SdkLifecycle>(plugins.keySet());
    }

    /**
     * 交给以该请求码注册的插件，有插件接收时返回true
     */
    public boolean route(Activity activity, int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // Iterates over a copy of the map, and several plugins sharing one code are all called.
        for (Map.Entry<SdkLifecycle, Integer> entry : new LinkedHashMap<SdkLifecycle, Integer>(plugins).entrySet()) {
            if (entry.getValue() == requestCode) {
                entry.getKey().onActivityResult(requestCode, resultCode, data);
                handled = true;
            }
        }
        return handled;
    }
}
