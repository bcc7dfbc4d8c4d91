/*
 * Declares the sharing and external-opening operations that a host component implements: social
 * sharing, WhatsApp, phone, SMS, e-mail, URLs, maps, store or deep-link app launches and calendar
 * insertion. Callers depend only on this contract, and no behavior lives here.
 */
package br.com.ralratro.mobitsplaza.util;

import android.graphics.Bitmap;
import android.net.Uri;

import br.com.ralratro.mobitsplaza.model.Evento;

public interface IMetodosCompartilhados {

    boolean existePackageApp(String namespace);
    String truncarFirebase(String urlFirebase);
    boolean isWhatsappInstalado();

    void compartilharNoFacebook(String texto);
    void compartilharImagemNoFacebook(Bitmap bm);
    void compartilharComImagem(String texto, String titulo, Uri caminhoParaImagemLocal);
    void compartilhar(String urlText, String titulo);
    void abrirWhatsApp(String mensagem);
    void ligarParaNumero(String numero);
    void enviarSMS(String numero);
    void enviarEmail(String email, String subject, String message);
    void abrirUrl(String urlComprada);
    /**
     * Overload of abrirUrl that takes an extra message argument, next to the single-URL form
     * above.
     */
    void abrirUrl(String linkCompra, String msg);
    void abrirUrlNavegador(String url);
    void abrirMapa(Double latitude, Double longitude, String escrevaAqui);
    void abrirFacebook();
    void abrirInstagram();
    void abrirPinterest();
    void abrirTwitter();
    void abrirYoutube();
    void abrirAppViaDeepLink(String idApp, String deepLink, String namespaceParaInstalar);
    void abrirAppLoja(String idApp, String namespaceParaInstalar);
    long inserirNoCalendario(Evento evento);
}
