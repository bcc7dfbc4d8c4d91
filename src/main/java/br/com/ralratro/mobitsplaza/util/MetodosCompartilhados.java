package br.com.ralratro.mobitsplaza.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.EventoActivity;
import br.com.ralratro.mobitsplaza.ExibirSiteActivity;
import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ConfiguracaoApp;
import br.com.ralratro.mobitsplaza.model.Evento;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * All intents are started from the activity given to the constructor, so its lifetime bounds every
 * call.
 */
public class MetodosCompartilhados implements IMetodosCompartilhados {

    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String PREFIXO_TEL_DOIS_PONTOS = "tel:";
    public static final String SHARE_TEXT_CONTENT = "text/plain";
    private static final String PACKAGE_ANDROID_CALENDAR_EVENTS = "content://com.android.calendar/events";
    public static final String ID_UNICO_DEVICE = "idUnicoDevice";
    private static final String URL = "url";

    private static final String PLAIN_TEXT = "text/plain";

    // Usado para compartilhar imagens.
    private static final String SHARE_IMAGE_CONTENT = "image/*";

    private Activity activityCaller;

    public MetodosCompartilhados(Activity activity) {
        this.activityCaller = activity;
    }

    /**
     * Compartilha um texto com assunto através de um seletor de aplicativos.
     *
     * @param titulo
     * @param texto
     */
    @Override
    public void compartilhar(String titulo, String texto) {
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType(SHARE_TEXT_CONTENT);

        share.putExtra(Intent.EXTRA_SUBJECT, titulo);

        share.putExtra(Intent.EXTRA_TEXT, texto);

        // A activity de destino é descartada quando a tarefa for reiniciada.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activityCaller.startActivity(Intent.createChooser(share, activityCaller.getResources().getString(R.string.escolha_onde_compartilhar)));
    }

    /**
     * Compartilha um link no Facebook.
     *
     * @param texto
     */
    @Override
    public void compartilharNoFacebook(String texto) {

        // The text is parsed as a URI and shared as a link, so it must be a full address.
        ShareLinkContent conteudoCompartilhado = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(texto)).build();
        //Compartilhamento via share dialog
        ShareDialog.show(activityCaller, conteudoCompartilhado);
    }

    @Override
    public void compartilharImagemNoFacebook(Bitmap image) {
        // When the photo dialog cannot be shown, the user only gets a toast and nothing is shared.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();

            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            ShareDialog.show(activityCaller, content);
        } else {
            Toast.makeText(activityCaller, activityCaller.getResources().getText(R.string.erro_ao_dar_share_facebook), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Compartilha textos e uma imagem. Lembrando apenas que deve ser passado como terceiro parâmetro a Uri da imagem que deseja compartilhar.
     *
     * @param titulo
     * @param texto
     * @param imagem
     */
    @Override
    public void compartilharComImagem(String titulo, String texto, Uri imagem) {
        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType(SHARE_IMAGE_CONTENT);

        share.putExtra(Intent.EXTRA_SUBJECT, titulo);

        share.putExtra(Intent.EXTRA_TEXT, texto);

        share.putExtra(Intent.EXTRA_STREAM, imagem);

        // A activity de destino é descartada quando a tarefa for reiniciada.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        activityCaller.startActivity(Intent.createChooser(share, activityCaller.getResources().getString(R.string.escolha_onde_compartilhar)));
    }

    /**
     * Faz uma chamada telefonica para o número informado.
     *
     * @param numero
     */
    @Override
    public void ligarParaNumero(String numero) {
        try {
            // Only dashes and a leading "(DDD)" are removed. "(21) 3333-4444" becomes "(21)
            // 33334444", then "33334444" after the substring and trim.
            numero = numero.replace("-", "");
            // Formata o número: Remove o DDD entre "()" entre o DDD e o número
            if (numero.contains(")")) {
                numero = numero.substring(numero.indexOf(")") + 1, numero.length()).trim();
            }
            // ACTION_DIAL only fills in the dialer, so the user still confirms the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(PREFIXO_TEL_DOIS_PONTOS + numero));
            activityCaller.startActivity(intent);
        } catch (ActivityNotFoundException secure) {
            // Notifica usuário sobre "dificuldade de acessar telefonia"
            Toast.makeText(activityCaller, activityCaller.getResources().getText(R.string.erro_ao_realizar_ligacao), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tenta abrir uma url de fora da plataforma.
     *
     * @param url
     */
    @Override
    public void abrirUrl(String url) {
        if (!url.contains(HTTP) && !url.contains(HTTPS)) {
            url = HTTP + url;
        }

        // The router returns an activity instance, and only its class is used to build the intent.
        Intent navigationIntent = new Intent(activityCaller.getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExibirSiteActivity.class, false).getClass());
        // The key "url" must match what the site screen reads.
        navigationIntent.putExtra(URL, url);
        activityCaller.startActivity(navigationIntent);
    }

    /**
     * Tenta abrir uma url de fora da plataforma.
     *
     * @param url
     */
    @Override
    public void abrirUrl(String url, String titulo) {
        if (!url.contains(HTTP) && !url.contains(HTTPS)) {
            url = HTTP + url;
        }

        Intent navigationIntent = new Intent(activityCaller.getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ExibirSiteActivity.class, false).getClass());
        navigationIntent.putExtra(URL, url);
        navigationIntent.putExtra("titulo", titulo);
        activityCaller.startActivity(navigationIntent);
    }

    @Override
    public void abrirUrlNavegador(String urlString) {
        if (!urlString.contains(HTTP) && !urlString.contains(HTTPS)) {
            urlString = HTTP + urlString;
        }
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse(urlString));
        activityCaller.startActivity(viewIntent);
    }

    /**
     * Abre a aplicação de email com os parametros passados.
     *
     * @param para
     * @param assunto
     * @param mensagem
     */
    @Override
    public void enviarEmail(String para, String assunto, String mensagem) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType(PLAIN_TEXT);
        // EXTRA_EMAIL must be a String array, even for a single recipient.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{para});
        email.putExtra(Intent.EXTRA_SUBJECT, assunto);
        email.putExtra(Intent.EXTRA_TEXT, mensagem);
        try {
            // The chooser is started inside try, so a device with no handler shows a toast instead
            // of crashing.
            activityCaller.startActivity(Intent.createChooser(email, activityCaller.getResources().getString(R.string.enviar_email_por)));

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activityCaller, activityCaller.getResources().getText(R.string.erro_email), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Abre a aplicação de mensagens com o texto informado.
     *
     * @param mensagem
     */
    @Override
    public void enviarSMS(String mensagem) {
        Intent sms = new Intent(Intent.ACTION_VIEW);
        // "sms:" has no recipient, so the user picks one. The text travels in the "sms_body"
        // extra.
        sms.setData(Uri.parse("sms:"));
        sms.putExtra("sms_body", mensagem);
        try {
            activityCaller.startActivity(sms);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activityCaller, activityCaller.getResources().getText(R.string.erro_sms), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Abre a aplicação de mapas (Ou uma lista de seleção de apps) para informar o caminho da posição informada.
     *
     * @param latitude
     * @param longitude
     * @param nome
     */
    @Override
    public void abrirMapa(Double latitude, Double longitude, String nome) {
        try {
            // A geo:0,0 URI with q makes the map app search the query and use the parenthesised
            // name as a label. Each coordinate goes through %s, so a null Double is written as
            // "null".
            Intent mapaIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:0,0?q=%s, %s(%s)", latitude, longitude, nome)));
            activityCaller.startActivity(mapaIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activityCaller, activityCaller.getResources().getText(R.string.erro_mapa), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Abre a página do parceiro no facebook.
     */
    @Override
    public void abrirFacebook() {
        try {
            // getPackageInfo throws when the app is absent, and the catch then opens the web page
            // in the app's own browser. A failure in startActivity also lands there.
            activityCaller.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activityCaller.getResources().getString(R.string.facebook)));
            activityCaller.startActivity(facebookIntent);
        } catch (Exception e) {
            abrirUrl(activityCaller.getResources().getString(R.string.facebook_url), activityCaller.getResources().getString(R.string.social_facebook));
        }
    }

    /**
     * Abre a página do parceiro no instagram.
     */
    @Override
    public void abrirInstagram() {
        try {
            // Same check as for Facebook: a missing app or failed start falls back to the web
            // page.
            activityCaller.getPackageManager().getPackageInfo("com.instagram.android", 0);
            Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activityCaller.getResources().getString(R.string.instagram)));
            activityCaller.startActivity(instagramIntent);
        } catch (Exception e) {
            abrirUrl(activityCaller.getResources().getString(R.string.instagram_url), activityCaller.getResources().getString(R.string.social_instagram));
        }
    }

    /**
     * Abre a página do parceiro no twitter.
     */
    @Override
    public void abrirTwitter() {
        try {
            activityCaller.getPackageManager().getPackageInfo("com.twitter.android", 0);
            Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activityCaller.getResources().getString(R.string.twitter)));
            activityCaller.startActivity(twitterIntent);
        } catch (Exception e) {
            abrirUrl(activityCaller.getResources().getString(R.string.twitter_url), activityCaller.getResources().getString(R.string.social_twitter));
        }
    }

    /**
     * Abre a página do parceiro no youtube.
     */
    @Override
    public void abrirYoutube() {
        try {
            activityCaller.getPackageManager().getPackageInfo("com.google.android.youtube", 0);
            Intent youtubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activityCaller.getResources().getString(R.string.youtube)));
            activityCaller.startActivity(youtubeIntent);
        } catch (Exception e) {
            abrirUrl(activityCaller.getResources().getString(R.string.youtube), activityCaller.getResources().getString(R.string.social_youtube));
        }
    }

    /**
     * Abre a página do parceiro no pinterest.
     */
    @Override
    public void abrirPinterest() {
        abrirUrl(activityCaller.getResources().getString(R.string.pinterest_url), activityCaller.getResources().getString(R.string.social_pinterest));
    }

    /**
     * Abre a conversa de whatsapp com um número específico
     *
     * @param numero
     */
    @Override
    public void abrirWhatsApp(String numero) {

        // Checked first because setPackage below would otherwise fail with
        // ActivityNotFoundException when the app is missing.
        if (!isWhatsappInstalado()) {
            Toast.makeText(activityCaller, R.string.erro_whatsapp_nao_instalado, Toast.LENGTH_SHORT).show();
            return;
        }

        // smsto: with setPackage opens a chat with that number directly in WhatsApp.
        Uri uri = Uri.parse("smsto:" + numero);
        Intent whatsappIntent = new Intent(Intent.ACTION_SENDTO, uri);
        whatsappIntent.setPackage("com.whatsapp");
        activityCaller.startActivity(whatsappIntent);
    }

    /**
     * Verifica no aparelho se o usuário tem o WhatsApp instalado
     *
     * @return true se possuir o app instalado
     */
    @Override
    public boolean isWhatsappInstalado() {
        PackageManager pm = activityCaller.getPackageManager();
        boolean app_installed;

        try {
            // NameNotFoundException is the only signal that the package is absent.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        return app_installed;
    }

    /**
     * Esconde o teclado de alguma Activity
     *
     * @param activity
     */
    public static void esconderTeclado(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // Without a focused view there is no window token, and nothing is done.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Exibe o teclado de alguma Activity
     *
     * @param activity
     */
    public static void exibirTeclado(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // Without a focused view there is no target for the keyboard, and nothing is done.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(view, 0);
        }
    }

    /**
     * @param deepLink            do aplicativo que você deseja abrir
     * @param urlLoja             Url completa para redirecionar o usuário
     * @param urlLojaAlternativa  Url da loja é um fallback para caso não haja o "urlLoja" (Recomenda-se utilizar o AbrirAppLoja com 2 parâmetros).
     */
    @Override
    public void abrirAppViaDeepLink(String deepLink, String urlLoja, String urlLojaAlternativa) {
        // Only ActivityNotFoundException sends the user to the store. Other errors reach the
        // caller.
        try {
            Intent appIntent = new Intent("android.intent.action.VIEW", Uri.parse(deepLink));
            activityCaller.startActivity(appIntent);
        } catch (ActivityNotFoundException exception) {
            abrirAppLoja(urlLoja, urlLojaAlternativa);
        }
    }

    @Override
    public boolean existePackageApp(String packageNameTemp) {
        try {
            activityCaller.getPackageManager().getPackageInfo(packageNameTemp, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public void abrirAppLoja(String urlLoja, String urLojaAlternativa) {
        Intent storeIntent;
        try {
            // Any failure opening the first URL falls back to the second. A failure there is not
            // caught and reaches the caller.
            storeIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse(urlLoja));
            activityCaller.startActivity(storeIntent);
        } catch (Exception e) {
            storeIntent = new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse(urLojaAlternativa));
            activityCaller.startActivity(storeIntent);
        }
    }

    /**
     * Insere evento no calendário.
     *
     * @param evento
     */
    @Override
    public long inserirNoCalendario(Evento evento) {
        // Only the date is parsed, so start and end fall at midnight in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar iniciaEmCalendar = Calendar.getInstance();
        Calendar terminaEmCalendar = Calendar.getInstance();

        try {
            // An empty date leaves that Calendar at the moment getInstance was called, not at
            // midnight.
            if (!evento.getIniciaEm().isEmpty())
                iniciaEmCalendar.setTime(sdf.parse(evento.getIniciaEm()));
            if (!evento.getTerminaEm().isEmpty())
                terminaEmCalendar.setTime(sdf.parse(evento.getTerminaEm()));
        } catch (ParseException e) {
            Log.w(EventoActivity.class.getSimpleName(), activityCaller.getResources().getString(R.string.erro_parsear_data_evento));
            // 0 is the failure value for both a parse error and a failed insert, so callers cannot
            // tell them apart.
            return 0;
        }

        long startMillis = 0;
        long endMillis = 0;
        ContentValues values = new ContentValues();
        // The event always goes into the calendar whose id is 1.
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        values.put(CalendarContract.Events.TITLE, evento.getNome());
        values.put(CalendarContract.Events.DESCRIPTION, evento.getDescricao());
        // With no start date the event starts at its end date and has zero length. With neither
        // date, both ends are "now".
        startMillis = (!evento.getIniciaEm().isEmpty() ? iniciaEmCalendar.getTimeInMillis() : terminaEmCalendar.getTimeInMillis());
        values.put(CalendarContract.Events.DTSTART, startMillis);
        endMillis = terminaEmCalendar.getTimeInMillis();
        values.put(CalendarContract.Events.DTEND, endMillis);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, iniciaEmCalendar.getTimeZone().getID());
        values.put(CalendarContract.Events.STATUS, CalendarContract.Events.STATUS_CONFIRMED);

        Uri uri;

        try {
            uri = activityCaller.getApplicationContext().getContentResolver().insert(Uri.parse(PACKAGE_ANDROID_CALENDAR_EVENTS), values);

        } catch (Exception e) {
            Log.w(EventoActivity.class.getSimpleName(), activityCaller.getResources().getString(R.string.calendario_nao_encontrado));
            return 0;
        }

        // The provider returns the new event's URI, and its last path segment is the row id.
        return uri == null ? 0 : Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Gera um identificador único para o aparelho
     *
     * @param context
     */
    public static void gerarIdentificadorUnicoAparelho(Context context) {
        // The same preferences file and key are read by getIdentificadorUnicoAparelho, so both
        // must keep using shared_pref_prefix.
        SharedPreferences.Editor sharedPref = context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit();

        // Each term is the last digit of a field's length, e.g. a BOARD of 12 characters gives
        // "2". The result is "android-" plus six digits, and it is the same on every device with
        // the same build values.
        String m_szDevIDShort = "android-" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +

                Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +

                Build.PRODUCT.length() % 10;

        //Requer API 9 pra cima
        String serial;

        try {
            // SERIAL is read by reflection. Any failure, including a null value on toString, falls
            // to the catch branch.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // The UUID halves are two int hashCodes widened to long, so the id is deterministic.
            // Running this again on the same device writes the same value.
            sharedPref.putString(ID_UNICO_DEVICE, "android-" + new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString());
        } catch (Exception exception) {
            //Vai pro comum
            serial = "serial"; // some value
            // Here the second half comes from a fixed string, so devices that reach this branch
            // differ only by the six-digit prefix.
            sharedPref.putString(ID_UNICO_DEVICE, "android-" + new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString());
        }

        //Gravo nas Shared Pref o id ÚNICO DO APARELHO
        sharedPref.apply();
    }

    /**
     * @param context
     * @return Retorna o id único do aparelho ou retorna o ID 1 em caso de falha no salvamento
     */
    public static String getIdentificadorUnicoAparelho(Context context) {
        // Returns "1" whenever gerarIdentificadorUnicoAparelho has not stored a value yet.
        return context.getSharedPreferences(context.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).getString(MetodosCompartilhados.ID_UNICO_DEVICE, "1");
    }

    /**
     * Verifica se a versão informada é maior que a versão do APP
     *
     * @param versao versao do app
     * @return true, se a versão informada é mais nova
     */
    public static boolean isVersaoAntiga(String versao) {

        //Adota somente versões no padrão x.xx.xx
        if (versao != null && !versao.isEmpty() && versao.matches("^\\d+(\\.\\d+)*$")) {

            // split takes a regex, so the dot is quoted. A bare "." would match every character
            // and leave no parts.
            String[] versaoInformadaSplit = versao.split(Pattern.quote("."));
            String[] versaoAppSplit;

            try {
                // Reads the version name of this app's own package. If the package lookup fails,
                // the method answers false.
                PackageInfo pInfo = RalratroPlazaApplication.getAppContext().getPackageManager().getPackageInfo(RalratroPlazaApplication.getAppContext().getPackageName(), 0);

                //Pega a versão do app
                if (pInfo.versionName.equals(versao)) {
                    //retorna falso pois as versões são iguais
                    return false;
                } else {
                    //Pega a versão do APP
                    versaoAppSplit = pInfo.versionName.split(Pattern.quote("."));
                }

                //Pega o maior tamanho de split para iterar baseado nele
                int maiorTamanho = Integer.compare(versaoInformadaSplit.length, versaoAppSplit.length) < 0 ? versaoAppSplit.length : versaoInformadaSplit.length;

                //Compara as versões
                for (int tamanhoCorrente = 0; tamanhoCorrente < maiorTamanho; tamanhoCorrente++) {

                    // A component missing on the shorter side counts as 0. So app "1.2" and
                    // informed "1.2.1" compare 0 against 1 at the third step, and the result is
                    // true.
                    int versaoAppInt = tamanhoCorrente >= versaoAppSplit.length ? 0 : Integer.parseInt(versaoAppSplit[tamanhoCorrente]);
                    int versaoInformadaInt = tamanhoCorrente >= versaoInformadaSplit.length ? 0 : Integer.parseInt(versaoInformadaSplit[tamanhoCorrente]);

                    //Se a versão do app for maior que a informada, não é mais uma versão antiga
                    if (versaoAppInt > versaoInformadaInt) {
                        // The first component that differs decides. App "2.0" against informed
                        // "1.9" returns false at the first step, without reading the rest.
                        return false;
                    } else if (versaoAppInt < versaoInformadaInt) {
                        //Se for menor, é uma versão antiga
                        return true;
                    }
                }

                //Não encontrou versão
                return false;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }

        } else {
            // Null, empty, or anything other than dot-separated digits (e.g. "1.2-beta") is never
            // treated as newer.
            return false;
        }
    }

    /**
     * Método que controla a navegação para tela de download da app
     * @param configuracaoApp
     */
    public void irParaAtualizacaoApp(ConfiguracaoApp configuracaoApp) {

        String linkPlayStore = configuracaoApp.getUrlAtualizacao();
        if (configuracaoApp.getUrlAtualizacao().contains("market://")) {
            linkPlayStore = configuracaoApp.getUrlAtualizacao().replace("market://", "https://play.google.com/store/apps/");
        }

        abrirAppLoja(configuracaoApp.getUrlAtualizacao(), linkPlayStore);
    }

    /**
     * Método que trunca o texto passado por parâmetro até 100 caracteres.
     * Dessa maneira evitamos estourar o limite máximo de caracteres permitido para envio nas customKeys do Firebase
     *
     * @param texto
     */
    @Override
    public String truncarFirebase(String texto) {
        // The 100-character cap keeps values within the Firebase custom key size.
        return UtilString.truncarString(texto, 100);
    }
}
