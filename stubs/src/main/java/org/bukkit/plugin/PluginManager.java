// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** Runs the @EventHandler methods of an event class by priority, LOWEST first and MONITOR last. */
public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler info) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method m : listener.getClass().getDeclaredMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null || m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, info));
        }
    }

    /** Only handlers of the event's own class run; one that throws is reported and the rest go on. */
    public void callEvent(Event event) {
        List<Handler> run = handlers.stream().filter(h -> h.method.getParameterTypes()[0] == event.getClass())
                .sorted(Comparator.comparing(h -> h.info.priority())).toList();
        for (Handler h : run) {
            if (h.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                Bukkit.getServer().print("[SEVERE] Could not pass " + event.getClass().getSimpleName() + " to "
                        + h.listener.getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace(System.out);
            }
        }
    }
}
