package com.weldelin.android;

import backend.MerchantBackend;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the merchant-backend stand-in on a free local port before any test runs and points the
 * app's backend.url setting at it. Files it serves go in backend.files.
 */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        File files = new File("target/backend-files");
        files.mkdirs();
        System.setProperty("backend.files", files.getAbsolutePath());
        System.setProperty("backend.url", MerchantBackend.start(0, files).baseUrl());
    }
}
