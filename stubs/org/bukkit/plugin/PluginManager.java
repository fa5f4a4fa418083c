// Stand-in for the Bukkit/Spigot API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;

public class PluginManager {

    private record Handler(Listener listener, Method method, EventPriority priority) {
    }

    // Lowest priority first.
    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Public methods only; Bukkit also finds non-public declared handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null) {
                handlers.add(new Handler(listener, method, annotation.priority()));
            }
        }
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Each event class has a handler list of its own, as on a real server. */
    public void callEvent(PlayerTeleportEvent event) {
        for (Handler handler : handlers) {
            if (handler.method().getParameterTypes()[0] == event.getClass()) {
                try {
                    handler.method().invoke(handler.listener(), event);
                } catch (ReflectiveOperationException e) {
                    // Bukkit logs a failing handler and goes on; this throws.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
