// Stand-in for React Native's autolinking output com.facebook.react.PackageList: only the members
// this project calls.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {

    private final ReactNativeHost mReactNativeHost;

    public PackageList(ReactNativeHost reactNativeHost) {
        mReactNativeHost = reactNativeHost;
    }

    public ArrayList<ReactPackage> getPackages() {
        // Nothing is autolinked in this app beyond what MainApplication adds by hand.
        return new ArrayList<>();
    }
}
