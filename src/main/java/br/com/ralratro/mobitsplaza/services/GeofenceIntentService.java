/*
 * Turns geofence events around the mall into proximity notifications. onHandleWork runs for each
 * queued geofencing Intent: on an error it may register the geofences again, and on an ENTER
 * transition it may start beacon monitoring, logs an analytics event and starts a
 * ConexaoNotificacaoProximidade request with this service as listener. The success callback
 * receives an Alerta and picks one builder per alert kind; each builder stacks intents with
 * TaskStackBuilder and posts a notification, directly or after an AsyncTask downloads a picture.
 * The fields context and channels are set in that call order and read by the builders.
 */
package br.com.ralratro.mobitsplaza.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ListarCuponsActivity;
import br.com.ralratro.mobitsplaza.ListarEventosActivity;
import br.com.ralratro.mobitsplaza.ListarLojasActivity;
import br.com.ralratro.mobitsplaza.ListarLojasAlimentacaoActivity;
import br.com.ralratro.mobitsplaza.ListarPromocoesActivity;
import br.com.ralratro.mobitsplaza.LojaActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.PromocaoActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.SplashActivity;
import br.com.ralratro.mobitsplaza.VerCupomActivity;
import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoNotificacaoProximidade;
import br.com.ralratro.mobitsplaza.easypromo.IntegradorEasyPromo;
import br.com.ralratro.mobitsplaza.model.Alerta;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.GeofenceErrorMessages;
import br.com.ralratro.mobitsplaza.util.GeofenceRequester;
import br.com.ralratro.mobitsplaza.util.ImagemUtil;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ConexaoListener so that the proximity request started in onHandleWork reports back
 * through conexaoRetornouComSucesso or conexaoRetornouComErro.
 */
public class GeofenceIntentService extends JobIntentService implements ConexaoListener {

    private static final String TAG = "geofence";
    private static final int JOB_ID = 573; //Os números são aleatórios mesmo mas devem ser sempre os mesmos para esta classe para o servico funcionar corretamente

    /**
     * Application context stored by onHandleWork and read by the callbacks and builders, so it
     * stays null until a geofence event has been handled.
     */
    private Context context;

    /**
     * Holds the request started on an ENTER transition; each new ENTER replaces it.
     */
    private ConexaoNotificacaoProximidade conexao;
    /**
     * Static counter shared by all builders and instances: each notification pre-increments it and
     * uses the new value as both PendingIntent request code and notification id, so successive
     * alerts get 1, 2, 3 and do not replace one another or overwrite one another's extras under
     * FLAG_UPDATE_CURRENT.
     */
    private static int idNotificacao= 0;

    /**
     * Channels to register before posting; rebuilt by conexaoRetornouComSucesso for each alert and
     * consumed by the five-argument enviarNotificacao on Android O and later.
     */
    private List<NotificationChannel> channels;

    /**
     * Static entry for callers: queues the Intent under JOB_ID, so every call ends up in
     * onHandleWork on the JobIntentService worker thread.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeofenceIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Stored because the connection callbacks run outside this method and need a context.
        context = RalratroPlazaApplication.getAppContext();

        // Read up front so it can be sent with the proximity request started below.
        String tokenNotificacao = RalratroPlazaApplication.getTokenNotificacao(getApplicationContext());

        // Cria um objeto com base na Intent recebida de um evento de Geofence
        GeofencingEvent eventoDeGeofence = GeofencingEvent.fromIntent(intent);

        // An error event carries no transition, so only the raw code and its readable message are
        // logged.
        if(eventoDeGeofence.hasError()){
            Log.e(TAG, "Erro ao iniciar servi\u00e7o " + eventoDeGeofence.getErrorCode());
            Log.e(TAG, GeofenceErrorMessages.getErrorString(this, eventoDeGeofence.getErrorCode()));

            // 1000 is GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE; in that case the geofences are
            // registered again through GeofenceRequester.
            if(eventoDeGeofence.getErrorCode() == 1000) { //Geofence has not been created by the broadcast receiver
                Log.e(TAG, "vai registrar o Geofence novamente");
                GeofenceRequester geofenceRequester = new GeofenceRequester();
                geofenceRequester.registrarGeofence(GeofenceIntentService.this);
            }
        }else {

            // Only ENTER is acted on; exit or dwell transitions fall through and nothing happens.
            int transicao = eventoDeGeofence.getGeofenceTransition();

            if (transicao == Geofence.GEOFENCE_TRANSITION_ENTER) {

                // Beacon work runs only when GerenciadorFullLab reports beacons available and the
                // user accepted general offers; otherwise the flow goes straight to the analytics
                // event and the request.
                if(GerenciadorFullLab.beaconEstaDisponivel(getApplicationContext()) &&
                        GerenciadorFullLab.aceitouOfertasGerais(this)){

                    // With Bluetooth on, the application starts beacon monitoring; with it off,
                    // the user gets a notification asking to turn it on instead.
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); //Bluetooth está ligado?
                    if(bluetoothAdapter.isEnabled())
                    {
                        RalratroPlazaApplication ralratroPlazaApplication = (RalratroPlazaApplication) getApplication();
                        ralratroPlazaApplication.iniciarMonitoramentoDosBeacons();
                    }else{
                        GerenciadorFullLab.gerarNotificacaoAtivacaoBluetooth(this);
                    }
                }

                Log.i(TAG, "chegou no shopping");

                // Marks the start of a mall approach; the matching
                // "aproximacao_shopping_concluido" event is logged only in conexaoRetornouComErro.
                Bundle bundle = new Bundle();
                bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
                FirebaseAnalytics.getInstance(this).logEvent("aproximacao_shopping_iniciado", bundle);

                // Passes this service as listener together with the token and session cookie; the
                // outcome arrives in conexaoRetornouComSucesso or conexaoRetornouComErro.
                conexao = new ConexaoNotificacaoProximidade(this, tokenNotificacao, ContaUtil.getCookie(this));
                conexao.iniciar();
            }
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {

        // The result is cast to Alerta; a null result means nothing to notify and the method
        // returns before any channel is built.
        Alerta alerta = (Alerta) conexao.getResultado();

        if(alerta == null){
            return;
        }

        // The list is rebuilt for each alert, so it holds exactly the general channel on Android O
        // and later and stays empty on older versions.
        channels = new ArrayList();
        criarCanalDeNotificacao(context.getString(R.string.id_channel_geral), context.getString(R.string.label_channel_geral));

        // The version check comes first: if the alert marks the installed app as outdated, only
        // the update notification is sent, whatever the alert type.
        if(MetodosCompartilhados.isVersaoAntiga(alerta.getVersao())){

            gerarNotificacaoAtualizarApp(alerta);

        }else if(alerta.getTipoDeNotificacao() != null){

            // Type comparison ignores case; a non-null type other than loja, promo, cupom or
            // evento produces no notification.
            if(alerta.getTipoDeNotificacao().equalsIgnoreCase("loja")){

                // Store alerts log "ver_item" here with the alert text, and gerarNotificacaoLoja
                // logs it again with the store name, so each store alert yields two such events.
                Bundle bundle = new Bundle();
                bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
                bundle.putString("item_nome", AnalyticsUtils.truncarFirebase(alerta.getTexto()));
                FirebaseAnalytics.getInstance(this).logEvent("ver_item", bundle);

                gerarNotificacaoLoja(alerta);

            }else if(alerta.getTipoDeNotificacao().equalsIgnoreCase("promo")){

                gerarNotificacaoPromo(alerta);

            }else if(alerta.getTipoDeNotificacao().equalsIgnoreCase("cupom")){

                // The cast assumes the alert's object is a Cupom whenever the type is cupom.
                Cupom cupom = (Cupom) alerta.getObjeto();

                // && binds tighter than ||, so this reads as (non-fidelity coupon and coupons
                // enabled) or (fidelity coupon and fidelity and fidelity coupons both enabled).
                // Example: type "fidelidade" with coupons enabled but fidelity off makes both
                // sides false and no notification is sent; type null with coupons enabled makes
                // the left side true.
                if(((cupom.getTipoCupom() == null) ||  (!cupom.getTipoCupom().equals("fidelidade"))) && RalratroPlazaApplication.isCupomHabilitado() ||
                        (cupom.getTipoCupom() != null && cupom.getTipoCupom().equals("fidelidade")) && RalratroPlazaApplication.isFidelidadeHabilitado() && RalratroPlazaApplication.isCuponsFidelidadeHabilitado()) {
                    gerarNotificacaoCupom(alerta);
                }

            }else if(alerta.getTipoDeNotificacao().equalsIgnoreCase("evento")){
                gerarNotificacaoEvento(alerta);
            }

        }else{
            // Alerts with no type get the plain notification that opens the home screen.
            gerarNotificacaoGeral(alerta,context.getString(R.string.id_channel_geral));
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // Only the failure path logs the "concluido" event; success logs nothing under that name.
        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
        FirebaseAnalytics.getInstance(this).logEvent("aproximacao_shopping_concluido", bundle);
    }

    /**
     * NotificationChannel exists only from API 26, so older versions leave the list empty; the
     * channels are registered later in enviarNotificacao, not here.
     */
    private void criarCanalDeNotificacao(String idChannel, String labelChannel){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationChannel channel = new NotificationChannel(idChannel, labelChannel, NotificationManager.IMPORTANCE_DEFAULT);
            channels.add(channel);
        }
    }

    /**
     * On large screens the target is the store list (food or general, chosen by isAlimentacao)
     * carrying the store; on smaller screens the target is the store screen, and the matching list
     * is placed beneath it in the back stack.
     */
    private void gerarNotificacaoLoja(Alerta alerta){
        Class activityClasse;
        Loja loja = (Loja) alerta.getObjeto();
        Intent intent;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncarFirebase(loja.getNome()));
        FirebaseAnalytics.getInstance(this).logEvent("ver_item", bundle);

        if(RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            if(loja.isAlimentacao()){
                activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true).getClass();
            } else {
                activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true).getClass();
            }
        } else {
            activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LojaActivity.class, false).getClass();
        }

        // The target gets the store and its area; the area is also put on the list intent built
        // below.
        intent = new Intent(getApplicationContext(), activityClasse);
        intent.putExtra("loja", (Loja) alerta.getObjeto());
        intent.putExtra("area", loja.getArea());

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            //em versoes anteriores ao Jelly Bean o texto da notificacao vai no intent para ser mostrado na tela
            intent.putExtra("textoNotificacao", alerta.getTexto());
        }

        // Stack order: parents declared for the target, then home, then the list on smaller
        // screens, then the target on top, so Back walks from the target to the list to home.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(GeofenceIntentService.this);
        taskStackBuilder.addParentStack(activityClasse);

        // Add temporariamente a activity Home (intent)
        // A activity destino sera inserida no topo em seguida
        Intent homeIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass());
        taskStackBuilder.addNextIntent(homeIntent);

        if(!RalratroPlazaApplication.ehLargeScreenOuMaior()) {

            Class activityListaLojas = null;

            Intent listarLojasIntent = null;

            if (loja.isAlimentacao()) {

                activityListaLojas = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, false).getClass();
            } else {

                activityListaLojas = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, false).getClass();
            }

            listarLojasIntent = new Intent(getApplicationContext(), activityListaLojas);

            listarLojasIntent.putExtra("area", loja.getArea());
            taskStackBuilder.addNextIntent(listarLojasIntent);
        }

        taskStackBuilder.addNextIntent(intent);

        // Pre-increment gives this notification a fresh request code; the three-argument
        // enviarNotificacao then reads the same counter value as the notification id.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);

        // Store notifications carry no picture, so they are posted right away on this thread.
        enviarNotificacao(pendingIntent, alerta.getTexto(),context.getString(R.string.id_channel_geral));
    }

    /**
     * Same stack shape as stores. On smaller screens an Easy Promo promotion, regular or instant,
     * may open the Intent built by IntegradorEasyPromo instead of PromocaoActivity.
     */
    private void gerarNotificacaoPromo(Alerta alerta){
        Class activityClasse = null;
        Intent intentIrParaPromocao = null;

        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncarFirebase(((Promocao) alerta.getObjeto()).getNome()));
        FirebaseAnalytics.getInstance(this).logEvent("ver_item", bundle);

        if(RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, true).getClass();
        } else {
            Promocao promocao = (Promocao) alerta.getObjeto();
            if(promocao.isEasyPromo() || promocao.isEasyPromoInstantaneo()) {

                try {
                    Cliente cliente = new Cliente(this);
                    intentIrParaPromocao = IntegradorEasyPromo.intentIrParaPromocao(context, promocao.getIdPromocao(), promocao.isEasyPromo(), promocao.isEasyPromoInstantaneo(), ContaUtil.getCookie(this), cliente.getCPF());

                    if(intentIrParaPromocao != null) {
                        // The external intent's activity is resolved through PackageManager and
                        // loaded by name so that addParentStack below has a class; if loading
                        // throws ClassNotFoundException the code falls back to PromocaoActivity
                        // and drops the external intent.
                        String easyPromoClasse  = intentIrParaPromocao.resolveActivityInfo(context.getPackageManager(),PackageManager.GET_ACTIVITIES).name;
                        activityClasse = Class.forName(easyPromoClasse);
                    } else {
                        // IntegradorEasyPromo returning null also falls back to PromocaoActivity.
                        activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class, false).getClass();
                    }

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class, false).getClass();
                    intentIrParaPromocao = null;
                }
            } else {
                activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class, false).getClass();
            }
        }
        Intent intent = null;
        // The Easy Promo intent is used as is, without the "promocao" extra; otherwise a new
        // intent carries the promotion.
        if(intentIrParaPromocao != null) {
            intent = intentIrParaPromocao;
        } else {
            intent = new Intent(getApplicationContext(), activityClasse);
            intent.putExtra("promocao", (Promocao) alerta.getObjeto());
        }


        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            //em versoes anteriores ao Jelly Bean o texto da notificacao vai no intent para ser mostrado na tela
            intent.putExtra("textoNotificacao", alerta.getTexto());
        }

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(GeofenceIntentService.this);
        taskStackBuilder.addParentStack(activityClasse);

        Intent homeIntent = new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass());
        taskStackBuilder.addNextIntent(homeIntent);

        // Only smaller screens get the promotions list between home and the target.
        if(!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            Intent promocoesActivity = new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class, false).getClass());
            taskStackBuilder.addNextIntent(promocoesActivity);
        }
        taskStackBuilder.addNextIntent(intent);
        PendingIntent pi = taskStackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);

        // The picture is downloaded off the main thread, so posting goes through
        // EnviaNotificacaoTask; the task captures idNotificacao when constructed, after the
        // increment above, keeping id and request code equal.
        EnviaNotificacaoTask enviaNotificacaoTask = new EnviaNotificacaoTask();
        enviaNotificacaoTask.setPendingIntent(pi);
        enviaNotificacaoTask.setMensagem(alerta.getTexto());
        // tratarImagemNotificacao turns a relative path into an absolute URL; a null or empty path
        // gives null.
        enviaNotificacaoTask.setUrlImagem(tratarImagemNotificacao(((Promocao) alerta.getObjeto()).getUrlImagemNotificacao()));
        enviaNotificacaoTask.setChannelID(context.getString(R.string.id_channel_geral));
        enviaNotificacaoTask.execute();
    }

    private void gerarNotificacaoCupom(Alerta alerta){

        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncarFirebase(((Cupom) alerta.getObjeto()).getDescricao()));
        FirebaseAnalytics.getInstance(this).logEvent("ver_item", bundle);


        // Coupons always target VerCupomActivity, whatever the screen size, with veioDePush set to
        // true.
        Class activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(VerCupomActivity.class, true).getClass();
        Intent intent = new Intent(getApplicationContext(), activityClasse);
        intent.putExtra("cupom", (Cupom) alerta.getObjeto());
        intent.putExtra("veioDePush", true);

        //em versoes anteriores ao Jelly Bean o texto da notificacao vai no intent para ser mostrado na tela
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            intent.putExtra("textoNotificacao", alerta.getTexto());
        }

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(GeofenceIntentService.this);
        taskStackBuilder.addParentStack(activityClasse);

        // Add temporariamente a activity Home (intent)
        // A activity destino sera inserida no topo em seguida
        Intent homeIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass());
        taskStackBuilder.addNextIntent(homeIntent);

        // The coupon list is inserted only on smaller screens and only for type "padrao"; any
        // other type, including null and "fidelidade", goes straight from home to the coupon.
        if(!RalratroPlazaApplication.ehLargeScreenOuMaior() && ((Cupom) alerta.getObjeto()).getTipoCupom() != null && ((Cupom) alerta.getObjeto()).getTipoCupom().equals("padrao")) {
            Intent cuponsActivity = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarCuponsActivity.class, true).getClass());

            taskStackBuilder.addNextIntent(cuponsActivity);
        }

        taskStackBuilder.addNextIntent(intent);

        PendingIntent pi = taskStackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);

        EnviaNotificacaoTask enviaNotificacaoTask = new EnviaNotificacaoTask();
        enviaNotificacaoTask.setPendingIntent(pi);
        enviaNotificacaoTask.setMensagem(alerta.getTexto());
        enviaNotificacaoTask.setUrlImagem(tratarImagemNotificacao(((Cupom) alerta.getObjeto()).getUrlImagemNotificacao()));
        enviaNotificacaoTask.setChannelID(context.getString(R.string.id_channel_geral));
        enviaNotificacaoTask.execute();
    }

    /**
     * Events follow the store pattern: large screens open the event list carrying the event,
     * smaller ones open the event screen with the list beneath it.
     */
    private void gerarNotificacaoEvento(Alerta alerta){

        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncarFirebase(((Evento) alerta.getObjeto()).getNome()));
        FirebaseAnalytics.getInstance(this).logEvent("ver_item", bundle);

        Class activityClasse;
        if(RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEventosActivity.class, true).getClass();

        } else {
            activityClasse = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EventoActivity.class, false).getClass();
        }

        Intent intent = new Intent(getApplicationContext(), activityClasse);
        intent.putExtra("evento", (Evento) alerta.getObjeto());

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            //em versoes anteriores ao Jelly Bean o texto da notificacao vai no intent para ser mostrado na tela
            intent.putExtra("textoNotificacao", alerta.getTexto());
        }

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(GeofenceIntentService.this);
        taskStackBuilder.addParentStack(activityClasse);

        Intent homeIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass());
        taskStackBuilder.addNextIntent(homeIntent);

        if(!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            Intent eventosActivity = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEventosActivity.class, true).getClass());
            taskStackBuilder.addNextIntent(eventosActivity);
        }

        taskStackBuilder.addNextIntent(intent);

        PendingIntent pi = taskStackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);

        EnviaNotificacaoTask enviaNotificacaoTask = new EnviaNotificacaoTask();
        enviaNotificacaoTask.setPendingIntent(pi);
        enviaNotificacaoTask.setMensagem(alerta.getTexto());
        enviaNotificacaoTask.setUrlImagem(tratarImagemNotificacao(((Evento) alerta.getObjeto()).getUrlImagemNotificacao()));
        enviaNotificacaoTask.setChannelID(context.getString(R.string.id_channel_geral));
        enviaNotificacaoTask.execute();
    }

    /**
     * The notification opens the update URL with ACTION_VIEW; Splash sits below it in the stack
     * with veioDePush and the update message, so Back from the viewer lands on Splash. No
     * analytics event and no parent stack are added here.
     */
    private void gerarNotificacaoAtualizarApp(Alerta alerta){
        String urlAtualizacao = alerta.getUrlAtualizacao();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAtualizacao));
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(GeofenceIntentService.this);
        Intent splashActivity = new Intent(getApplicationContext(), SplashActivity.class);
        splashActivity.putExtra("veioDePush", true);
        splashActivity.putExtra("textoNotificacao", alerta.getMensagemAtualizacao());
        taskStackBuilder.addNextIntent(splashActivity);
        taskStackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);
        enviarNotificacao(pendingIntent, alerta.getMensagemAtualizacao(),context.getString(R.string.id_channel_geral));
    }

    /**
     * Used for alerts without a type; opens the home screen through a single PendingIntent instead
     * of a back stack.
     */
    private void gerarNotificacaoGeral(Alerta alerta, String channelId){

        Bundle bundle = new Bundle();
        bundle.putString("categoria", AnalyticsUtils.truncarFirebase(getString(R.string.ga_proximidade)));
        bundle.putString("item_nome", AnalyticsUtils.truncarFirebase(alerta.getTexto()));
        FirebaseAnalytics.getInstance(this).logEvent("ver_item", bundle);

        Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass());
        // CLEAR_TOP with SINGLE_TOP reuses an existing home instance and removes the activities
        // above it instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            //em versoes anteriores ao Jelly Bean o texto da notificacao vai no intent para ser mostrado na tela
            intent.putExtra("textoNotificacao", alerta.getTexto());
        }


        // FLAG_CANCEL_CURRENT discards any earlier PendingIntent with the same request code; the
        // pre-increment makes that code new for this notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),++idNotificacao,intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Builds and posts the notification here rather than through enviarNotificacao, with the
        // counter value from the line above as id.
        NotificationCompat.Builder notification = getBuilder(channelId);

        notification.setContentText(alerta.getTexto());
        notification.setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        notificationManager.notify(idNotificacao, notification.build());
    }

    /**
     * Shared settings for every notification: small icon, app name as title, auto-cancel on tap,
     * and defaults -1, which is Notification.DEFAULT_ALL (sound, vibration and lights).
     */
    private NotificationCompat.Builder getBuilder(String channelId){
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId);
        notification.setSmallIcon(R.drawable.ico_notification);
        notification.setContentTitle(getString(R.string.app_name));
        notification.setAutoCancel(true);
        notification.setDefaults(-1);
        return notification;
    }

    /**
     * Text-only variant: no picture, and the id is the current counter value.
     */
    private void enviarNotificacao(PendingIntent pendingIntent, String mensagem, String channelId){
        enviarNotificacao(pendingIntent, mensagem, null,channelId);
    }

    /**
     * Downloads the picture in doInBackground and posts in onPostExecute on the main thread. The
     * setters must be called before execute(); the String params are unused.
     */
    private class EnviaNotificacaoTask extends AsyncTask<String,Void,String>{

        private PendingIntent pendingIntent;
        private Bitmap imagemNotificacao;
        private String urlImagem;
        private String mensagem;
        private String channelID;
        /**
         * Set when the task is constructed, capturing the counter value just used for the
         * PendingIntent; reading idNotificacao later could give a newer value if another alert
         * arrives while the picture downloads.
         */
        private final int idNotificacaoTask = idNotificacao;
        @Override
        protected String doInBackground(String... params) {

            // If the download yields null, the notification is still posted, just without the big
            // picture style.
            imagemNotificacao = ImagemUtil.decodificarBitmapDeUrl(urlImagem);
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            enviarNotificacao(pendingIntent, mensagem, imagemNotificacao, this.channelID, idNotificacaoTask);
            super.onPostExecute(o);
        }

        public void setPendingIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        public void setUrlImagem(String urlImagem) {
            this.urlImagem = urlImagem;
        }

        public void setChannelID(String channelID) {
            this.channelID = channelID;
        }
    }

    /**
     * Takes the id from the current counter, so it must run right after the PendingIntent
     * increment with no other notification in between.
     */
    private void enviarNotificacao(PendingIntent pendingIntent, String mensagem, Bitmap imagem, String channelId){
        enviarNotificacao(pendingIntent, mensagem, imagem, channelId, idNotificacao);
    }

    /**
     * Registers the channels collected in conexaoRetornouComSucesso on Android O and later before
     * posting; registering an existing channel id again does not create a duplicate.
     */
    private void enviarNotificacao(PendingIntent pendingIntent, String mensagem, Bitmap imagem, String channelId, int id){
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notificationManager.createNotificationChannels(channels);
        }

        NotificationCompat.Builder notification =  getBuilder(channelId);

        notification.setContentText(mensagem);
        notification.setContentIntent(pendingIntent);

        // With a picture, the expanded view shows it and repeats the message as summary text;
        // without one the notification shows text only.
        if(imagem != null){
            NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
            style.bigPicture(imagem);
            style.setSummaryText(mensagem);
            notification.setStyle(style);
        }

        notificationManager.notify(id, notification.build());
    }

    /**
     * Null or empty input gives null; a value not starting with "http" is appended to the base
     * URL, so "img/p.png" becomes the base URL followed by "img/p.png"; values starting with
     * "http", "https" included, are returned unchanged.
     */
    private String tratarImagemNotificacao(String urlImagem){
        String newUrl = null;

        if(urlImagem != null && !urlImagem.isEmpty()){
            if(!urlImagem.startsWith("http")) {
                newUrl = RalratroPlazaApplication.getBaseURL().concat(urlImagem);
            } else {
                newUrl = urlImagem;
            }
        }
        return newUrl;
    }
}
