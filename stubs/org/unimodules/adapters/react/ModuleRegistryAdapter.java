// Stand-in for unimodules' org.unimodules.adapters.react.ModuleRegistryAdapter: only the members
// this project calls.
package org.unimodules.adapters.react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistryAdapter implements ReactPackage {

    public ModuleRegistryAdapter(ReactModuleRegistryProvider moduleRegistryProvider) {
    }

    // Expo's modules are not run here, so the adapter contributes no modules or view managers.
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return new ArrayList<>();
    }
}
