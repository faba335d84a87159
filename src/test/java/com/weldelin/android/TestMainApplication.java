package com.weldelin.android;

import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.UtilsFileProvider;
import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;

/**
 * MainApplication as Robolectric starts it, with what Android's host does and Robolectric doesn't.
 * SoLoader.init needs the native-library folder that Robolectric gives none of, so SoLoader goes
 * into its own test mode. Android creates the manifest's providers before onCreate (utilcode's
 * initialises utilcode); Robolectric only on first use. androidx's FileProvider keeps the folders
 * it found for the process, while each test has new ones. Then the real onCreate runs whole.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Robolectric.buildContentProvider(UtilsFileProvider.class).create(getPackageManager()
                .resolveContentProvider(getPackageName() + ".utilcode.fileprovider", PackageManager.GET_META_DATA));
        super.onCreate();
    }
}
