/*
 * Pays a ticket through the NTK service with the same flow as the NEPOS connection, but with its
 * own base URL, its own idMob2all field and its own establishment resource. Requests are wrapped
 * under mob2all while replies are read under mobile2all. For that reason getParametrosString
 * filters by the first key, and trataResposta and getResponse use the second. The setters fill the
 * request fields; tipoCaptura and valorPagamento are primitives and default to 0 when not set.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboNTK;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPagarTicketNTK extends Conexao {

    private static final String VALUE_RESPONSE = "response";
    /**
     * Used only to read replies; request bodies use mob2all.
     */
    private static final String VALUE_CLIENTE = "mobile2all";
    private static final String VALUE_MENSAGEM = "message";
    private static final String VALUE_SESSAO_INVALIDA = "sessaoInvalida";

    //Características da requisição
    private String numeroTicket; //Código de barras
    private String token; //token da Sessão
    private String documento;
    private String numeroPan; //número do cartão
    private int valorPagamento;
    private String dataHoraValidar;
    private String idCardEstacionamento;
    private String idUsuario;
    private boolean cript; //Em caso de Cript ser true, envio o numeroPan encriptado. Caso contrario false.
    private int tipoCaptura;
    private String idMob2all;

    public ConexaoPagarTicketNTK(ConexaoListener listener) {
        super(listener);
    }

    @Override
    protected String getUrlCompleta() {
        String urlBase = RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_ntk);

        return urlBase + getUrl();
    }

    @Override
    protected String getUrl() {
        return "/pagamento";
    }

    @Override
    protected Map<String, String> getHeaders() {

        Map<String, String> headers = new HashMap<String, String>();

        headers.put("Content-Type", "application/json");

        return headers;
    }

    @Override
    protected HttpEntity getParametros() throws JSONException,
            UnsupportedEncodingException, IOException {

        // JSONObject.put omits String fields that are null, so an unset idMob2all, pan or user
        // field is left out of the body instead of being sent as null.
        JSONObject mensagem = new JSONObject();
        JSONObject params = new JSONObject();

        JSONObject user = new JSONObject();
        user.put("token", this.token);
        user.put("idUsuario", this.idUsuario);
        user.put("documento", this.documento);
        params.put("user", user);
        params.put("numeroCartao", this.numeroTicket);
        params.put("tipoCaptura", this.tipoCaptura);
        params.put("dataHoraValidar", this.dataHoraValidar);
        params.put("idCardEstacionamento", this.idCardEstacionamento);
        params.put("valorPagamento", this.valorPagamento);
        params.put("pan", this.numeroPan);
        params.put("cript", this.cript);
        params.put("idMob2all", this.idMob2all);
        params.put("idEc", RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_ntk));

        // a requisição usa a chave "mob2all"; a resposta vem em "mobile2all"
        mensagem.put("mob2all", params);

        return new StringEntity(mensagem.toString(), getEncoding());
    }

    /**
     * Delegates unchanged to Conexao.tratarErro.
     */
    @Override
    protected void tratarErro(int tipo, String mensagem) throws Exception {
        super.tratarErro(tipo, mensagem);
    }

    @Override
    protected Object trataResposta(String conteudo) throws JSONException, ErroConexaoException {

        JSONObject jsonObj = new JSONObject(conteudo);
        // A missing or null mobile2all wrapper becomes ERRO_JSON. A body that is not JSON throws
        // JSONException from the constructor instead.
        if(jsonObj.isNull(VALUE_CLIENTE)){
            throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
        }
        jsonObj = new JSONObject(conteudo).getJSONObject(VALUE_CLIENTE);

        // response must be present and boolean, otherwise getBoolean throws JSONException. On
        // false, an expired session is checked first and wins over any message, so
        // {"response":false,"sessaoInvalida":true,"message":"x"} raises NAO_AUTORIZADO. Otherwise
        // a non-empty message becomes the ERRO_VALIDACAO text, and an absent or empty one gives
        // ERRO_VALIDACAO with no text.
        if (!jsonObj.getBoolean(VALUE_RESPONSE)){
            if (!jsonObj.isNull(VALUE_SESSAO_INVALIDA) && jsonObj.getBoolean(VALUE_SESSAO_INVALIDA)){
                throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO, "sessão expirada");
            }
            if (!jsonObj.isNull(VALUE_MENSAGEM) && !jsonObj.getString(VALUE_MENSAGEM).equalsIgnoreCase("")){
                throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, jsonObj.getString(VALUE_MENSAGEM));
            }else{
                throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
            }
        }else {
            ReciboNTK recibo = new ReciboNTK();
            // Stores the inner mobile2all object, not the whole reply, as the receipt.
            recibo.setReciboDePagamento(jsonObj);

            return recibo;
        }
    }

    @Override
    public String getParametrosString() {
        String mensagem = super.getParametrosString();
        JSONObject jsonParams = null;

        try {

            jsonParams = new JSONObject(mensagem);

            // Uses mob2all because this method filters the request text. A missing user object
            // makes the method return an empty string.
            jsonParams.getJSONObject("mob2all").getJSONObject("user").remove("documento");
            jsonParams.getJSONObject("mob2all").remove("pan");

        } catch (Exception e) {
            jsonParams = null;
        }

        return jsonParams != null ? jsonParams.toString() : "";
    }

    @Override
    public String getResponse() {

        String resposta = super.getResponse();
        JSONObject jsonResponse = null;

        try {
            jsonResponse = new JSONObject(resposta);
            // Any failure, such as a reply without mobile2all, gives an empty string rather than
            // the unfiltered reply.
            jsonResponse.getJSONObject(VALUE_CLIENTE).remove("pan");
        } catch (Exception e) {
            jsonResponse = null;
        }

        return jsonResponse != null ? jsonResponse.toString() : "";
    }

    @Override
    protected String getMethod() {

        return "POST";
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNumeroTicket(String numeroTicket){
        this.numeroTicket = numeroTicket;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public void setNumeroPan(String numeroPan) {
        this.numeroPan = numeroPan;
    }

    public void setValorPagamento(int valorPagamento) {
        this.valorPagamento = valorPagamento;
    }

    public void setDataHoraValidar(String dataHoraValidar) {
        this.dataHoraValidar = dataHoraValidar;
    }

    public void setIdCardEstacionamento(String idCardEstacionamento) {
        this.idCardEstacionamento = idCardEstacionamento;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public void setCript(boolean cript) {
        this.cript = cript;
    }

    public void setTipoCaptura(int tipoCaptura) {
        this.tipoCaptura = tipoCaptura;
    }

    public void setIdMob2all(String idMob2all) {
        this.idMob2all = idMob2all;
    }
}
