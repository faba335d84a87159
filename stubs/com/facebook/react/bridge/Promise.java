// Stand-in for React Native's com.facebook.react.bridge.Promise: only the members this project calls.
package com.facebook.react.bridge;

import javax.annotation.Nullable;

public interface Promise {
    void resolve(@Nullable Object value);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
