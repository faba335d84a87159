/*
 * Application entry point that gives React Native its host. The host names the JS entry module
 * "index" and lists the autolinked packages plus a unimodules adapter, the splash screen package
 * and the pay package. Its bundle path comes from the expo updates controller, and developer
 * support is off. onCreate loads native libraries, records the instance for getInstance, installs
 * multidex and initializes UpdatesController. The host's bundle getters call
 * UpdatesController.getInstance(), so that initialization has to finish before React Native asks
 * for the bundle.
 */
package com.weldelin.android;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import expo.modules.updates.UpdatesController;

import java.util.List;

import javax.annotation.Nullable;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.unimodules.adapters.react.ModuleRegistryAdapter;
import org.unimodules.adapters.react.ReactModuleRegistryProvider;

public class MainApplication extends MultiDexApplication implements  ReactApplication {

    /**
     * Built once per application from BasePackageListNew; getPackages wraps it in a
     * ModuleRegistryAdapter so those modules reach JS.
     */
    private final ReactModuleRegistryProvider mModuleRegistryProvider =
            new ReactModuleRegistryProvider(new BasePackageListNew().getPackageList());

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MainApplication mInstance;


    /**
     * 1、getJSMainModuleName：返回 JavaScript Module 入口名称。
     * 2、getUseDeveloperSupport（）：是否允许开发调试模式，在app开发时可以使用dev menu，发布时一定要禁用。
     * 3、getPackages：返回自定义 Java 的 ReactPackage 列表，RN 中的 Native Modules 的注册处
     */
    private final ReactNativeHost mReactNativeHost =
            new ReactNativeHost(this) {
                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }
                @Override
                protected List<ReactPackage> getPackages() {

                    List<ReactPackage> packages = new PackageList(this).getPackages();
                    // The adapter goes after the autolinked packages and before the two packages
                    // added by hand.
                    packages.add(new ModuleRegistryAdapter(mModuleRegistryProvider));
                    System.out.println(packages);

                    // 手动添加引导页和支付模块
                    packages.add(new SplashScreenReactPackage());
                    packages.add(new PayReactPackage());
                    System.out.println(packages.toString()+"------------------");
                    return packages;

                }

                @Nullable
                @Override
                protected String getJSBundleFile() {
                    // May be null, in which case React Native falls back to the asset name from
                    // getBundleAssetName.
                    return UpdatesController.getInstance().getLaunchAssetFile();
                }
                @Nullable
                @Override
                protected String getBundleAssetName() {
                    return UpdatesController.getInstance().getBundleAssetName();
                }
                @Override
                public boolean getUseDeveloperSupport() {
                  return false;
                }

            };

    /**
     * 4、getReactNativeHost（）：返回 ReactNativeHost 子类
     */
    @Override
    public ReactNativeHost getReactNativeHost() {

        return mReactNativeHost;
    }

    /**
     * 1、使用 SoLoader api初始化so库
     *
     * 2、初始化 Flipper
     *
     * 3、mInstance 保存当前 Application 实例
     */

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any React Native native library is loaded.
        SoLoader.init(this, /* native exopackage */ false);
        initializeFlipper(this);
        mInstance = this;
        MultiDex.install(this);

        UpdatesController.initialize(this);


    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    /**
     * Flipper 初始化，当前为空实现
     */
    private static void initializeFlipper(Context context) {
    }
}
