/*
 * Delivers posted events by reflection to the @OnEvent methods of registered objects. register()
 * scans a subscriber's methods once and stores them, unregister() drops it, and post() matches
 * each stored method's single parameter type against the event. deliver() then runs each matching
 * call inline, on the main looper or on a cached thread pool, as the method's ThreadMode asks. All
 * access to the subscriber map goes through the instance lock.
 */
package app.bus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.ThreadMode;

/** The app's event bus: post() hands an event to the @OnEvent methods of the registered subscribers. */
public final class ResultCallback {
    private static final ResultCallback INSTANCE = new ResultCallback();

    /**
     * Weak keys let a subscriber that nothing else references be collected, which silently removes
     * it from the bus without unregister().
     */
    public final Map<Object, List<Method>> subscribers = new WeakHashMap<>();
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static ResultCallback getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // getMethods() returns only public methods, inherited ones included, so a non-public
        // @OnEvent method is never called; methods with zero or several parameters are skipped.
        for (Method method : subscriber.getClass().getMethods()) {
            if (method.isAnnotationPresent(OnEvent.class) && method.getParameterTypes().length == 1) {
                methods.add(method);
            }
        }
        // Registering the same object again replaces its method list rather than adding to it.
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        Map<Object, List<Method>> current;
        synchronized (this) {
            // Copying under the lock lets delivery run without holding it, so a subscriber may
            // register or unregister from inside its handler without breaking this loop.
            current = new HashMap<>(subscribers);
        }
        for (Map.Entry<Object, List<Method>> entry : current.entrySet()) {
            for (Method method : entry.getValue()) {
                // isInstance lets an event reach methods declared for any of its supertypes, so
                // one event can call several methods of the same subscriber.
                if (method.getParameterTypes()[0].isInstance(event)) {
                    deliver(entry.getKey(), method, event);
                }
            }
        }
    }

    private void deliver(Object subscriber, Method method, Object event) {
        Runnable call = () -> {
            try {
                method.invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                // The handler's own exception is unwrapped and rethrown unchecked; for an inline
                // call it reaches post()'s caller, for a queued one it is thrown on the thread
                // that runs it.
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        };
        ThreadMode mode = method.getAnnotation(OnEvent.class).threadMode();
        boolean onMain = Looper.myLooper() == Looper.getMainLooper();
        // MAIN_ORDERED always queues on the main looper, MAIN queues only when posted off the main
        // thread, ASYNC always uses the pool, BACKGROUND uses it only when posted from the main
        // thread; everything else, POSTING included, runs at once on the posting thread.
        if (mode == ThreadMode.MAIN_ORDERED || (mode == ThreadMode.MAIN && !onMain)) {
            new Handler(Looper.getMainLooper()).post(call);
        } else if (mode == ThreadMode.ASYNC || (mode == ThreadMode.BACKGROUND && onMain)) {
            background.execute(call);
        } else {
            call.run();
        }
    }
}
