/*
 * Base activity that creates FirebaseAnalytics and a MetodosCompartilhados helper in onCreate, and
 * forwards the IMetodosCompartilhados calls to that helper. A Navegacao object is created on the
 * first setContentView or onResume and refreshed on later ones. Back presses and options-menu
 * calls go to it first and reach the default handling only when it returns false. Protected
 * helpers toggle a no-internet layout and an empty-list layout, whose texts and image come from id
 * hooks that subclasses override. A dialog-style window mode is switched on when a specific theme
 * is applied.
 */
package br.com.ralratro.mobitsplaza;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import br.com.ralratro.mobitsplaza.componente.Navegacao;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.util.IMetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

import com.google.firebase.analytics.FirebaseAnalytics;

public class RalratroPlazaFragmentActivity extends AppCompatActivity implements IMetodosCompartilhados {

    /**
     * True from onPause until the next onResume; subclasses can read it.
     */
    protected boolean activityPausada;
    /**
     * Stays null until configurarNavegacao first runs from setContentView or onResume.
     */
    private Navegacao navegacao;
    private MetodosCompartilhados metodosCompartilhados;

    /**
     * Set by requestIndeterminateProgress and read only at the start of onCreate.
     */
    private boolean temIndeterminateProgress = false;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before any content is set, which is why this runs ahead
        // of super.onCreate.
        if(temIndeterminateProgress) {
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        }
        getWindow().getAttributes().windowAnimations = R.style.Transition;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        super.onCreate(savedInstanceState);

        activityPausada = false;

        // The helper exists only after onCreate, so forwarded calls made earlier would reach a
        // null field.
        metodosCompartilhados = new MetodosCompartilhados(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Runs after the layout is set; the first call creates and configures navegacao, and later
        // calls only update it.
        configurarNavegacao();
    }

    @Override
    public void onBackPressed() {
        // When navegacao returns true it has consumed the press; otherwise the default back
        // behavior runs. navegacao must already exist, so setContentView or onResume must have
        // run.
        if(navegacao.onBackPressed()){
            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();

        activityPausada = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The navigation is refreshed on each resume; an activity that never called setContentView
        // gets its navegacao created here.
        configurarNavegacao();

        activityPausada = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same pattern as back handling: navegacao gets the first chance, and a false result falls
        // back to the default menu.
        if (navegacao.onCreateOptionsMenu(menu)){
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(navegacao.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // Dialog mode is set up before super applies the theme, and only for
        // Theme_Mobitsplaza_Dialog_ActionBar.
        if (resid == R.style.Theme_Mobitsplaza_Dialog_ActionBar) {
            exibirActivityComoDialogComActionbar();
        }

        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    public void enviarEmail(String destinatario, String assunto, String texto) {
        metodosCompartilhados.enviarEmail(destinatario, assunto, texto);
    }

    @Override
    public void enviarSMS(String numero) {
        metodosCompartilhados.enviarSMS(numero);
    }

    @Override
    public void compartilhar(String texto, String imagemPath) {
        metodosCompartilhados.compartilhar(texto, imagemPath);
    }

    @Override
    public void abrirUrl(String url) {
        metodosCompartilhados.abrirUrl(url);
    }

    @Override
    public void abrirUrl(String url, String titulo){
        metodosCompartilhados.abrirUrl(url, titulo);
    }

    @Override
    public void abrirUrlNavegador(String url) {
        metodosCompartilhados.abrirUrlNavegador(url);
    }

    @Override
    public void ligarParaNumero(String numero) {
        metodosCompartilhados.ligarParaNumero(numero);
    }

    @Override
    public void compartilharComImagem(String texto, String assunto, Uri uri) {
        metodosCompartilhados.compartilharComImagem(texto, assunto, uri);
    }

    @Override
    public void abrirMapa(Double latitude, Double longitude, String nomePonto) {
        metodosCompartilhados.abrirMapa(latitude, longitude, nomePonto);
    }

    @Override
    public void abrirFacebook() {
        metodosCompartilhados.abrirFacebook();
    }

    @Override
    public void abrirTwitter() {
        metodosCompartilhados.abrirTwitter();
    }

    @Override
    public void abrirInstagram() {
        metodosCompartilhados.abrirInstagram();
    }

    @Override
    public void abrirAppViaDeepLink(String link, String pacoteAPP, String urlAppPlayStore) {
        metodosCompartilhados.abrirAppViaDeepLink(link, pacoteAPP, urlAppPlayStore);
    }

    @Override
    public boolean existePackageApp(String pacoteAPP) {
        return metodosCompartilhados.existePackageApp(pacoteAPP);
    }

    @Override
    public void abrirAppLoja(String pacoteApp, String url) {
        metodosCompartilhados.abrirAppLoja(pacoteApp, url);
    }

    @Override
    public long inserirNoCalendario(Evento e) {
        return metodosCompartilhados.inserirNoCalendario(e);
    }

    /**
     * Chame este metodo antes de chamar a super.onCreate, caso voce queira utilizar o indeterminate progress (spinner)
     * no canto da actionbar
     */
    public void requestIndeterminateProgress(){
        temIndeterminateProgress = true;
    }

    @Override
    public void abrirYoutube() {
        metodosCompartilhados.abrirYoutube();
    }

    @Override
    public void abrirPinterest() {
        metodosCompartilhados.abrirPinterest();
    }

    @Override
    public void abrirWhatsApp(String numero){
        metodosCompartilhados.abrirWhatsApp(numero);
    }

    @Override
    public boolean isWhatsappInstalado() {
        return metodosCompartilhados.isWhatsappInstalado();
    }

    @Override
    public void compartilharNoFacebook(String urlParaCompartilhar) {
        metodosCompartilhados.compartilharNoFacebook(urlParaCompartilhar);
    }

    @Override
    public void compartilharImagemNoFacebook(Bitmap imagem) {
        metodosCompartilhados.compartilharImagemNoFacebook(imagem);
    }

    protected void setActionBarTitle(String titulo) {
        // A title set before navegacao exists is dropped.
        if(navegacao != null)
        navegacao.setActionBarTitle(titulo);

    }

    protected void mostrarAlert(String texto) {

        // The dialog can also be dismissed with back because it is cancelable; its single OK
        // button cancels it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(texto);
        builder.setCancelable(true);

        builder.setNeutralButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }


    /* *****************************************************************************************************
                        LOADINGS
       ***************************************************************************************************** */

    protected int idTextoListaVazia() {
        // These hooks return 0 by default; subclasses override them with resource ids. A subtext
        // id of 0 hides the subtext view.
        return 0;
    }

    protected int idSubTextoListaVazia() {
        return 0;
    }

    protected int idImgListaVazia() {
        return 0;
    }

    /**
     * null or 0 means there is no layout to hide. sem_internet_layout is then shown, so the
     * current layout must contain it.
     */
    protected void exibirLayoutSemInternet(Integer idLayoutEscondido) {

        if (idLayoutEscondido != null && idLayoutEscondido != 0) {
            findViewById(idLayoutEscondido).setVisibility(View.GONE);
        }

        findViewById(R.id.sem_internet_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Unlike exibirLayoutSemInternet, this tolerates a layout without sem_internet_layout.
     */
    protected void esconderLayoutSemInternet(Integer idLayout) {
        if (idLayout != null && idLayout != 0) {
            findViewById(idLayout).setVisibility(View.VISIBLE);
        }

        View semInternetLayout = findViewById(R.id.sem_internet_layout);

        if (semInternetLayout != null) {
            semInternetLayout.setVisibility(View.GONE);
        }
    }

    protected void esconderLayoutListaVazia() {
        findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
    }

    protected void exibirLayoutListaVazia(Integer idLayoutEscondido, Integer outroLayoutEscondido) {
        // Hiding the no-internet layout first keeps the two states from showing together.
        esconderLayoutSemInternet(null);

        if (idLayoutEscondido != null && idLayoutEscondido != 0) {
            findViewById(idLayoutEscondido).setVisibility(View.GONE);
        }

        if (outroLayoutEscondido != null && outroLayoutEscondido != 0) {
            findViewById(outroLayoutEscondido).setVisibility(View.GONE);
        }

        findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Each of the three views is optional and is skipped when absent from the layout.
     */
    protected void preencherLayoutListaVazia() {
        TextView textoListaVazia = (TextView)findViewById(R.id.lista_vazia_texto);
        TextView subTextoListaVazia = (TextView)findViewById(R.id.lista_vazia_sub_texto);

        if (textoListaVazia != null)
            textoListaVazia.setText(idTextoListaVazia());

        if (subTextoListaVazia != null) {
            int idTexto = idSubTextoListaVazia();

            if (idTexto == 0) {
                subTextoListaVazia.setVisibility(View.GONE);
            } else {
                subTextoListaVazia.setText(idTexto);
            }
        }

        View imgListaVazia  = findViewById(R.id.lista_vazia_img);

        if (imgListaVazia != null)
            imgListaVazia.setBackgroundResource(idImgListaVazia());
    }

	/* *****************************************************************************************************
	 * 					----------				Frescura				    ----------
	   ***************************************************************************************************** */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void exibirActivityComoDialogComActionbar() {
        // Adds an action bar, dims the content behind the window, uses the full height and sets
        // the width from R.integer.dialog_largura in dp. For example, 400 dp on a density of 2.0
        // gives 800 px.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();

        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        params.width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.dialog_largura), getResources().getDisplayMetrics());

        // The window is fully opaque, while the content behind it is dimmed by half.
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
    }

    /**
     * Busca em meta-data o tipo de navegacao configurada
     *
     * @return Tipo da navegacao configurado, ou config_sem_menu se nenhum estiver definido
     */
    public int getTipoMenu() {
        // Reads the TIPO_NAVEGACAO int from this activity's own manifest meta-data. Any exception,
        // including a missing meta-data bundle, leaves id at 0. An id of 0 is replaced by
        // R.integer.config_sem_menu.
        int id = 0;
        try {
            id = getPackageManager().getActivityInfo(getComponentName(),
                    PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES).metaData
                    .getInt("TIPO_NAVEGACAO");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id == 0) {
            id = getResources().getInteger(R.integer.config_sem_menu);
        }

        return id;
    }


    private void configurarNavegacao() {
        // The first call obtains navegacao from the factory and configures it; every later call
        // just runs atualizar.
        if(navegacao == null){
            this.navegacao = Navegacao.getNavegacao(this);
            this.navegacao.configurar();
        }else{
            this.navegacao.atualizar();
        }
    }

    @Override
    protected void onDestroy() {
        // Adds nothing beyond the superclass call.
        super.onDestroy();
    }

    @Override
    public String truncarFirebase(String string) {
        return metodosCompartilhados.truncarFirebase(string);
    }
}
