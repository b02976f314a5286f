/*
 * Declares an Android service that cannot be bound, since onBind returns null for every intent.
 */
package com.jalrifen.formessenger.messages.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class ServiceMessenger extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
