/*
 * Issues a coupon by POSTing its id as the form field "cupom" to "/api/v1/cupons_emitidos.json".
 * The reply becomes a CupomEmitido, with the nested Cupom and its Loja attached when present. It
 * also gets a QR-code image URL built from the redemption link. A 400 reply is turned into
 * REQUISICAO_COM_ERRO carrying the server's error texts; other codes go to the base class.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.model.Loja;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEmitirCupom extends ConexaoRalratroPlaza {

    private Context context;
    private String idCupom;

    public ConexaoEmitirCupom(Context context, ConexaoListener listener, String cookie, String idCupom) {
        super(listener, cookie);
        this.context = context;
        this.idCupom = idCupom;
    }

    @Override
    protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("cupom", idCupom));

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    public Object trataResposta(String corpo) throws JSONException, ErroConexaoException {
        JSONObject jsonObjectCupomEmitido = new JSONObject(corpo);

        CupomEmitido cupomEmitido = new CupomEmitido(jsonObjectCupomEmitido);

        // The coupon and its store are each optional; a missing or null key leaves the field
        // unset.
        if (!jsonObjectCupomEmitido.isNull("cupom")) {
            JSONObject jsonObjectCupom =  jsonObjectCupomEmitido.getJSONObject("cupom");
            Cupom cupom = new Cupom(jsonObjectCupom);

            if(!jsonObjectCupom.isNull("loja")) {
                JSONObject jsonObjectLoja = jsonObjectCupom.getJSONObject("loja");
                cupom.setLoja(new Loja(jsonObjectLoja));
            }
            cupomEmitido.setCupom(cupom);
        }

        if(!jsonObjectCupomEmitido.isNull("url_resgate")) {

            String urlImagemQrCode = null;
            try {
                // The redemption link is URL-encoded into the "dados" query of the base_url
                // resource's "/qrcode" path, so a link "a b&c" is sent as "dados=a+b%26c". If
                // encoding throws, no QR URL is set.
                urlImagemQrCode = context.getString(R.string.base_url) + "/qrcode?dados="+ URLEncoder.encode((jsonObjectCupomEmitido.getString("url_resgate")),"UTF-8");
                cupomEmitido.setUrlQrCode(urlImagemQrCode);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return cupomEmitido;
    }

    @Override
    protected void tratarErro(int statusCode, String body) throws Exception {
        // Joins each string of the "errors" array with newlines; without that array the exception
        // carries an empty message.
        if (statusCode == 400) {
            String mensagem = "";
            JSONObject errosJson = new JSONObject(body);
            if (!errosJson.isNull("errors")) {
                JSONArray arrayDeErros = errosJson.getJSONArray("errors");
                for (int i = 0; i < arrayDeErros.length(); i++) {
                    if (!mensagem.isEmpty()) {
                        mensagem += "\n";
                    }
                    mensagem += arrayDeErros.getString(i);
                }
            }
            throw new ErroConexaoException(ErroConexaoException.REQUISICAO_COM_ERRO, mensagem);
        } else {
            super.tratarErro(statusCode, body);
        }
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getUrl() {
        return "/api/v1/cupons_emitidos.json";
    }

    @Override
    protected boolean habilitarCache() {
        return false;
    }
}
