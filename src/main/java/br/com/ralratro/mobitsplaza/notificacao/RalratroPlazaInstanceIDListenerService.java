package br.com.ralratro.mobitsplaza.notificacao;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Serviço chamado quando o token do InstanceID é atualizado.
 */
public class RalratroPlazaInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "Notificacao";

    /**
     * Chamado quando o token do InstanceID é gerado ou atualizado; agenda o RegistrationIntentService.
     */
    @Override
    public void onTokenRefresh() {
        // The refreshed token is not handled here. RegistrationIntentService is queued and does
        // the work in the background.
        RegistrationIntentService.enqueueWork(this, new Intent(this, RegistrationIntentService.class));
    }
}
