/*
 * Submits an electronic invoice URL as the form field recibo[url_nfe] in a POST to
 * "/fidelidade/recibos.json". The body is produced both by preencherRequesBody, which writes it
 * straight to the stream, and by getParametros as an entity. A 400 reply becomes
 * REQUISICAO_COM_ERRO with the server's "errors" texts joined by newlines. The success body is not
 * parsed.
 */
package br.com.ralratro.mobitsplaza.conexao;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEnviarNota extends ConexaoRalratroPlaza {

    private String url;

    public ConexaoEnviarNota(ConexaoListener listener, String url, String cookie) {
        super(listener, cookie);
        this.url = url;
    }

    @Override
    protected void preencherRequesBody(OutputStream os) throws JSONException, IOException {
        // Only the value is URL-encoded, so a URL "a&b" gives "recibo[url_nfe]=a%26b" and its
        // ampersand cannot split the form.
        String content = String.format("recibo[url_nfe]=%s", URLEncoder.encode(url, "UTF-8"));
        if (content != null) {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, this.getEncoding()));
            writer.write(content);
            writer.flush();
            // Closing the writer and then the stream ends the body once it is written.
            writer.close();
            os.close();
        }
    }

    @Override
    public HttpEntity getParametros() throws IOException {
        StringEntity entity = new StringEntity(String.format("recibo[url_nfe]=%s", URLEncoder.encode(url, getEncoding())));
        return entity;
    }

    @Override
    protected void tratarErro(int statusCode, String body) throws Exception {
        // Joins each string of the "errors" array with newlines; without that array the message is
        // empty.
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
        return "/fidelidade/recibos.json";
    }

    @Override
protected Object trataResposta(String corpo) throws JSONException, ErroConexaoException {
        // Success carries no result: null is returned without reading the body.
        return null;
    }
}
