package com.a.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the in-app billing processor (served under the mangled name com.a.a.a.a.c_2): there is
 * no store here, so every purchase answers unpaid. Only a test's own call to {@link #purchased}
 * records a purchase, as the store would after a paid one.
 */
public class c_2 {
    /** Products the (absent) store account owns; shared by every processor, as the store's are. */
    private static final Set<String> owned = new LinkedHashSet<>();
    private final b_2 handler;
    private boolean initialized;

    public c_2(Context context, String licenseKey, b_2 handler) {
        this.handler = handler;
    }

    /** Connects: the handler hears that billing is ready. */
    public void b() {
        initialized = true;
        handler.n_();
    }

    /** Disconnects. */
    public void c() {
        initialized = false;
    }

    /** Refreshes the owned purchases: true when the processor is connected. */
    public boolean e() {
        return initialized;
    }

    /** The owned product ids. */
    public List<String> d() {
        synchronized (owned) {
            return new ArrayList<>(owned);
        }
    }

    /** Consumes a purchase: true when the product was owned. */
    public boolean a(String productId) {
        synchronized (owned) {
            return owned.remove(productId);
        }
    }

    /** Starts a purchase: no store answers, so nothing is bought. */
    public boolean a(Activity activity, String productId) {
        return false;
    }

    /** A purchase flow's activity result: none was started, so none is handled here. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** For tests only: the store reports a paid purchase of productId to this processor's handler. */
    public void purchased(String productId) {
        synchronized (owned) {
            owned.add(productId);
        }
        handler.a(productId);
    }

    /** Purchase events. */
    public interface b_2 {
        /** A product was bought. */
        void a(String productId);

        /** Billing is ready. */
        void n_();
    }
}
