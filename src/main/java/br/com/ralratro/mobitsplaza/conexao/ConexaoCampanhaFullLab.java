/*
 * Posts a detected beacon's UUID, major, minor and proximity, with the device id, to the campaign
 * service at "/campaigns/get". It extends Conexao directly and builds its full URL from its own
 * string resource. Customer data (email, name, CPF, gender, birthday) is sent only when the user
 * agreed to share data and is authenticated. In every other case the same keys go out with
 * placeholder values. The reply is returned as a raw JSONObject, leaving interpretation to the
 * listener.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;
import android.util.Log;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.beaconfulllab.GerenciadorFullLab;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.UtilData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCampanhaFullLab extends Conexao {

    /**
     * Log tag for the birthday conversion error.
     */
    private static String TAG = "ConexaoCampanhaFullLab";

    private Context context;

    private String
            beaconUUid,
            beaconMajor,
            beaconMinor,
            beaconProximidade;

    /**
     * Beacon values arrive as strings and are sent unchanged in the form.
     */
    public ConexaoCampanhaFullLab(ConexaoListener conexaoListener,
                                  Context context,
                                  String beaconUUID,
                                  String beaconMajor,
                                  String beaconMinor,
                                  String beaconProximidade) {
        super(conexaoListener);

        this.context = context;

        this.beaconUUid = beaconUUID;
        this.beaconMajor = beaconMajor;
        this.beaconMinor = beaconMinor;
        this.beaconProximidade = beaconProximidade;
    }
    /**
     * url completa
     */
    @Override
    protected String getUrlCompleta() {
        // Joins the base_url_fulllab resource with getUrl, so this request goes to a different
        // host than the ConexaoRalratroPlaza subclasses.
        return context.getString(R.string.base_url_fulllab) + getUrl();
    }

    @Override
    protected String getUrl() {
        return "/campaigns/get";
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected HttpEntity getParametros() throws JSONException, IOException {

        List<NameValuePair> parametros = new ArrayList<>();

        // Sent in both branches, so the device is identified even for anonymous requests.
        parametros.add(new BasicNameValuePair("device_id", MetodosCompartilhados.getIdentificadorUnicoAparelho(context)));
        parametros.add(new BasicNameValuePair("uuid", beaconUUid));
        parametros.add(new BasicNameValuePair("major", beaconMajor));
        parametros.add(new BasicNameValuePair("minor", beaconMinor));
        parametros.add(new BasicNameValuePair("proximity", beaconProximidade));

        // Both checks must pass; if either fails, the else branch sends only placeholders.
        if (GerenciadorFullLab.aceitouCompartilharDados(context) && ContaUtil.estaAutenticado(context)) {

            Cliente cliente = new Cliente(context);
            // Without an email, the user is sent as userid "1" with an empty name and CPF, the
            // same as an anonymous request.
            if (cliente.getEmail() != null && !cliente.getEmail().isEmpty()) {
                parametros.add(new BasicNameValuePair("userid", cliente.getEmail()));
                parametros.add(new BasicNameValuePair("name", cliente.getNome()));
                parametros.add(new BasicNameValuePair("cpf", cliente.getCPF()));
            } else {
                parametros.add(new BasicNameValuePair("userid", "1"));
                parametros.add(new BasicNameValuePair("name", ""));
                parametros.add(new BasicNameValuePair("cpf", ""));
            }

            // Gender is added only for "Masculino" or "Feminino"; any other value leaves the key
            // out here, while the anonymous branch sends it empty.
            if ("Masculino".equals(cliente.getSexo())) {
                parametros.add(new BasicNameValuePair("gender", "male"));
            } else if ("Feminino".equals(cliente.getSexo())) {
                parametros.add(new BasicNameValuePair("gender", "female"));
            }

            // Any conversion failure is caught so the request still goes out, with an empty
            // birthday and a logged error.
            try {
                String birthday = UtilData.formatarDataParaMMDDYYYY(cliente.getDataNascimento());
                parametros.add(new BasicNameValuePair("birthday", birthday));
            } catch (Exception e) {
                parametros.add(new BasicNameValuePair("birthday", ""));
                Log.e(TAG, "Erro ao converter data.", e);
            }

        } else {

            // The placeholder branch sends all five user keys, so the server always gets userid,
            // name, cpf, gender and birthday.
            parametros.add(new BasicNameValuePair("userid", "1"));
            parametros.add(new BasicNameValuePair("name", ""));
            parametros.add(new BasicNameValuePair("cpf", ""));
            parametros.add(new BasicNameValuePair("gender", ""));
            parametros.add(new BasicNameValuePair("birthday", ""));

        }

        // Uses the base class encoding rather than a fixed charset.
        return new UrlEncodedFormEntity(parametros, getEncoding());
    }

    @Override
    protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
        // Returns the parsed object as-is; malformed text throws JSONException.
        return new JSONObject(resposta);
    }
}
