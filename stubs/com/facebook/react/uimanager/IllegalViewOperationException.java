// Stand-in for React Native's com.facebook.react.uimanager.IllegalViewOperationException.
package com.facebook.react.uimanager;

/**
 * This extends RuntimeException directly, unlike React Native's, which extends
 * JSApplicationCausedNativeException.
 */
public class IllegalViewOperationException extends RuntimeException {

    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
