// Stand-in for React Native's com.facebook.react.ReactApplication: only the members this project calls.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
