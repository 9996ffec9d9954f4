package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for AndroidEventBus (not served here). MAIN runs on the main looper. */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /**
     * Subscribers are matched only by parameter type, and there is no tagged post(event, tag) as
     * in AndroidEventBus.
     */
    public void post(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Subscriber annotation = method.getAnnotation(Subscriber.class);
                Class<?>[] types = method.getParameterTypes();
                if (annotation == null || types.length != 1 || !types[0].isInstance(event)) {
                    continue;
                }
                Runnable call = () -> {
                    try {
                        method.invoke(subscriber, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                };
                if (annotation.mode() == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                    new Handler(Looper.getMainLooper()).post(call);
                } else {
                    call.run();
                }
            }
        }
    }
}
