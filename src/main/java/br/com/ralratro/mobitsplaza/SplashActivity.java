/*
 * Runs the app's startup: it shows the splash layout, downloads app configuration, checks
 * versions, prepares the database and notifications, then opens the first screen with any deep
 * link applied. Control moves from onCreate to the configuration download, either at once or when
 * the logo animation ends. The download result leads to the update alert or to iniciarSplash.
 * iniciarSplash opens the database, may ask for location permission, and then calls gcm and
 * finalizarSplash. finalizarSplash rebuilds the shared stackBuilder and clears hasDeepLink before
 * the two deep-link handlers add to them, and the final launch depends on what they added.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.antecipado.IntegradorAntecipado;
import br.com.ralratro.mobitsplaza.bd.FavoritoBDModel;
import br.com.ralratro.mobitsplaza.bd.FavoritoDataSource;
import br.com.ralratro.mobitsplaza.bd.RalratroPlazaDBHelper;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConfiguracaoApp;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoListarEntidadesException;
import br.com.ralratro.mobitsplaza.model.ConfiguracaoApp;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.notificacao.RegistrationIntentService;
import br.com.ralratro.mobitsplaza.notificacao.ServerSyncUtil;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.GeofenceRequester;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.util.ArrayList;

public class SplashActivity extends Activity implements ConexaoListener {

    /**
     * Set to true by either deep-link handler. In finalizarSplash's completion callback it chooses
     * between starting the whole back stack and starting only the highlights screen.
     */
    private boolean hasDeepLink;

    /**
     * Request code that onRequestPermissionsResult matches to resume startup after the location
     * prompt.
     */
    private static final int PERMISSAO_LOCALIZACAO = 1;

    private ConfiguracaoApp configuracaoApp;
    private ConexaoConfiguracaoApp conexaoConfiguracaoApp;

    /**
     * Replaced in finalizarSplash, so the intents that deep links add always sit on top of the
     * highlights intent.
     */
    private TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);


        // A true result means the animation started and its end listener will start the download,
        // so starting it here as well would download twice.
        boolean semAnimacao = animarLogo();
        if (!semAnimacao) {
            baixarConfiguracoesGerais();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Startup continues whatever the user chose; grantResults is never read.
        switch (requestCode) {
            case PERMISSAO_LOCALIZACAO: {
                gcm();
                finalizarSplash();
                return;
            }
        }
    }


    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        // The cast assumes the configuration connection always returns a ConfiguracaoApp.
        configuracaoApp = (ConfiguracaoApp) conexao.getResultado();

        // An alert is shown if either the mandatory or the recommended version is flagged as old;
        // the alert itself works out which case applies.
        if (MetodosCompartilhados.isVersaoAntiga(configuracaoApp.getVersaoObrigatoria()) || MetodosCompartilhados.isVersaoAntiga(configuracaoApp.getVersaoRecomendada()))
            exibirAlertaAtualizarVersao();
        else
            iniciarSplash();
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // On a failed download, startup goes on without any version check.
        iniciarSplash();
    }

    protected RalratroPlazaDBHelper iniciarBanco() {
        return RalratroPlazaDBHelper.getHelperInstance(getApplicationContext());
    }

    /**
     * Atualiza banco de dados caso seja upgrade ou cria banco se não estiver criado
     *
     * @return retorna <code>true</code> em caso de sucesso, <code>false</code>
     * em caso de erro
     */
    private boolean iniciarBancoDados() {

        RalratroPlazaDBHelper dbHelper;
        dbHelper = iniciarBanco();

        if (dbHelper == null) {
            Toast.makeText(this, getResources()
                    .getString(R.string.erro_criar_banco_dados), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        try {
            // Opening a writable database forces creation or upgrade now, so a SQLException shows
            // up here and not on a later screen.
            dbHelper.getWritableDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
            Toast.makeText(this, getResources()
                    .getString(R.string.erro_criar_banco_dados), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }

    /**
     * Registra o dispositivo para o recebimento de notificacoes do GCM.
     */
    private void gcm() {
        // Stays empty when the favourites module is off or listing fails, and is still passed on
        // in that state.
        ArrayList<FavoritoBDModel> favoritos = new ArrayList<FavoritoBDModel>();
        if(RalratroPlazaApplication.moduloAtivo("favoritos")){
            FavoritoDataSource dataSource = new FavoritoDataSource(getApplicationContext());
            try {
                favoritos.addAll(dataSource.listar());
            } catch (ErroAoListarEntidadesException e) {
                e.printStackTrace();
            }
        }

        if (verificarServicoGoogle()) {
            // With no stored token, the registration service is queued with the favourites. With a
            // token, the existing one is synced and geofences are registered.
            if (RalratroPlazaApplication.getTokenNotificacao(SplashActivity.this) == null) {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                intent.putParcelableArrayListExtra("favoritos",favoritos);
                RegistrationIntentService.enqueueWork(this, intent);
            }else {
                // Registration with the Antecipado integration runs only when both the app id and
                // the app secret string resources are non-empty.
                if (getString(R.string.antecipado_app_id).length() > 0 && getString(R.string.antecipado_app_secret).length() > 0)
                    IntegradorAntecipado.registraPushTokenAntecipado(SplashActivity.this, RalratroPlazaApplication.getTokenNotificacao(SplashActivity.this));

                ServerSyncUtil.sincronizarComNossoServer(getApplicationContext(), RalratroPlazaApplication.getTokenNotificacao(SplashActivity.this), favoritos, ContaUtil.getCookie(SplashActivity.this));

                GeofenceRequester geofenceRequester = new GeofenceRequester();
                geofenceRequester.registrarGeofence(SplashActivity.this);
            }
        }
    }

    private boolean verificarServicoGoogle() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);

        // Any non-success result returns false and skips all notification work. A resolvable error
        // also shows the Play Services dialog, and any other error is only logged.
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
            } else {
                Log.i(getClass().getSimpleName(), "Este dispositivo não é suportado.");
            }
            return false;
        }
        return true;
    }

    private void deepLinkPackage() {
        // A package deep link needs both an action and a data URI on the launch intent.
        if (getIntent().getAction() != null && getIntent().getData() != null ) {
            hasDeepLink = true;
            Uri uri = getIntent().getData();
            String tipoCustom = uri.getQueryParameter("t");
            String url = uri.getQueryParameter("url");
            String modo = uri.getQueryParameter("modo");

            boolean existeTipoCustom = (tipoCustom != null && !tipoCustom.isEmpty());
            boolean existeUrl = (url != null && !url.isEmpty());

            // A url with no t parameter goes to an external viewer when modo is browser, or else
            // to ExibirSiteActivity, but only for http or https. Any other scheme adds nothing,
            // yet hasDeepLink is already true, so only the highlights stack starts.
            if (existeUrl && !existeTipoCustom) {
                try {
                    if (modo != null && modo.equalsIgnoreCase("browser")) {
                        stackBuilder.addNextIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (isEsquemaWeb(Uri.parse(url))) {
                        Intent intent = new Intent(this.getApplicationContext(), ExibirSiteActivity.class);
                        intent.putExtra("url", url);
                        stackBuilder.addNextIntent(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (existeTipoCustom) {
                // Only the value cupom is handled; other values add no intent.
                switch (tipoCustom) {
                    case "cupom":
                        deeplinkParaCupom(uri);
                        break;
                }
            }
        }
    }

    /**
     * A missing scheme gives false, and the comparison ignores case.
     */
    private static boolean isEsquemaWeb(Uri uri) {
        String esquema = uri.getScheme();
        return esquema != null && (esquema.equalsIgnoreCase("http") || esquema.equalsIgnoreCase("https"));
    }

    private void deepLinkFirebase(PendingDynamicLinkData data) {
        Log.d("DEBUG_DEEPLINK", "deepLinkFirebase:" );
        if (data != null) {
            // A Firebase link also marks the first access as done, and commit writes the flag
            // synchronously.
            hasDeepLink = true;
            SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor =  prefs.edit();
            editor.putBoolean("primeiroAcesso", false);
            editor.commit();

            Uri deepLink = data.getLink();
            Log.d("DEBUG_DEEPLINK", "deepLinkFirebase: onSuccess -> Tratando DeepLink");
            String tipoCustom = deepLink.getQueryParameter("t");
            if (tipoCustom != null && !tipoCustom.isEmpty()) {
                switch (tipoCustom) {
                    case "cupom":
                        deeplinkParaCupom(deepLink);
                        break;
                }

            }

        }

    }


    /**
     * Reads the coupon type from the cf parameter and the key from ccv, and adds a coupon screen
     * only when the app's feature flags allow that type.
     */
    void deeplinkParaCupom(Uri uri) {
        Cupom cupom = new Cupom();
        cupom.setTipoCupom(uri.getQueryParameter("cf"));
        cupom.setChave(uri.getQueryParameter("ccv"));

        boolean deepPermitido = (cupom.getChave() != null && !cupom.getChave().isEmpty() &&
                cupom.getTipoCupom() != null && !cupom.getTipoCupom().isEmpty());

        // Both values must be non-empty. Then a fidelidade coupon needs loyalty and loyalty
        // coupons enabled, and any other type needs coupons enabled. For example, cf=fidelidade
        // with loyalty coupons disabled is rejected and adds nothing.
        deepPermitido = (deepPermitido &&
                ((deepPermitido && cupom.getTipoCupom().equals("fidelidade") &&
                        RalratroPlazaApplication.isFidelidadeHabilitado() &&
                        RalratroPlazaApplication.isCuponsFidelidadeHabilitado()) ||

                        RalratroPlazaApplication.isCupomHabilitado() &&
                                !cupom.getTipoCupom().equals("fidelidade")));


        if (deepPermitido) {
            // The router picks the concrete activity for VerCupomActivity, and its runtime class
            // becomes the intent target.
            Class activity = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA
                    (VerCupomActivity.class, true).getClass();

            Intent intent = new Intent(getBaseContext(), activity);
            intent.putExtra("cupom", cupom);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tells the coupon screen that it was opened from a deep link.
            intent.putExtra("veioDeDeep", true);

            // Pushed above the highlights intent, so going back from the coupon leads to
            // highlights.
            stackBuilder.addNextIntent(intent);

        }
    }

    private void iniciarSplash() {
        boolean iniciouBanco = iniciarBancoDados();

        if (iniciouBanco){
            // On API 23 and up, missing fine-location permission triggers a prompt. gcm and
            // finalizarSplash then run from onRequestPermissionsResult rather than here.
            if (Build.VERSION.SDK_INT >= 23) {

                // Permissao para mostrar a localizacao no mapa
                if (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSAO_LOCALIZACAO);

                } else {

                    gcm();
                    finalizarSplash();
                }
            } else {
                gcm();
                finalizarSplash();
            }
        }else{
            // If the database can't be prepared, the splash closes without opening any screen.
            finish();
            return;
        }
    }

    private boolean animarLogo()  {
        boolean temLogo = true;

        // getIdentifier returns 0 when the resource is absent, so the animation is optional per
        // build.
        int idAnimation = getResources().getIdentifier("animation_logo_splash", "anim", getPackageName());

        if (idAnimation > 0) {
            Animation animation = AnimationUtils.loadAnimation(this, idAnimation);
            int idLogo = getResources().getIdentifier("logo_splash", "id", getPackageName());
            View bImage = findViewById(idLogo);

            if (bImage != null) {
                bImage.startAnimation(animation);
                animation.setAnimationListener( new Animation.AnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        baixarConfiguracoesGerais();
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationStart(Animation animation) {}
                });

            } else {
                // No logo view means no animation end callback, so the caller must start the
                // download itself.
                temLogo = false;
            }

        } else {
            temLogo = false;
        }
        return temLogo;
    }

    private void baixarConfiguracoesGerais() {
        // This activity is the listener that receives the download result.
        conexaoConfiguracaoApp = new ConexaoConfiguracaoApp(this, ContaUtil.getCookie(this));
        conexaoConfiguracaoApp.iniciar();
    }

    private void exibirAlertaAtualizarVersao() {
        final MetodosCompartilhados metodosCompartilhados = new MetodosCompartilhados(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.titulo_alerta_versao);
        builder.setCancelable(false);
        // A null listener here is replaced after show(), so tapping update keeps the dialog open
        // and the mandatory case can't be dismissed.
        builder.setPositiveButton(R.string.atualizar_versao, null);

        // Only a recommended update gets a cancel button, which resumes startup. A mandatory
        // update has no cancel and is not cancelable, so startup stops here.
        if (!MetodosCompartilhados.isVersaoAntiga(configuracaoApp.getVersaoObrigatoria())) {
            builder.setMessage(configuracaoApp.getMensagemVersaoRecomendada());
            builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    iniciarSplash();
                }
            });
        } else {
            builder.setMessage(configuracaoApp.getMensagemVersaoObrigatoria());
        }

        final AlertDialog alerta = builder.create();
        alerta.show();

        // getButton only returns the button after show() has built the dialog.
        Button botaoAtualizarVersao = alerta.getButton(AlertDialog.BUTTON_POSITIVE);
        botaoAtualizarVersao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metodosCompartilhados.irParaAtualizacaoApp(configuracaoApp);
            }
        });
    }

    private void finalizarSplash() {
        // Clears any state from a previous pass, for example when startup resumes after the update
        // alert, so the stack starts from highlights alone.
        hasDeepLink = false;
        stackBuilder = TaskStackBuilder.create(this);

        // The router decides which concrete activity serves as the highlights screen.
        Activity actDestaque = RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(DestaquesActivity.class, true);
        Class intendedActivityClass = actDestaque.getClass();
        final Intent destaqueIntent = new Intent(getBaseContext(), intendedActivityClass);
        destaqueIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stackBuilder.addNextIntent(destaqueIntent);

        // Resolves a pending Firebase dynamic link in the background. The success handler records
        // it, and the completion handler then checks the intent's own data and launches.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        deepLinkFirebase(pendingDynamicLinkData);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    // Failures are ignored; the completion callback still runs and startup goes
                    // on.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                    }
                })
                .addOnCompleteListener(this, new OnCompleteListener<PendingDynamicLinkData>() {
                    @Override
                    public void onComplete(@NonNull Task<PendingDynamicLinkData> task) {
                        deepLinkPackage();

                        // With a deep link, the whole stack is started, with highlights
                        // underneath. Without one, only highlights starts.
                        if (hasDeepLink)
                            stackBuilder.startActivities();
                        else
                            startActivity(destaqueIntent);

                        // The splash finishes only once the link lookup completes, so it stays on
                        // screen until then.
                        finish();
                    }
                });
        // Logged straight away, before the asynchronous link lookup has returned.
        Log.d("DEBUG_DEEPLINK", "finalizarSplash: finish");
    }

    @Override
    protected void onDestroy() {
        // Cancels any configuration download still running and drops the reference when the
        // activity is destroyed.
        if (conexaoConfiguracaoApp != null) {
            conexaoConfiguracaoApp.cancelar();
            conexaoConfiguracaoApp = null;
        }

        super.onDestroy();
    }

}
