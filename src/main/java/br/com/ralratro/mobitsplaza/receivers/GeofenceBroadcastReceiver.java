package br.com.ralratro.mobitsplaza.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.ralratro.mobitsplaza.services.GeofenceIntentService;

/**
 * Classe responsável pelo broadcast de geofence
 *
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    /**
     * Método chamado sempre que chega um evento
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Hands the event to a background job at once, since a receiver must return quickly and
        // should not do long work itself.
        GeofenceIntentService.enqueueWork(context, intent);
    }
}
