package com.facebook.react;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays React Native's part for the start example and the tests, and no more: takes the packages
 * from the application's ReactNativeHost, creates their native modules for a context whose current
 * activity is set, and calls @ReactMethod methods by name, private ones too, as JavaScript asks.
 */
public class Bridge {
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();

    public Bridge(Application application, Activity currentActivity) {
        ReactApplicationContext context = new ReactApplicationContext(application);
        context.onHostResume(currentActivity);
        for (ReactPackage reactPackage : ((ReactApplication) application).getReactNativeHost().getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
        }
    }

    public void call(String module, String method, Object... args) throws Exception {
        NativeModule target = modules.get(module);
        for (Method candidate : target.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(method) && candidate.isAnnotationPresent(ReactMethod.class)) {
                candidate.setAccessible(true);
                candidate.invoke(target, args);
                return;
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    /** Runs the main looper until the condition holds, as work from other threads posts to it. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    /** A promise that prints what it is settled with and keeps it. */
    public static class PrintingPromise implements Promise {
        private final String name;
        public volatile String settled;

        public PrintingPromise(String name) {
            this.name = name;
        }

        @Override
        public void resolve(Object value) {
            settle("resolve " + value);
        }

        @Override
        public void reject(String code, String message) {
            settle("reject " + code + " " + message);
        }

        @Override
        public void reject(Throwable throwable) {
            settle("reject " + throwable);
        }

        private void settle(String outcome) {
            settled = outcome;
            System.out.println(name + " -> " + outcome);
        }

        public String await() throws InterruptedException {
            idleUntil(() -> settled != null);
            return settled;
        }
    }
}
