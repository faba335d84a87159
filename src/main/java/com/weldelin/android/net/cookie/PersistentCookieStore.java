/*
 * Acts as a java.net CookieStore that answers every lookup from an in-memory store and mirrors
 * each add and remove into a private SharedPreferences file, one JSON string per cookie. The
 * constructor replays that file into memory, so cookies saved before a restart are there from the
 * first request. Every public method is synchronized, so callers on different threads change
 * memory and file in one order.
 */
package com.weldelin.android.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * Keeps the cookies in memory and in SharedPreferences, so they outlive a restart of the app.
 * A cookie with a max age is stored with its expiry time and dropped once that has passed.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String PREF_NAME = "cookie_store";

    private final SharedPreferences mPreferences;
    private final CookieStore mStore = new CookieManager().getCookieStore();

    public PersistentCookieStore(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Each value should be a JSON string as add writes it; a malformed one throws
        // JSONException and is skipped.
        for (Object value : mPreferences.getAll().values()) {
            try {
                JSONObject json = new JSONObject((String) value);
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                long expiry = json.optLong("expiry", -1);
                // -1 means no expiry was stored (a session cookie); it is loaded with no max age
                // and stays until removed.
                if (expiry >= 0) {
                    // Remaining life in seconds: an expiry 90,500 ms ahead gives 90; one already
                    // passed gives zero or less, and the cookie is not loaded.
                    long maxAge = (expiry - System.currentTimeMillis()) / 1000;
                    if (maxAge <= 0) {
                        continue;
                    }
                    cookie.setMaxAge(maxAge);
                }
                mStore.add(URI.create(json.getString("uri")), cookie);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        mStore.add(uri, cookie);
        // An expired cookie, such as one sent with max age 0 to delete it, loses its saved copy so
        // a restart does not bring it back.
        if (cookie.hasExpired()) {
            mPreferences.edit().remove(key(cookie)).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uri", uri.toString());
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.getSecure());
            if (cookie.getMaxAge() >= 0) {
                // Max age is in seconds but is saved as an absolute time in milliseconds: max age
                // 3600 at time t saves t + 3,600,000.
                json.put("expiry", System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            }
            mPreferences.edit().putString(key(cookie), json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public synchronized List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        // The saved copy goes even when the memory store reports nothing removed.
        mPreferences.edit().remove(key(cookie)).apply();
        return mStore.remove(uri, cookie);
    }

    @Override
    public synchronized boolean removeAll() {
        mPreferences.edit().clear().apply();
        return mStore.removeAll();
    }

    /** One preference per cookie, as the cookie store tells them apart. */
    private static String key(HttpCookie cookie) {
        // A null domain or path shows up as the text null; cookies with the same domain, path and
        // name share a key, so the newer one overwrites the older.
        return cookie.getDomain() + cookie.getPath() + "|" + cookie.getName();
    }
}
