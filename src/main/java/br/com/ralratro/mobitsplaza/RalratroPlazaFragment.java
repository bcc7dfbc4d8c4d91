/*
 * Base fragment that creates a MetodosCompartilhados helper and a FirebaseAnalytics instance from
 * the hosting activity in onCreate. Every IMetodosCompartilhados method is passed straight to that
 * helper and returns its result. Both fields are set only when getActivity() is non-null during
 * onCreate, so calling a delegate before onCreate, or after an onCreate that found no activity,
 * reaches a null helper.
 */
package br.com.ralratro.mobitsplaza;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.util.IMetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Classe base para fragments.
 */
public class RalratroPlazaFragment extends Fragment implements IMetodosCompartilhados {

    public static final String POSICAO_DO_FRAGMENT = "posicao";

    /**
     * Bound to the activity present at onCreate; every interface method below forwards to it.
     */
    private MetodosCompartilhados metodosCompartilhados;

    /**
     * Package-private, so classes in this package read it directly; getmFirebaseAnalytics exposes
     * it to others. It stays null under the same conditions as the helper.
     */
    FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity, neither object is created and both fields stay null.
        if(getActivity() != null){
            metodosCompartilhados = new MetodosCompartilhados(getActivity());
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        }
    }

    public FirebaseAnalytics getmFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void compartilhar(String texto, String assunto) {
        // Both arguments are passed unchanged; how assunto is used depends on the helper.
        metodosCompartilhados.compartilhar(texto, assunto);
    }

    @Override
    public void compartilharComImagem(String texto, String assunto, Uri imagem) {
        metodosCompartilhados.compartilharComImagem(texto, assunto, imagem);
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
    public void abrirYoutube() {
        metodosCompartilhados.abrirYoutube();
    }

    @Override
    public void abrirPinterest() {
        metodosCompartilhados.abrirPinterest();
    }

    @Override
    public void compartilharNoFacebook(String urlParaCompartilhar) {
        metodosCompartilhados.compartilharNoFacebook(urlParaCompartilhar);
    }

    @Override
    public void compartilharImagemNoFacebook(Bitmap imagem) {
        metodosCompartilhados.compartilharImagemNoFacebook(imagem);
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
    public void abrirAppViaDeepLink(String link, String pacoteAPP, String urlAppPlayStore) {
        // The deep link, the target package and the store URL go to the helper in the same order.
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
        // Returns the helper's long result unchanged.
        return metodosCompartilhados.inserirNoCalendario(e);
    }

    @Override
    public String truncarFirebase(String string) {
        // Returns the helper's result unchanged.
        return metodosCompartilhados.truncarFirebase(string);
    }
}
