/*
 * Exchanges a Facebook token for the shopping account's client data. The two setters fill fbToken
 * and idAparelho, and getParametros sends both as a UTF-8 form POST to /conta/facebook.json
 * without cache. trataResposta turns the "cliente" object of the reply into a Cliente. Only HTTP
 * 401 is handled here, as NAO_AUTORIZADO; every other status code goes to the parent class.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Cliente;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoConsultaFacebookContaShopping extends
        ConexaoRalratroPlaza {

    private static final String VALUE_CLIENTE = "cliente";
    private static final String VALUE_FB_TOKEN = "fb_token"; //$NON-NLS-1$
    private static final String VALUE_TOKEN = "token";

    private String fbToken;
    private String idAparelho;

    public ConexaoConsultaFacebookContaShopping(ConexaoListener listener, String url) {
        super(listener, url);
    }

    @Override
    protected HttpEntity getParametros() throws JSONException,
            UnsupportedEncodingException, IOException {

        // Both setters must run before the request is built; a field that was never set is still
        // added as a pair with a null value.
        List<NameValuePair> listaParametros = new ArrayList<NameValuePair>();
        listaParametros.add(new BasicNameValuePair(VALUE_FB_TOKEN, fbToken));
        listaParametros.add(new BasicNameValuePair(VALUE_TOKEN, idAparelho));

        return new UrlEncodedFormEntity(listaParametros, HTTP.UTF_8);
    }

    @Override
    protected String getUrl() {
        return "/conta/facebook.json"; //$NON-NLS-1$
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected boolean habilitarCache() {
        return false;
    }

    @Override
    protected Object trataResposta(String objectJson) throws JSONException,
            ErroConexaoException {
        JSONObject json = null;
        // A null or absent "cliente" becomes ERRO_JSON, and the text is parsed a second time below
        // to read the object.
        if (new JSONObject(objectJson).isNull(VALUE_CLIENTE)) {
            throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
        }

        json = new JSONObject(objectJson).getJSONObject(VALUE_CLIENTE);

        return new Cliente(json);
    }

    @Override
    protected void tratarErro(int codigoResposta, String strRespostaServidor)
            throws Exception {
        if (codigoResposta == 401) {
            throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
        }

        super.tratarErro(codigoResposta, strRespostaServidor);
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public void setIdAparelho(String idAparelho) {
        this.idAparelho = idAparelho;
    }
}
