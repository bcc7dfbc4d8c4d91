package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.util.GeofenceRequester;

/**
 * <h1>MyPackageReplacedReceiver</h1>
 * <p>
 * Classe para registrar o geofence quando houver update no app
 */
public class MyPackageReplacedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        // Registers geofences again after an app update, so they are in place without waiting for
        // the app to be opened.
        GeofenceRequester gr = new GeofenceRequester();
        gr.registrarGeofence(context);

    }
}
