// Stand-in for React Native's com.facebook.react.bridge.NativeModule: only the members this project
// implements.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
