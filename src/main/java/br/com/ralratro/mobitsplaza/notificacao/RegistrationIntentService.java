package br.com.ralratro.mobitsplaza.notificacao;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.bd.FavoritoBDModel;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.GeofenceRequester;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;

/**
 * <h1>RegistrationIntentService</h1>
 * Servi&ccedil;o que faz o cadastramento autom&aacute;tico do token do aparelho
 * para notifica&ccedil;&otilde;es gerais.
 */
public class RegistrationIntentService extends JobIntentService implements ConexaoListener {

    // DATA
    /* Tag */
    private final static String TAG = "Notificacao";

    private String token;
    private ArrayList<FavoritoBDModel> favoritos;

    /**
     * Job ID
     */
    private static final int JOB_ID = 574;

    /**
     * Work is queued under JOB_ID 574, so every enqueue for this service shares one job queue and
     * must use that same ID.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, RegistrationIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        try {
            // The "favoritos" extra may be absent; registrarNoServidor replaces a null list with
            // an empty one.
            favoritos = intent.getParcelableArrayListExtra("favoritos");

            // FirebaseInstanceId provê o token para o determinado app
            token = FirebaseInstanceId.getInstance().getToken();

            // The upload runs on an AsyncTask, so this call returns before the server answers, and
            // its IOException is handled in ServerSyncUtil, not here.
            registrarNoServidor(token);

        } catch (Exception e) {
            // A failure while fetching the token or starting the sync clears the saved token.
            Log.d(TAG, "Failed to complete token refresh", e);
            // Se uma exceção for lançada quando registrando token, o token salvo é limpo.
            RalratroPlazaApplication.setTokenNotificacao(null);
        }
    }

    /**
     * Método com comportamento completado após a conexão ter sucesso.
     *
     * @param conexao null: ServerSyncUtil calls this once the token is registered.
     */
    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {

        // The token is saved first, then geofences are registered.
        RalratroPlazaApplication.setTokenNotificacao(token);

        GeofenceRequester gr = new GeofenceRequester();
        gr.registrarGeofence(this);
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        Log.d(TAG, "Falha ao enviar o token para servidor", conexao.getErro());

        RalratroPlazaApplication.setTokenNotificacao(null);
    }

    /**
     * Método que faz o registro com o servidor baseado no REG ID gerado anteriormente.
     * Então todos os FavoritoBDModels do celular são mandados para o servidor.
     *
     * @param regId Id gerado após chamada do método do google pra pegar REG ID
     **/
    private void registrarNoServidor(String regId) {
        // Faz o registro da conta no server nosso.
        if (favoritos == null) {
            // An empty list is still sent, as an empty "favoritas" value.
            favoritos = new ArrayList<>();
        }

        ServerSyncUtil.sincronizarComNossoServer(getApplicationContext(), regId, favoritos, ContaUtil.getCookie(this), this);

    }

}
