/*
 * Maps a geofencing status code to a user-facing string from the app's resources, so a caller
 * needs only a Context and the code it received. The class keeps no state and cannot be
 * instantiated.
 */
package br.com.ralratro.mobitsplaza.util;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;

import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Traduz os códigos de erro do serviço de geofences em mensagens legíveis.
 */
public class GeofenceErrorMessages {

    private GeofenceErrorMessages() {
    }

    /**
     * Codes not listed here get the generic message followed by the code number.
     */
    public static String getErrorString(Context context, int codigoErro) {
        // Each case returns directly, so no break is needed, and the known codes never reach the
        // generic message.
        switch (codigoErro) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_nao_disponivel);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_muitas_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_muitas_pending_intents);
            case GeofenceStatusCodes.GEOFENCE_INSUFFICIENT_LOCATION_PERMISSION:
                return context.getString(R.string.geofence_permissao_insuficiente);
            case GeofenceStatusCodes.GEOFENCE_REQUEST_TOO_FREQUENT:
                return context.getString(R.string.geofence_requisicoes_frequentes);
            default:
                // The code is passed as the format argument of the generic resource, so any
                // unlisted code still shows its number next to the text.
                return context.getString(R.string.geofence_erro_desconhecido, codigoErro);
        }
    }
}
