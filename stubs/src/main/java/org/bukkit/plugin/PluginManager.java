/*
 * Names key the plug-ins, so a repeated name replaces the earlier one; disabling a plug-in drops
 * its handlers.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Stand-in for the plug-in manager: the installed plug-ins, which are enabled, and the event
 * handlers they registered. Every event reaches each handler whose parameter type it matches, in
 * registration order; a handler that throws is logged, as a server does, and the rest still run.
 */
public class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method) {
    }

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Set<Plugin> enabled = new HashSet<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && enabled.contains(plugin);
    }

    public void setEnabled(Plugin plugin, boolean on) {
        if (on) {
            enabled.add(plugin);
        } else {
            enabled.remove(plugin);
            handlers.removeIf(h -> h.plugin() == plugin);
        }
    }

    /**
     * Takes public methods only and skips the enabled check, where Bukkit also takes non-public
     * handlers and rejects a disabled plug-in.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                Bukkit.getServer().log("[Server] SEVERE Could not pass event " + event.getClass().getSimpleName()
                        + " to " + h.plugin().getName() + ": " + e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
