/*
 * Checks under Robolectric that the app starts as MainApplication and gives React Native three
 * packages in a fixed order, the three payment modules and the embedded JS bundle.
 */
package com.weldelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.facebook.react.Bridge;
import com.facebook.react.ReactNativeHost;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.unimodules.adapters.react.ModuleRegistryAdapter;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** React Native calls these from inside ReactNativeHost, where they are protected. */
    private static Object host(ReactNativeHost host, String method) throws Exception {
        // Looked up on ReactNativeHost itself, so the methods are found whatever subclass the app
        // returns; setAccessible opens their protected access.
        Method m = ReactNativeHost.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(host);
    }

    @Test
    public void startsAndGivesReactNativeItsPackagesAndBundle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The application Robolectric created must be the same instance that MainApplication hands
        // out.
        assertSame(app, MainApplication.getInstance());
        ReactNativeHost host = ((MainApplication) app).getReactNativeHost();

        List<Class<?>> classes = new ArrayList<>();
        for (Object reactPackage : (List<?>) host(host, "getPackages")) {
            classes.add(reactPackage.getClass());
        }
        // The whole list is compared, so an added, missing or reordered package fails the test.
        assertEquals(Arrays.asList(ModuleRegistryAdapter.class, SplashScreenReactPackage.class,
                PayReactPackage.class), classes);
        // A null activity is enough here, as only module names are read; Bridge keeps them in
        // creation order.
        assertEquals(Arrays.asList("alipay", "Wxpay", "Card"),
                new ArrayList<>(new Bridge(app, null).modules.keySet()));

        // no downloaded update: React Native loads the embedded bundle
        assertNull(host(host, "getJSBundleFile"));
        // This is the asset name React Native loads when getJSBundleFile returns null.
        assertEquals("index.android.bundle", host(host, "getBundleAssetName"));
    }
}
