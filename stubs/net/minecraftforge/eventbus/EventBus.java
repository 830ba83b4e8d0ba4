package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Stand-in for Forge's EventBus: listeners by event type and priority, dispatched in this thread. */
public class EventBus implements IEventBus {
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Listener>> byEventClass = new ConcurrentHashMap<>();

    /** type is null for a lambda whose event type is found at dispatch (see Listener.accepts). */
    private record Listener(Object owner, Class<?> type, EventPriority priority, boolean receiveCanceled,
                            Consumer<Event> call, Map<Class<?>, Boolean> accepted) {
        boolean accepts(Class<?> eventClass) {
            return type == null || type.isAssignableFrom(eventClass);
        }
    }

    @Override
    public void register(Object target) {
        // Forge's register returns at once for a target that is already registered. This stub has
        // no such check, so registering the same target twice adds its listeners twice and each
        // runs twice per post.
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method method : methodsOf(cls)) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take exactly one Event");
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(new Listener(target, params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event), null));
        }
    }

    private static List<Method> methodsOf(Class<?> cls) {
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) if (!m.isBridge() && !m.isSynthetic()) methods.add(m);
        }
        return methods;
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
        byEventClass.clear();
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    /** The event type of a lambda is learned per event class when first posted (see dispatch). */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        // Forge works out a lambda's event type from its generic signature when it is added, and
        // fails then if it cannot. This stub stores a null type instead and learns the type for
        // each posted class by calling the lambda, treating a ClassCastException from its cast as
        // a mismatch.
        add(new Listener(consumer, null, priority, receiveCanceled, (Consumer<Event>) consumer, new ConcurrentHashMap<>()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(consumer, eventType, priority, receiveCanceled, (Consumer<Event>) consumer, null));
    }

    private void add(Listener listener) {
        listeners.add(listener);
        byEventClass.clear();
    }

    private List<Listener> listenersFor(Class<?> eventClass) {
        return byEventClass.computeIfAbsent(eventClass, c -> {
            List<Listener> list = new ArrayList<>();
            for (Listener l : listeners) if (l.accepts(c)) list.add(l);
            list.sort(Comparator.comparing(Listener::priority)); // stable: registration order within a priority
            return list;
        });
    }

    @Override
    public boolean post(Event event) {
        Class<?> eventClass = event.getClass();
        for (Listener l : listenersFor(eventClass)) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) {
                l.call.accept(event);
                continue;
            }
            Boolean accepted = l.accepted.get(eventClass);
            if (accepted == Boolean.FALSE) continue;
            try {
                l.call.accept(event);
                if (accepted == null) l.accepted.put(eventClass, Boolean.TRUE);
            } catch (ClassCastException e) {
                // A lambda whose parameter type does not fit fails its cast in its own accept frame: skip it for this class.
                if (accepted == null && thrownByCastOf(e, l.call)) l.accepted.put(eventClass, Boolean.FALSE);
                else throw e;
            }
        }
        return event.isCanceled();
    }

    private static boolean thrownByCastOf(ClassCastException e, Object lambda) {
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) return false;
        String top = trace[0].getClassName();
        // lambda proxy frames are hidden by default, then the failed cast shows up in post itself
        return top.equals(lambda.getClass().getName()) || top.equals(EventBus.class.getName()) && trace[0].getMethodName().equals("post");
    }

    @Override
    public String toString() { return "EventBus[" + listeners.size() + " listeners]"; }
}
