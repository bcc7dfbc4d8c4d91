/*
 * Filters scanned beacons against a stored major/minor list, throttles each beacon by a saved
 * timestamp, and for each qualifying beacon requests its campaigns from the server, then posts one
 * system notification per campaign. tratarBeaconsEncontrados drives the flow: isBeaconFullLab and
 * passouTempoContingencia gate each beacon, salvarTempoInicial records the time, and
 * baixarCampanha starts a connection that answers through the ConexaoListener methods. On success
 * each campaign's image is fetched with Picasso into a NotificationTarget, whose callbacks build
 * the notification with or without that image. State lives in the preferences file named by
 * shared_pref_prefix, which also holds the beacon list saved by GerenciadorFullLab.
 */
package br.com.ralratro.mobitsplaza.beaconfulllab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoCampanhaFullLab;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GerenciadorBeaconsFullLab implements ConexaoListener{

    public static final String TAG = "GerenciaBeaconsFullLab";

    private Context context;
    /**
     * Holds only the most recent campaign request; each baixarCampanha call replaces it.
     */
    private ConexaoCampanhaFullLab conexaoCampanhaFullLab;

    /* O Picasso guarda o Target só por referência fraca: sem esta, ele é coletado antes da imagem chegar. */
    private static final Set<Target> alvosCarregando = new HashSet<>();

    /**
     * The context is kept for the life of the manager and used for preferences, resources, the
     * notification service and pending intents.
     */
    public GerenciadorBeaconsFullLab(Context context){
        this.context = context;
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {

        // Results from any other Conexao type are ignored. The expected body is an object with
        // "success" true and a "campaign" array; anything else, including a missing array, ends
        // processing without a notification.
        if(conexao instanceof ConexaoCampanhaFullLab){
            try {
                JSONObject jsonObject = (JSONObject) conexao.getResultado();
                if (jsonObject.optBoolean("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("campaign");
                    if (jsonArray == null){
                        return;
                    }
                    NotificationTarget notificationTarget;
                    JSONObject chaveValor;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        chaveValor = jsonArray.getJSONObject(i);
                        // Each item must hold title, description, id, url and image; the target
                        // keeps the whole item for later.
                        notificationTarget = new NotificationTarget((JSONObject) chaveValor);
                        // The target is registered before the load starts so it stays reachable,
                        // and it is removed in either Picasso callback.
                        alvosCarregando.add(notificationTarget);
                        // getString throws when "image" is absent, and the outer catch then skips
                        // this and all remaining items, while loads already started for earlier
                        // items continue.
                        Picasso.get().load(chaveValor.getString("image"))
                                .into(notificationTarget);
                    }
                }
            } catch (Exception e) {
                //nao faz nada.
            }
        }
    }

    /**
     * Carries one campaign object from the image request to the notification; both outcomes post a
     * notification, and a failed image only leaves out the large icon.
     */
    private class NotificationTarget implements Target {

        private JSONObject jsonObject;

        public NotificationTarget(JSONObject jsonObject) {
            this.jsonObject = jsonObject;
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            alvosCarregando.remove(this);
            prepararMensagemParaNotificacao(jsonObject, bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable drawable) {
            alvosCarregando.remove(this);
            prepararMensagemParaNotificacao(jsonObject, null);
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // Only logged: no notification follows, and since the beacon's timestamp was already saved
        // it is not requested again until the contingency time passes.
        Log.e("GerenciaBeaconsFullLab", "ConexaoCampanhaFullLab retornou com erro.", conexao.getErro());
    }

    public void tratarBeaconsEncontrados(List<Beacon> beaconList){

        if(beaconList != null && !beaconList.isEmpty()){
            for (Beacon beacon : beaconList) {
                // Both checks must pass. The timestamp is saved before the download starts, so
                // later sightings during the download, or after a failed one, are skipped for the
                // full wait.
                if(isBeaconFullLab(beacon) && passouTempoContingencia(beacon)){
                    Log.d("", "beacon encontrado");
                    salvarTempoInicial(beacon);
                    baixarCampanha(beacon);
                }
            }
        }

    }

    public void baixarCampanha(Beacon beacon){

        // The distance estimate from Estimote's Utils is sent as text together with UUID, major
        // and minor; the reply arrives later in conexaoRetornouComSucesso or
        // conexaoRetornouComErro.
        Double accuracy = Utils.computeAccuracy(beacon);
        conexaoCampanhaFullLab = new ConexaoCampanhaFullLab(this, context, beacon.getProximityUUID().toString(),
                                                            String.valueOf(beacon.getMajor()), String.valueOf(beacon.getMinor()), String.valueOf(accuracy));
        conexaoCampanhaFullLab.iniciar();
    }

    private void prepararMensagemParaNotificacao(JSONObject jsonBody, Bitmap bitmap){
        try {

            // The id is a numeric string used as the notification id, so a campaign reusing an id
            // replaces its earlier notification. A missing key or a non-numeric id is logged and
            // nothing is shown.
            mostrarNotificacao(jsonBody.getString("title"), jsonBody.getString("description"), bitmap, Integer.valueOf(jsonBody.getString("id")), jsonBody.getString("url"));

        } catch (JSONException e) {
            Log.e("GerenciaBeaconsFullLab", "Erro ao ler objeto JSON em prepararMensagemParaNotificacao.", e);
        } catch (Exception e){
            Log.e("GerenciaBeaconsFullLab", "Erro inesperado em prepararMensagemParaNotificacao.", e);
        }
    }

    private void mostrarNotificacao(String title, String text, Bitmap bitmapNotificacao, int codigoNotificacao, String url) {
        Intent navegador = new Intent(Intent.ACTION_VIEW);
        navegador.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        navegador.setData(Uri.parse(url));
        // Tapping opens the url in whichever app handles ACTION_VIEW. The request code is always
        // 0, but intent equality includes the data URI, so different urls get separate pending
        // intents while a repeated url updates the existing one.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, new Intent[]{navegador},
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager gerenciadorNotificacoes = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        criarCanalDeNotificacao(gerenciadorNotificacoes);

        Notification notification;

        Notification.Builder builder = null;
        // From API 26 the builder must name a channel, which criarCanalDeNotificacao has just
        // created; older versions take none.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(context, context.getString(R.string.id_channel_geral));
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ico_notification);
        // A null bitmap leaves the notification without a large icon.
        builder.setLargeIcon(bitmapNotificacao);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        notification = builder.getNotification();
        // Adds the default sound on top of any defaults the builder set.
        notification.defaults |= Notification.DEFAULT_SOUND;
        gerenciadorNotificacoes.notify(codigoNotificacao, notification);
    }

    private boolean isBeaconFullLab(Beacon beacon){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.shared_pref_prefix),
                Context.MODE_PRIVATE);
        // Only major and minor are compared, not the UUID. Each entry is "major#minor", so "12#34"
        // matches a beacon with major 12 and minor 34; an empty or missing list means no beacon
        // qualifies.
        Set<String> listaBeacons = sharedPreferences.getStringSet("listaBeacons", new HashSet<String>());

        int[] dados;
        if(listaBeacons != null && !listaBeacons.isEmpty()){
            for (String dadoBeacon : listaBeacons) {
                dados = getIntArrayDadosBeacon(dadoBeacon);

                if(dados[0] == beacon.getMajor() && dados[1] == beacon.getMinor()){
                    return true;
                }
            }
        }
        return false;
    }

    private int[] getIntArrayDadosBeacon(String dadosBeacon){
        // Every part is parsed, so "12#34" yields {12, 34}; a non-numeric part throws
        // NumberFormatException to the caller.
        String[] dados = dadosBeacon.split("#");

        int[] inteiros = new int[dados.length];
        for (int i = 0; i < dados.length; i++) {
            inteiros[i] = Integer.valueOf(dados[i]);
        }
        return inteiros;
    }

    private boolean passouTempoContingencia(Beacon beacon){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.shared_pref_prefix),
                Context.MODE_PRIVATE);
        // The key is "major#minor", the same one salvarTempoInicial writes; 0 means the beacon was
        // never recorded, so its first sighting passes.
        long tempoInicial = sharedPreferences.getLong(String.valueOf(beacon.getMajor()+"#"+beacon.getMinor()), 0);
        if(tempoInicial == 0) {
            //Beacon sem tempo inicial salvo
            return true;
        }
        long tempoFinal = System.currentTimeMillis();

        // Elapsed milliseconds are compared with the tempo_contingencia_beacon resource. Example:
        // saved at 1000, now 61000, resource 60000 gives 60000 >= 60000, so the beacon passes
        // again.
        return (tempoFinal - tempoInicial) >= context.getResources().getInteger(R.integer.tempo_contingencia_beacon);
    }

    private void salvarTempoInicial(Beacon beacon){
        SharedPreferences.Editor editor = context.getSharedPreferences(
                context.getString(R.string.shared_pref_prefix),
                Context.MODE_PRIVATE).edit();

        long tempoInicial = System.currentTimeMillis();
        editor.putLong(String.valueOf(beacon.getMajor()+"#"+beacon.getMinor()), tempoInicial);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next passouTempoContingencia already sees the new time.
        editor.apply();
    }

    private void logDadosBeacons(Beacon beacon){
        StringBuffer stringBufferDadosBeacon = new StringBuffer();
        stringBufferDadosBeacon
                .append("UUID: ").append(beacon.getProximityUUID().toString())
                .append(" | Major: ").append(String.valueOf(beacon.getMajor()))
                .append(" | Minor: ").append(String.valueOf(beacon.getMinor()));

        Log.v("BEACON PUSH", stringBufferDadosBeacon.toString());
    }

    private void criarCanalDeNotificacao(NotificationManager gerenciadorNotificacoes){
        // Creating a channel with an existing id keeps the user's settings for it, so this can run
        // before every notification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(context.getString(
                    R.string.id_channel_geral),
                    context.getString(R.string.label_channel_geral),
                    NotificationManager.IMPORTANCE_DEFAULT);
            gerenciadorNotificacoes.createNotificationChannel(channel);
        }
    }

}
