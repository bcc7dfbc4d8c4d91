/*
 * Sends the customer's edited profile as a UTF-8 form body in a PUT to "/conta/clientes.json" and
 * returns the updated Cliente parsed from the reply. Callers fill the fields through the setters
 * before the request runs, since getParametros reads them at that point. Failures are mapped: 422
 * becomes a validation error whose message lists each field problem with a readable label, 401
 * becomes NAO_AUTORIZADO, and other codes go to the base class. The Context is used only to look
 * up those labels among the app's string resources.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.content.Context;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.UtilString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoEditarConta extends ConexaoRalratroPlaza {
    /**
     * Form field names sent to the server; note that VALUE_UF is sent as "estado".
     */
    protected final static String VALUE_NOME = "nome";
    protected final static String VALUE_CPF = "cpf";
    protected final static String VALUE_RG = "rg";
    protected final static String VALUE_EMAIL = "email";
    protected final static String VALUE_SEXO = "sexo";
    protected final static String VALUE_TIPO_LOGRADOURO = "tipo_logradouro";
    protected final static String VALUE_LOGRADOURO = "logradouro";
    protected final static String VALUE_NUMERO = "numero";
    protected final static String VALUE_COMPLEMENTO = "complemento";
    protected final static String VALUE_BAIRRO = "bairro";
    protected final static String VALUE_CIDADE = "cidade";
    protected final static String VALUE_UF = "estado";
    protected final static String VALUE_CEP = "cep";
    protected final static String VALUE_DDD = "ddd";
    protected final static String VALUE_TELEFONE = "telefone";
    protected final static String VALUE_DATA_NASCIMENTO = "data_nascimento";

    /**
     * Reply key that holds the updated customer object.
     */
    protected final static String VALUE_CLIENTE = "cliente";

    /**
     * Values sent in the form; each stays null until its setter is called.
     */
    protected String nome;
    protected String cpf;
    protected String rg;
    protected String email;
    protected String sexo;
    protected String tipoLogradouro;
    protected String logradouro;
    protected String numero;
    protected String complemento;
    protected String bairro;
    protected String cidade;
    protected String uf;
    protected String cep;
    protected String ddd;
    protected String telefone;
    protected String dataNascimento;
    private Context context;

    public ConexaoEditarConta(Context context, ConexaoListener listener, String cookie) {
        super(listener, cookie);
        this.context = context;
    }

    @Override
    protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
        // All sixteen fields are sent, in this fixed order, whether or not they were set.
        List<NameValuePair> params = new ArrayList<>();

        params.add(new BasicNameValuePair(VALUE_NOME, nome));
        params.add(new BasicNameValuePair(VALUE_CPF, cpf));
        params.add(new BasicNameValuePair(VALUE_RG, rg));
        params.add(new BasicNameValuePair(VALUE_EMAIL, email));
        params.add(new BasicNameValuePair(VALUE_SEXO, sexo));
        params.add(new BasicNameValuePair(VALUE_TIPO_LOGRADOURO, tipoLogradouro));
        params.add(new BasicNameValuePair(VALUE_LOGRADOURO, logradouro));
        params.add(new BasicNameValuePair(VALUE_NUMERO, numero));
        params.add(new BasicNameValuePair(VALUE_COMPLEMENTO, complemento));
        params.add(new BasicNameValuePair(VALUE_BAIRRO, bairro));
        params.add(new BasicNameValuePair(VALUE_CIDADE, cidade));
        params.add(new BasicNameValuePair(VALUE_UF, uf));
        params.add(new BasicNameValuePair(VALUE_CEP, cep));
        params.add(new BasicNameValuePair(VALUE_DDD, ddd));
        params.add(new BasicNameValuePair(VALUE_TELEFONE, telefone));
        params.add(new BasicNameValuePair(VALUE_DATA_NASCIMENTO, dataNascimento));

        return new UrlEncodedFormEntity(params, "UTF-8");
    }

    @Override
    protected Object trataResposta(String corpo) throws JSONException, ErroConexaoException {
        // A reply without a "cliente" object, or with it null, is reported as ERRO_JSON with an
        // empty message.
        if (new JSONObject(corpo).isNull(VALUE_CLIENTE)) {
            throw new ErroConexaoException(ErroConexaoException.ERRO_JSON, "");
        } else {
            JSONObject object = new JSONObject(corpo).getJSONObject(VALUE_CLIENTE);
            return new Cliente(object);
        }
    }

    @Override
    protected void tratarErro(int statusCode, String body) throws Exception {
        if (statusCode == 422) {
            throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, tratarMensagemErro(body));
        } else if (statusCode == 401) {
            throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
        } else {
            super.tratarErro(statusCode, body);
        }
    }

    /**
     * Expects an object mapping field names to arrays of messages and turns each message into one
     * line "Label: message", with lines joined by newlines. The label is the string resource named
     * "validacao_" plus the key when one exists (getIdentifier returns 0 otherwise). If none
     * exists, the label is the key with underscores turned into spaces, passed to
     * UtilString.capitalizar. Example: {"cpf":["a","b"]} with a validacao_cpf resource gives two
     * lines, each starting with that resource's text. Keys with null values are skipped. On
     * malformed JSON the text built so far, possibly empty, is returned.
     */
    private String tratarMensagemErro(String corpo) {
        String mensagem = "";
        try {
            JSONObject jsonErrors = new JSONObject(corpo);
            Iterator<String> jsonErrorsKeysIterator = jsonErrors.keys();

            while (jsonErrorsKeysIterator.hasNext()) {
                String key = jsonErrorsKeysIterator.next();
                if (!jsonErrors.isNull(key)) {
                    JSONArray errorMessages = jsonErrors.getJSONArray(key);
                    for (int i = 0; i < errorMessages.length(); i++) {
                        // Adds a newline only between lines, never before the first one.
                        if (!mensagem.equalsIgnoreCase("")) {
                            mensagem += "\n";
                        }
                        int stringResId = context.getResources().getIdentifier("validacao_" + key, "string", context.getPackageName());
                        String keyTratada = stringResId > 0 ? context.getString(stringResId) : UtilString.capitalizar(key.replace("_", " "));
                        mensagem += keyTratada + ": " + errorMessages.getString(i);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mensagem;
    }

    /**
     * Replaces the cookie field inherited from the base class.
     */
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setCPF(String cpf) {
        this.cpf = cpf;
    }

    public void setRG(String rg) {
        this.rg = rg;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSexo(String sexo) {
        this.sexo = sexo;
    }

    /**
     * Stores the value sent as "tipo_logradouro", not "logradouro".
     */
    public void setLogradouro(String tipoLogradouro) {
        this.tipoLogradouro = tipoLogradouro;
    }

    /**
     * Stores the value sent as "logradouro".
     */
    public void setEndereco(String logradouro) {
        this.logradouro = logradouro;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }

    public void setDataNascimento(String dataNascimento) {
        this.dataNascimento = dataNascimento;
    }

    public String getDDD() {
        return ddd;
    }

    public void setDDD(String DDD) {
        this.ddd = DDD;
    }

    @Override
    protected String getMethod() {
        return "PUT";
    }

    @Override
    protected String getUrl() {
        return "/conta/clientes.json";
    }

    @Override
    protected boolean habilitarCache() {
        return false;
    }
}
