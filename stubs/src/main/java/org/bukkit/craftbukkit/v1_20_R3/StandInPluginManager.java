// Part of the stand-in server (stubs/): the plugin manager, which registers listeners by their
// @EventHandler methods and calls them in priority order, and the plugin message channels.
package org.bukkit.craftbukkit.v1_20_R3;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.messaging.Messenger;

public class StandInPluginManager implements PluginManager, Messenger {
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Set<String> outgoingChannels = new HashSet<>();
    private final boolean authMeEnabled;

    public StandInPluginManager(boolean authMeEnabled) {
        this.authMeEnabled = authMeEnabled;
    }

    public void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    public List<Plugin> getPlugins() {
        return plugins;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        // A fixed answer: with the flag set, AuthMe counts as enabled without being loaded, where
        // Bukkit answers only for loaded plugins.
        if (authMeEnabled && name.equals("AuthMe")) {
            return true;
        }
        for (Plugin plugin : plugins) {
            if (plugin.getName().equals(name)) {
                return plugin.isEnabled();
            }
        }
        return false;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException when the plugin is not enabled and takes only
        // the listener class's own declared methods and its public ones; this stub does no such
        // check and also takes private methods of superclasses.
        Set<Method> methods = new LinkedHashSet<>();
        for (Class<?> type = listener.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                methods.add(method);
            }
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<? extends Event> eventType = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            EventExecutor executor = (eventListener, event) -> {
                if (!eventType.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(eventListener, event);
                } catch (InvocationTargetException exception) {
                    throw new EventException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new EventException(exception);
                }
            };
            registerEvent(eventType, listener, handler.priority(), executor, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        getHandlerList(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    private static HandlerList getHandlerList(Class<?> eventType) {
        for (Class<?> type = eventType; type != null && Event.class.isAssignableFrom(type); type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException exception) {
                // Bukkit looks for the handler list up the class tree
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        }
        throw new IllegalStateException("Unable to find handler list for event " + eventType.getName());
    }

    @Override
    public void callEvent(Event event) {
        // The event's asynchronous flag is not checked against the calling thread, where Bukkit
        // throws IllegalStateException, so asynchronous events run here on the server thread.
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            if (!listener.getPlugin().isEnabled()) {
                continue;
            }
            try {
                listener.callEvent(event);
            } catch (Throwable throwable) {
                System.out.println("Could not pass event " + event.getEventName() + " to " + listener.getPlugin().getName());
                (throwable.getCause() != null ? throwable.getCause() : throwable).printStackTrace(System.out);
            }
        }
    }

    @Override
    public synchronized boolean isOutgoingChannelRegistered(Plugin plugin, String channel) {
        return outgoingChannels.contains(plugin.getName() + "/" + channel);
    }

    @Override
    public synchronized void registerOutgoingPluginChannel(Plugin plugin, String channel) {
        outgoingChannels.add(plugin.getName() + "/" + channel);
    }
}
