/*
 * Static helpers for the FullLab beacon feature: a manifest meta-data switch, consent and offer
 * flags kept in shared preferences, a downloaded beacon list, and a notification asking the user
 * to turn on Bluetooth. The consent getters read a preferences file named after the client id,
 * while aceitouOfertasGerais, salvarBooleanPreference and the beacon list use the file named by
 * shared_pref_prefix. baixarESalvarListaBeacons stores the list under the key
 * GerenciadorBeaconsFullLab.isBeaconFullLab reads, so until a download succeeds no beacon
 * qualifies there.
 */
package br.com.ralratro.mobitsplaza.beaconfulllab;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoBeaconsFullLab;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

public class GerenciadorFullLab {

    /**
     * Extra key set to true on the intent that the Bluetooth notification opens.
     */
    public static final String TAG_NOTIFICACAO_BLUETOOTH_FULLLAB = "notificacaoBluetoothFullLab";
    public static final String MOSTRAR_ALERTA_FULLLAB = "MOSTRAR_ALERTA_FULLLAB";
    public static final String ACEITOU_AUTORIZACAO_DADOS_FULLLAB = "aceitouAutorizacaoDadosFullLab";
    public static final String CANCELOU_AUTORIZACAO_DADOS_FULLLAB = "cancelouAutorizacaoDadosFullLab";
    public static final String MAIS_TARDE_ALERTA = "MAIS_TARDE_ALERTA";

    public static final String ACEITAR_OFERTAS_GERAIS = "aceitarOfertasGerais";

    /**
     * Same string as the literal key used by baixarESalvarListaBeacons and
     * GerenciadorBeaconsFullLab.isBeaconFullLab.
     */
    public static final String LISTA_BEACONS = "listaBeacons";

    public static final String ID_UNICO_DEVICE = "idUnicoDevice";

    /**
     * Serves as both the PendingIntent request code and the notification id, so each new Bluetooth
     * notification replaces the previous one and its intent.
     */
    public static final int ID_NOTIFICACAO_BLUETOOTH_FULLLAB = 9999;

    private static final String TAG = "GerenciadorFullLab";

    /**
     * Last downloaded set, kept in memory besides preferences; null until a download succeeds in
     * this process.
     */
    private static Set<String> listaBeacons;

    public static boolean beaconEstaDisponivel(Context context) {

        boolean disponivel = false;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            // A missing key gives false; any exception, including a null metaData bundle when the
            // manifest declares none, is logged and also gives false.
            disponivel = bundle.getBoolean("BEACON_FULLLAB_DISPONIVEL");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao obter o meta data de beacon fulllab diponível.");
        }

        return disponivel;
    }

    public static void gerarNotificacaoAtivacaoBluetooth(final Context context) {

        // criando intent para iniciar DestaquesActivity
        Intent intent = new Intent( context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA( DestaquesActivity.class, true ).getClass() );
        // The router chooses which activity class answers for DestaquesActivity. CLEAR_TOP brings
        // an existing instance of it forward and finishes the activities above it.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
        );
        intent.putExtra(TAG_NOTIFICACAO_BLUETOOTH_FULLLAB, true);

        // Below API 16 the message text is also passed to the activity as an extra.
        if (Build.VERSION.SDK_INT < 16) {
            intent.putExtra("textoNotificacao", context.getString( R.string.fulllab_mensagem_notificacao_bluetooth ));
        }

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with this request code before
        // creating the new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                ID_NOTIFICACAO_BLUETOOTH_FULLLAB,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
        );
        NotificationManager gerenciadorNotificacoes = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );

        criarCanalDeNotificacao(context, gerenciadorNotificacoes);

        NotificationCompat.Builder builder = getBuilder(context);

        builder.setContentText( context.getString( R.string.fulllab_mensagem_notificacao_bluetooth ) );
        builder.setContentIntent( pendingIntent );

        Notification n = builder.build();
        gerenciadorNotificacoes.notify( ID_NOTIFICACAO_BLUETOOTH_FULLLAB, n );
    }

    public static boolean recusouCompartilharDados(Context context){
        Cliente cliente = new Cliente(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                String.valueOf(cliente.getIdCliente()),
                Context.MODE_PRIVATE);

        // Read from the file named after the client id and false by default, so both consent
        // getters return false until that file holds the key.
        return sharedPreferences.getBoolean(CANCELOU_AUTORIZACAO_DADOS_FULLLAB, false);
    }

    public static boolean aceitouCompartilharDados(Context context){
        Cliente cliente = new Cliente(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                String.valueOf(cliente.getIdCliente()),
                Context.MODE_PRIVATE);

        return sharedPreferences.getBoolean(ACEITOU_AUTORIZACAO_DADOS_FULLLAB, false);
    }

    public static boolean aceitouOfertasGerais(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.shared_pref_prefix),
                Context.MODE_PRIVATE);
        // Unlike the consent flags, this comes from the shared_pref_prefix file; false by default.
        return sharedPreferences.getBoolean(ACEITAR_OFERTAS_GERAIS, false);
    }

    public static String recuperarDiaAtual(){
        Date data = new Date();
        // Uses the default locale and the default date style, so the returned text differs between
        // locales.
        DateFormat dataFormatada = SimpleDateFormat.getDateInstance();
        return dataFormatada.format(data);
    }

    /**
     * Writes to the shared_pref_prefix file, not to the per-client file the consent getters read.
     */
    public static void salvarBooleanPreference(Context context, String chave, boolean valor){
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.shared_pref_prefix),
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(chave, valor);
        editor.apply();

    }

    public static void baixarESalvarListaBeacons(final Context context){
        new ConexaoBeaconsFullLab(context, new ConexaoListener() {
            @Override
            public void conexaoRetornouComSucesso(Conexao conexao) {

                // The cast is unchecked: the result must be a Set of "major#minor" strings for
                // isBeaconFullLab to parse it. On error the stored list is left as it was.
                listaBeacons = (Set<String>) conexao.getResultado();

                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        context.getString(R.string.shared_pref_prefix),
                        Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putStringSet("listaBeacons", listaBeacons);
                editor.apply();

            }

            @Override
            public void conexaoRetornouComErro(Conexao conexao) {
                Log.e(TAG, "Não foi possível baixar a lista de beacons da FullLab.");
            }
        }).iniciar();
    }

    private static NotificationCompat.Builder getBuilder(Context context) {
        // Common base for this class's notifications: small icon, app name as title, dismissed on
        // tap; the channel id has effect only from API 26.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.id_channel_geral));
        builder.setSmallIcon( R.drawable.ico_notification );
        builder.setContentTitle( context.getString(R.string.app_name) );
        builder.setAutoCancel( true );
        return builder;
    }

    private static void criarCanalDeNotificacao(Context context,NotificationManager gerenciadorNotificacoes){
        // Same channel id and label as in GerenciadorBeaconsFullLab, so both classes post to one
        // channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(context.getString(
                    R.string.id_channel_geral),
                    context.getString(R.string.label_channel_geral),
                    NotificationManager.IMPORTANCE_DEFAULT);
            gerenciadorNotificacoes.createNotificationChannel(channel);
        }
    }

}
