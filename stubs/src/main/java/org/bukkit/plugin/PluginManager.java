/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/** Knows the loaded plug-ins and hands events to their listeners. */
public final class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final Map<HandlerList, List<Handler>> handlers = new HashMap<>();

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public List<Plugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    public Plugin getPlugin(String name) {
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin;
            }
        }
        return null;
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Each @EventHandler method joins the handler list of the event type it takes. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found, and the plug-in need not be
        // enabled; Bukkit also takes the class's own non-public handler methods, and it throws
        // when the plug-in is not enabled.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            List<Handler> list = handlers.computeIfAbsent(handlerList(method.getParameterTypes()[0]), key -> new ArrayList<>());
            list.add(new Handler(listener, method, annotation, plugin));
            list.sort(Comparator.comparing(handler -> handler.annotation.priority()));
        }
    }

    /** Calls the handlers in priority order; once the event is cancelled, ignoreCancelled ones are skipped. */
    public void callEvent(Event event) {
        // Handlers of plug-ins that have been disabled are still called here; Bukkit skips them.
        for (Handler handler : handlers.getOrDefault(event.getHandlers(), List.of())) {
            if (handler.annotation.ignoreCancelled() && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException | IllegalAccessException exception) {
                Throwable cause = exception.getCause() == null ? exception : exception.getCause();
                Bukkit.getServer().print("[server] Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin.getName() + ": " + cause);
            }
        }
    }

    private static HandlerList handlerList(Class<?> eventType) {
        try {
            return (HandlerList) eventType.getMethod("getHandlerList").invoke(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException(eventType.getName() + " has no static getHandlerList", exception);
        }
    }

    private static final class Handler {
        private final Listener listener;
        private final Method method;
        private final EventHandler annotation;
        private final Plugin plugin;

        private Handler(Listener listener, Method method, EventHandler annotation, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
            this.plugin = plugin;
        }
    }
}
