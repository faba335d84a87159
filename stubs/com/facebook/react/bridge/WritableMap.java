// Stand-in for React Native's com.facebook.react.bridge.WritableMap: only the members this project
// calls.
package com.facebook.react.bridge;

public interface WritableMap {
    void putBoolean(String key, boolean value);

    void putInt(String key, int value);
}
