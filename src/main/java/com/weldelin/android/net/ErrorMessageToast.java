/*
 * Branches on an ErrorCode with one case per listed constant, each ending in break.
 */
package com.weldelin.android.net;

public class ErrorMessageToast {

    public static void showErrorToast(ErrorCode code){
        // A null code throws NullPointerException at the switch.
        switch (code){
            case UNKNOWN:
                break;
            case TIME_OUT_ERROR:
                break;
            case SERVER_ERROR:
                break;
            case NETWORK_ERROR:
                break;
            case JSON_PARSE_ERROR:
                break;
            case SUCCESS:
                break;
            case TOKEN_FAIL:
                break;
        }
    }
}
