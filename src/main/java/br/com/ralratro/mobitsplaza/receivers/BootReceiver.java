/*
 * When the phone finishes booting, restarts beacon monitoring only if the user accepted general
 * offers, then registers the geofence whatever that choice was.
 */
package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.util.GeofenceRequester;

/**
 * <h1>BootReceiver</h1>
 * <p>
 * Registra listeners que devem monitorar nossos beacons ao iniciar o celular.
 *
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (GerenciadorFullLab.aceitouOfertasGerais(context)) {
            // The cast assumes the application object is a RalratroPlazaApplication, or it throws
            // ClassCastException.
            RalratroPlazaApplication app = (RalratroPlazaApplication) context.getApplicationContext();

            app.iniciarMonitoramentoDosBeacons();
        }

        // Runs outside the offers check, so the geofence is registered even when beacon monitoring
        // stays off.
        GeofenceRequester gr = new GeofenceRequester();
        gr.registrarGeofence(context);
    }

}
