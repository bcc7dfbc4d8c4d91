package br.com.ralratro.mobitsplaza.notificacao;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import br.com.ralratro.mobitsplaza.DestaquesActivity;
import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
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
import br.com.ralratro.mobitsplaza.easypromo.IntegradorEasyPromo;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.model.Promocao;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.ImagemUtil;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe resposável pelo recebimento de Push Notification.
 */
public class RalratroPlazaFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "Notificacao";

    /*
     * Contador para as notificações do aplicativo.
     */
    private static int idNotificacao;
    private Context context;
    private List<NotificationChannel> channels;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Every value in the data map is a string, so ids below are parsed with Integer.valueOf
        // and flags with Boolean.parseBoolean, where anything other than "true" (ignoring case)
        // reads as false.
        final Map data = message.getData();

        // These fields are reset for each message. The channel list is filled by
        // criarCanalDeNotificacao and registered again every time a notification is shown.
        context = RalratroPlazaApplication.getAppContext();

        if (data != null) {
            // The rest runs on the main thread because the EnviaNotificacaoTask instances created
            // later must be created and executed there, and their onPostExecute also runs there.
            Handler handler = new Handler(getApplication().getApplicationContext().getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    channels = new ArrayList<>();
                    enviarNotificacao(data);
                }
            });
        }
    }

    /**
     * Trata o recebimento de push notification.
     *
     * @param data Chave e valor da mensagem.
     */
    private void enviarNotificacao(Map data) {

        // This must run before any gerarNotificacao* call. Otherwise the channel list is empty
        // and, on Android 8 or later, a notification on an unregistered channel is not shown.
        criarCanalDeNotificacao(context.getString(R.string.id_channel_geral),
                context.getString(R.string.label_channel_geral));

        // This stays true when "versao_obrigatoria" is missing, when its JSON fails to parse, or
        // when the app is already at or above the required version. In all three cases the normal
        // push is handled.
        boolean enviarNotificacao = true;

        /**
         * Tratar atualização forçada do app. Chave "versao_obrigatoria".
         */
        if (data.get("versao_obrigatoria") != null) {
            try {
                // The value is a JSON string that needs "versao", "texto" and "url". If any of
                // them is missing, getString throws and the catch below handles it, so no update
                // notification is shown.
                JSONObject json = new JSONObject(data.get("versao_obrigatoria").toString());
                String versao = json.getString("versao");

                if (MetodosCompartilhados.isVersaoAntiga(versao)) {
                    /**
                     * A versão atual está abaixo da mínima.
                     * Desconsiderar todos os outros parâmetros do push notification e apenas
                     * notificar o usuário da atualização obrigatória.
                     */
                    enviarNotificacao = false;

                    String texto = json.getString("texto");
                    String url = json.getString("url");
                    gerarNotificacaoAtualizarApp(context, texto, url);
                }

            } catch (JSONException e) {
                Log.e("MessagingService", "Erro no parse do JSON para notificação de atualização de versão");
                e.printStackTrace();
            }
        }

        if (enviarNotificacao) {
            // Only "loja", "promo", "evento", "cupom" and "site" produce a notification. Any other
            // tipo shows nothing. A message with no tipo falls to the general notification below.
            if (data.get("tipo") != null) {
                String tipo = data.get("tipo").toString();
                if (tipo.equals("loja")) {
                    Loja loja = new Loja();
                    loja.setIdLoja(Integer.valueOf(data.get("loja_id").toString()));
                    loja.setNome(data.get("loja_nome").toString());
                    loja.setAlimentacao(Boolean.parseBoolean(data.get("loja_alimentacao").toString()));
                    loja.setArea(data.get("loja_area").toString());
                    gerarNotificacaoLoja(context, data.get("message_text").toString(), loja);
                }
                else if (tipo.equals("promo")) {
                    Promocao promocao = new Promocao();
                    promocao.setIdPromocao(Integer.valueOf(data.get("promo_id").toString()));
                    promocao.setNome(data.get("promo_nome").toString());
                    promocao.setUrlImagemNotificacao(getUrlImagemNotificacao(data));
                    // A missing "easy_promo" key counts as false, the same as an explicit "false".
                    if (data.get("easy_promo") != null && Boolean.parseBoolean(data.get("easy_promo").toString())) {
                        promocao.setEasyPromo(true);
                    }
                    else {
                        promocao.setEasyPromo(false);
                    }
                    /**
                     * Integração com EasyPromo Instantâneo
                     */
                    if (data.get("easy_promo_instantaneo") != null && Boolean.parseBoolean(data.get("easy_promo_instantaneo").toString())) {
                        promocao.setEasyPromoInstantaneo(true);
                    }
                    else {
                        promocao.setEasyPromoInstantaneo(false);
                    }
                    gerarNotificacaoPromo(context, data.get("message_text").toString(), promocao);
                }
                else if (tipo.equals("evento")) {
                    Evento evento = new Evento();
                    evento.setIdEvento(Integer.valueOf(data.get("evento_id").toString()));
                    evento.setNome(data.get("evento_nome").toString());
                    evento.setUrlImagemNotificacao(getUrlImagemNotificacao(data));
                    gerarNotificacaoEvento(context, data.get("message_text").toString(), evento);
                }
                else if (tipo.equals("cupom")) {
                    Cupom cupom = new Cupom();
                    cupom.setId(Integer.valueOf(data.get("cupom_id").toString()));
                    cupom.setDescricao(data.get("message_text").toString());
                    cupom.setTipoCupom(data.get("cupom_funcionamento").toString());
                    cupom.setUrlImagemNotificacao(getUrlImagemNotificacao(data));

                    // A fidelidade coupon is shown only when all three flags hold. Any other
                    // coupon type is shown only when coupons are enabled.
                    boolean isCupomFidelidade =
                            cupom.getTipoCupom().equals("fidelidade")
                            && RalratroPlazaApplication.isFidelidadeHabilitado()
                            && RalratroPlazaApplication.isCuponsFidelidadeHabilitado();

                    /**
                     * SE
                     * - É cupom Fidelidade e o Fidelidade está habilitado e a funcionalidade cupom de fidelidade está habilitada
                     * OU
                     * - A funcionalidade de cupom está habilitada e não é tipo fidelidade
                     */
                    if (isCupomFidelidade
                            || (RalratroPlazaApplication.isCupomHabilitado() && !cupom.getTipoCupom().equals("fidelidade"))) {
                        gerarNotificacaoCupom(context, data.get("message_text").toString(), cupom);
                    }

                }
                else if (tipo.equals("site")) {
                    String modo = data.get("modo").toString();
                    String url = data.get("url").toString();
                    String texto = data.get("message_text").toString();
                    // An empty modo opens the URL inside the app. A non-empty modo other than
                    // "webview" or "browser" shows nothing.
                    if (!TextUtils.isEmpty(modo)) {
                        if (modo.equals("webview")) {
                            gerarNotificacaoAbrirUrlInterno(context, texto, url);
                        }
                        else if (modo.equals("browser")) {
                            gerarNotificacaoAbrirUrlExterno(context, texto, url);
                        }
                    }
                    else {
                        gerarNotificacaoAbrirUrlInterno(context, texto, url);
                    }
                }
            }
            else {
                /*
                 * Tratamento diferente para o push do antecipado, fora de telas grandes.
                 */
                if (!RalratroPlazaApplication.ehLargeScreenOuMaior()
                        && data.get("parceiro") != null && data.get("parceiro").equals("com.crmall.antecipado")) {

                    gerarNotificacaoAntecipado(context, data.get("message_text").toString());
                }
                else {
                    gerarNotificacaoGeral(context, data.get("message_text").toString());
                }
            }
        }
    }

    /**
     * Gera push de abrir uma loja, ao ser clicada abre a LojaActivity.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     * @param loja Loja para exibir na LojaActivity.
     */
    private void gerarNotificacaoLoja(Context context, String mensagem, Loja loja) {

        /* Qual Activity será exibida depois da Activity de Destaques/Home. */
        Class classeActivity;

        /* Se não for telas grandes */
        if (!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            /* Algoritmo de roteamento */
            classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(LojaActivity.class,false).getClass();
        }
        else {
            if (loja.isAlimentacao()) {
                classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class, true).getClass();
            }
            else {
                classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class, true).getClass();
            }
        }

        /* Abre a Activity correspondente. */
        Intent intent = new Intent(context, classeActivity);
        // On large screens the target is the store list, not LojaActivity, so the list itself
        // receives the store, its area and the push text.
        intent.putExtra("loja", loja);
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", mensagem);
        intent.putExtra("area", loja.getArea());
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Back stack order: the manifest parents of the target, then Destaques, then on small
        // screens the matching store list with the same area, and last the target.
        stackBuilder.addParentStack(classeActivity);
        /* Abre a DestaquesActivity */
        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass()));

        /* Se não for telas grandes
         */
        if (!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            /*
             * Volta para ListarLojasActivity ou para ListarLojasAlimentacaoActivity
             */
            if (loja.isAlimentacao()) {
                /*
                 * Algoritmo de roteamento ListarLojasAlimentacaoActivity
                 */
                stackBuilder.addNextIntent(new Intent(context,RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasAlimentacaoActivity.class,false).getClass()).putExtra("area",loja.getArea()));
            }
            else {
                /*
                 * Algoritmo de roteamento ListarLojasActivity
                 */
                stackBuilder.addNextIntent(new Intent(context,RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarLojasActivity.class,false).getClass()).putExtra("area",loja.getArea()));
            }
        }
        stackBuilder.addNextIntent(intent);

        // The pre-incremented counter is the request code, so each push gets its own
        // PendingIntent. Without it, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
        // notification that is still visible.
        exibirNotificacao(stackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT), mensagem, context.getString(R.string.id_channel_geral));

    }

    /**
     * Gera push de abrir uma promoção, ao ser clicada abre a PromocaoActivity.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     * @param promocao Promoção para exibir na PromocaoActivity.
     */
    private void gerarNotificacaoPromo(Context context, String mensagem, Promocao promocao) {

        /* Qual Activity será exibida depois da Activity de Destaques/Home. */
        Class classeActivity;

        Intent intent = null;

        /* Se for telas grandes */
        if (RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class,true).getClass();
        }
        /**
         * Integração com EasyPromo Instantâneo
         */
        else if (promocao.isEasyPromo() || promocao.isEasyPromoInstantaneo()) {
            try {
                Cliente cliente = new Cliente(this);
                intent = IntegradorEasyPromo.intentIrParaPromocao(context, promocao.getIdPromocao(), promocao.isEasyPromo(),
                        promocao.isEasyPromoInstantaneo(), ContaUtil.getCookie(this), cliente.getCPF());
                if (intent != null) {
                    // The class is read back from the integrator's intent so that addParentStack
                    // below uses the activity this intent really opens.
                    classeActivity = Class.forName(intent.resolveActivityInfo(context.getPackageManager(), PackageManager.GET_ACTIVITIES).name);
                }
                else {
                    /* Algoritmo de roteamento */
                    classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class,false).getClass();
                }

            }
            catch (ClassNotFoundException e) {
                e.printStackTrace();
                /* Algoritmo de roteamento */
                classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class,false).getClass();
                // The integrator intent is dropped so that the fallback route and the intent built
                // below point to the same activity.
                intent = null;
            }
        }
        else {
            /* Algoritmo de roteamento */
            classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PromocaoActivity.class,false).getClass();
        }

        // An intent from IntegradorEasyPromo is used as it is and does not get the promocao,
        // veioDePush or textoNotificacao extras.
        if (intent == null) {
            /* Abre a Activity correspondente. */
            intent = new Intent(context, classeActivity);
            intent.putExtra("promocao", promocao);
            intent.putExtra("veioDePush", true);
            intent.putExtra("textoNotificacao", mensagem);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(classeActivity);
        /* Abre a DestaquesActivity */
        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass()));

        /* Se não for telas grandes
         * Volta para ListarPromocoesActivity
         */
        if (!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            /* Algoritmo de roteamento */
            stackBuilder.addNextIntent(new Intent(context,RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarPromocoesActivity.class,false).getClass()));
        }
        stackBuilder.addNextIntent(intent);

        // The notification is shown later, in onPostExecute, after the image has been fetched in
        // the background.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Carrega a imagem, se houver, e exibe o push */
        EnviaNotificacaoTask task = new EnviaNotificacaoTask();
        task.setPendingIntent(pendingIntent);
        task.setMensagem(mensagem);
        task.setUrlImagem(promocao.getUrlImagemNotificacao());
        task.setChannelID(context.getString(R.string.id_channel_geral));
        task.execute();
    }

    /**
     * Gera push de abrir um evento, ao ser clicada abre a EventoActivity.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     * @param evento Evento para exibir na EventoActivity.
     */
    private void gerarNotificacaoEvento(Context context, String mensagem, Evento evento) {

        /* Qual Activity será exibida depois da Activity de Destaques/Home. */
        Class classeActivity;

        /* Se for telas grandes */
        if (RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEventosActivity.class,true).getClass();
        }
        else {
            /* Algoritmo de roteamento */
            classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EventoActivity.class,false).getClass();
        }

        /* Abre a Activity correspondente. */
        Intent intent = new Intent(context, classeActivity);
        intent.putExtra("evento", evento);
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", mensagem);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(classeActivity);
        /* Abre a DestaquesActivity */
        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass()));

        /* Se não for telas grandes
         * Volta para ListarEventosActivity
         */
        if (!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            /* Algoritmo de roteamento */
            stackBuilder.addNextIntent(new Intent(context,RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarEventosActivity.class,false).getClass()));
        }
        stackBuilder.addNextIntent(intent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Carrega a imagem, se houver, e exibe o push */
        EnviaNotificacaoTask task = new EnviaNotificacaoTask();
        task.setPendingIntent(pendingIntent);
        task.setMensagem(mensagem);
        task.setUrlImagem(evento.getUrlImagemNotificacao());
        task.setChannelID(context.getString(R.string.id_channel_geral));
        task.execute();
    }

    /**
     * Antecipado é um tratamento diferente dos outros push notifications.
     *
     * Não há dados referentes ao antecipado (imagem, chaves personalizadas, etc.)
     * acessá-lo será apenas o app em si, sem redirecionar o usuário para alguma Activity específica.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     */
    private void gerarNotificacaoAntecipado(Context context, String mensagem) {
        gerarNotificacaoGeral(context, mensagem);
    }

    /**
     * Gera push de abrir um cupom, ao ser clicada abre a VerCupomActivity.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     * @param cupom Cupom para exibir na VercupomActivity.
     */
    private void gerarNotificacaoCupom(Context context, String mensagem, Cupom cupom) {

        /* Qual Activity será exibida depois da Activity de Destaques/Home. */
        Class classeActivity;

        classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(VerCupomActivity.class,true).getClass();

        /* Abre a Activity correspondente. */
        Intent intent = new Intent(context, classeActivity);
        intent.putExtra("cupom", cupom);
        intent.putExtra("veioDePush", true);
        // The push text is added only below API 16. On newer versions VerCupomActivity gets just
        // the cupom and the push flag.
        if (Build.VERSION.SDK_INT < 16) {
            intent.putExtra("textoNotificacao", mensagem);
        }
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(classeActivity);
        /* Abre a DestaquesActivity */
        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass()));

        /* Se não for telas grandes e cupom for de tipo padrão
         * Volta para ListarCuponsActivity
         */
        if (!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
            // The coupon list goes under the coupon only for tipo "padrao". Other coupon types go
            // back straight to Destaques.
            if (cupom.getTipoCupom().equals("padrao")) {
                /* Algoritmo de roteamento */
                stackBuilder.addNextIntent(new Intent(context,RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarCuponsActivity.class,false).getClass()));
            }
        }
        stackBuilder.addNextIntent(intent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Carrega a imagem, se houver, e exibe o push */
        EnviaNotificacaoTask task = new EnviaNotificacaoTask();
        task.setPendingIntent(pendingIntent);
        task.setMensagem(mensagem);
        task.setUrlImagem(cupom.getUrlImagemNotificacao());
        task.setChannelID(context.getString(R.string.id_channel_geral));
        task.execute();
    }

    /**
     * Abre URL interno, ao ser clicada cai na ExibirSiteActivity com o
     * site específico.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     * @param url URL que será exibida na ExibirSiteActivity.
     */
    private void gerarNotificacaoAbrirUrlInterno(Context context, String mensagem, String url) {

        /* Qual Activity será exibida depois da Activity de Destaques/Home. */
        Class classeActivity;

        /* Algoritmo de roteamento */
        classeActivity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExibirSiteActivity.class,false).getClass();

        /* Abre a Activity correspondente. */
        Intent intent = new Intent(context, classeActivity);
        intent.putExtra("url", url);
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", mensagem);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(classeActivity);
        /* Abre a DestaquesActivity */
        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass()));
        stackBuilder.addNextIntent(intent);

        exibirNotificacao(stackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT), mensagem, context.getString(R.string.id_channel_geral));
    }

    /**
     * Abre URL externo, ao ser clicada abre o navegador com o site específico.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     * @param url URL que será exibida no navegador.
     */
    private void gerarNotificacaoAbrirUrlExterno(Context context, String mensagem, String url) {

        /* Abre a Activity correspondente. */
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // There is no addParentStack here because ACTION_VIEW is resolved outside the app.
        // Destaques sits under it so that back returns to the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        /* Abre a DestaquesActivity */
        stackBuilder.addNextIntent(new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass()));
        stackBuilder.addNextIntent(intent);

        exibirNotificacao(stackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT), mensagem, context.getString(R.string.id_channel_geral));
    }

    private void gerarNotificacaoAtualizarApp(Context context, String mensagem, String url) {

        /* Abre a Activity correspondente. */
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        /* Abre a SplashActivity */
        Intent intentSplash = new Intent(context,SplashActivity.class);
        intentSplash.putExtra("veioDePush", true);
        intentSplash.putExtra("textoNotificacao", mensagem);
        // SplashActivity sits under the store or browser link and carries the update text, so
        // leaving the link goes back to the app's start flow.
        stackBuilder.addNextIntent(intentSplash);
        stackBuilder.addNextIntent(intent);

        exibirNotificacao(stackBuilder.getPendingIntent(++idNotificacao, PendingIntent.FLAG_UPDATE_CURRENT), mensagem, context.getString(R.string.id_channel_geral));
    }

    /**
     * Gera push sem caminho, ao ser clicada abre a DestaquesActivity.
     *
     * @param context Contexto.
     * @param mensagem Mensagem informada no push.
     */
    private void gerarNotificacaoGeral(Context context, String mensagem) {

        Intent intent = new Intent(context, RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class,true).getClass());
        intent.putExtra("veioDePush", true);
        intent.putExtra("textoNotificacao", mensagem);
        // With CLEAR_TOP and SINGLE_TOP, an existing Destaques is reused and anything above it is
        // removed, so no second copy is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code. The
        // counter makes such a match unlikely.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ++idNotificacao, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = getBuilder(context.getString(R.string.id_channel_geral));
        builder.setContentText(mensagem);
        builder.setContentIntent(pendingIntent);

        // Notificação expandida.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(mensagem);
        builder.setStyle(bigStyle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // This repeats the channel registration from exibirNotificacao because this path builds
        // its own notification and does not use an image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannels(channels);
        }

        notificationManager.notify(idNotificacao, builder.build());

    }

    private NotificationCompat.Builder getBuilder(String channelID) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelID);
        builder.setSmallIcon(R.drawable.ico_notification);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setAutoCancel(true);
        // DEFAULT_ALL asks for sound, vibration and lights. On Android 8 or later the channel's
        // settings decide these instead.
        builder.setDefaults(Notification.DEFAULT_ALL);

        return builder;
    }

    /**
     * Cria, define a mensagem e exibe a notificação.
     *
     * @param pendingIntent Intent pendente com a Activity para ser exibida quando clicar no push.
     * @param mensagem Mensagem do push.
     * @param channelID Id do Canal de Notificação.
     */
    private void exibirNotificacao(PendingIntent pendingIntent, String mensagem, String channelID) {
        exibirNotificacao(pendingIntent, mensagem, null, channelID);
    }

    /**
     * Cria, define a mensagem e exibe a notificação.
     *
     * @param pendingIntent Intet pendente com a Activity para ser exibida quando clicar no push.
     * @param mensagem Mensagem do push.
     * @param imagemNotificacao Imagem renderizada via rede para exibir na notificação.
     * @param channelID Id do Canal de Notificação.
     */
    private void exibirNotificacao(PendingIntent pendingIntent, String mensagem, Bitmap imagemNotificacao, String channelID) {
        exibirNotificacao(pendingIntent, mensagem, imagemNotificacao, channelID, idNotificacao);
    }

    /**
     * Cria, define a mensagem e exibe a notificação com o id informado.
     *
     * @param pendingIntent Intent pendente com a Activity para ser exibida quando clicar no push.
     * @param mensagem Mensagem do push.
     * @param imagemNotificacao Imagem renderizada via rede para exibir na notificação.
     * @param channelID Id do Canal de Notificação.
     * @param id Id da notificação.
     */
    private void exibirNotificacao(PendingIntent pendingIntent, String mensagem, Bitmap imagemNotificacao, String channelID, int id) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // createNotificationChannels can be called for channels that already exist. This keeps the
        // channel registered before every notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannels(channels);
        }

        NotificationCompat.Builder builder = getBuilder(channelID);
        builder.setContentText(mensagem);
        builder.setContentIntent(pendingIntent);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(mensagem);
        builder.setStyle(bigTextStyle);

        /* Se houver uma imagem renderizada */
        if (imagemNotificacao != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigPicture(imagemNotificacao);
            bigPictureStyle.setSummaryText(mensagem);
            // The picture style replaces the text style. The summary text keeps the message
            // visible while the notification is expanded with the image.
            builder.setStyle(bigPictureStyle);
        }

        // The id is the counter's value from when the PendingIntent for this notification was
        // built.
        notificationManager.notify(id, builder.build());

    }

    /**
     * Buscar as chaves que tem "imagem" no sufixo, como push_imagem, cupom_imagem e evento_imagem,
     * ou a chave "mediaUrl".
     *
     * Pode haver mais de uma chave com imagem, realizar a sobrescrita até pegar a última.
     *
     * @param data Mapa do push notification.
     */
    private String getUrlImagemNotificacao(Map data) {
        String urlImagem = null;
        // When several keys match, the last one in the map's iteration order wins.
        for (Object key : data.keySet()) {
            // Any key ending in "imagem" matches, for example "push_imagem", "cupom_imagem" or
            // plain "imagem".
            if (key.toString().endsWith("imagem") || key.toString().equals("mediaUrl")) {
                urlImagem = data.get(key).toString();
            }
        }

        if (urlImagem != null && !urlImagem.isEmpty()) {
            // A relative path such as "/img/p.png" gets the base URL prepended. Anything starting
            // with "http" is used as is, which also covers "https".
            if (!urlImagem.startsWith("http")) {
                return RalratroPlazaApplication.getBaseURL().concat(urlImagem);
            }
            return urlImagem;
        }

        // This returns null when no key matches or the value is empty. The task then shows the
        // notification without a picture.
        return null;
    }

    /**
     * No Android 8 ou superior deve ser criado o canal de notificação antes de instanciar seu builder.
     *
     * @param channelID Id do Canal de Notificação.
     * @param channelLabel Label do Canal de Notificação.
     */
    private void criarCanalDeNotificacao(String channelID, String channelLabel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The label is what the user sees in system settings. The importance only takes effect
            // the first time a given id is created.
            NotificationChannel channel = new NotificationChannel(channelID, channelLabel, NotificationManager.IMPORTANCE_DEFAULT);
            channels.add(channel);
        }
    }

    /**
     * Deleta o canal de notificação informado.
     *
     * @param channelID Id do Canal de Notificação.
     */
    private void deletarCanalDeNotificacao(String channelID) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(channelID);
        }
    }

    /**
     * Task que busca uma imagem, se houver, para carregar no push notification.
     */
    private class EnviaNotificacaoTask extends AsyncTask<String, Void, String> {

        private PendingIntent pendingIntent;
        private String mensagem;
        private Bitmap imagemNotificacao;
        private String channelID;
        private final int id = idNotificacao;

        /**
         * URL para carregar a imagem na rede, se houver.
         */
        private String urlImagem;

        @Override
        protected String doInBackground(String... ids) {

            // The result may be null, and exibirNotificacao then shows the text-only style.
            imagemNotificacao = ImagemUtil.decodificarBitmapDeUrl(urlImagem);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            exibirNotificacao(pendingIntent, mensagem, imagemNotificacao, channelID, id);
            super.onPostExecute(result);
        }

        /**
         * Setter para a PendingIntent que encaminhará para a Activity correta.
         * @param pendingIntent PendingIntent que encaminhará para a Activity correta.
         */
        public void setPendingIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        /**
         * Setter para a mensagem contida no push.
         * @param mensagem Mensagem contida no push.
         */
        public void setMensagem(String mensagem) {
            this.mensagem = mensagem;
        }

        /**
         * Setter para a URL da imagem que será exibida no push.
         * @param urlImagem URL da imagem que será exibida no push.
         */
        public void setUrlImagem(String urlImagem) {
            this.urlImagem = urlImagem;
        }

        /**
         * Setter para o ID do Canal de Notificação.
         * @param channelID Id do Canal de Notificação.
         */
        public void setChannelID(String channelID) {
            this.channelID = channelID;
        }
    }
}
