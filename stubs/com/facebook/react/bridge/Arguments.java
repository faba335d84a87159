// Stand-in for React Native's com.facebook.react.bridge.Arguments: only the members this project
// calls.
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
