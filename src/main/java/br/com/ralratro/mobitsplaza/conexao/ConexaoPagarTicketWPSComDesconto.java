/*
 * Sends a parking-ticket payment as a JSON POST to the parking base URL, including the ticket's
 * promotion and discount notes. iniciar has to compute apiKey before the superclass start, because
 * getUrl puts it in the query string. getParametros builds the body from the ticket plus card,
 * holder and transaction fields that come from ConexaoPagarTicketWPS. trataResposta turns a paid
 * reply into a new Ticket, tratarErro maps HTTP codes to ErroConexaoException kinds, and the two
 * string getters drop card data from what they expose.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.NotaDesconto;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.PagarEstacionamentoUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoPagarTicketWPSComDesconto extends ConexaoPagarTicketWPS {

	private static final String VALUE_MENSAGEM = "mensagem";

	/**
	 * Ticket being paid; its number feeds the apiKey, and its promotion, notes and value feed the
	 * request body.
	 */
	private Ticket ticket;

	public ConexaoPagarTicketWPSComDesconto(ConexaoListener listener, Ticket ticket) {
		super(listener);
		this.ticket = ticket;
		// The local IP is read once here, so the apiKey and the enderecoIp body field use the same
		// address.
		this.enderecoIP = PagarEstacionamentoUtil.getLocalIpAddress();
	}

	@Override
	public void iniciar() {
		// getUrl appends apiKey to the URL, so this call has to come before the superclass start.
		gerarApiKey();
		super.iniciar();
	}

	@Override
	public void gerarApiKey() {
		// The key is derived from the ticket number, device id, IP, brand, holder and transaction
		// id, so any of these set after iniciar would not be reflected in it.
		apiKey = PagarEstacionamentoUtil.criarApiKeyPagamentoWPS(ticket.getNumeroTicket(), udId, enderecoIP, bandeira, portador, idTransacao);
	}

	@Override
	protected String getUrlCompleta() {
		return RalratroPlazaApplication.getAppContext().getResources().getString(R.string.base_url_estacionamento) + getUrl();
	}

	@Override
	protected String getUrl() {
		return "/2/pagamento?apiKey=" + apiKey;
	}

	@Override
	protected Map<String, String> getHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");
		return headers;
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException, UnsupportedEncodingException, IOException {
		// The garage id comes from an integer resource, not from the ticket.
		int idGaragem = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		
		JSONObject corpo = new JSONObject();

		corpo.put("bandeira", bandeira);
		corpo.put("cartaoDeCredito", cartaoDeCredito);
		corpo.put("codigoDeSeguranca", codigoDeSeguranca);
		corpo.put("cpfCnpj", cpfCnpj);
		corpo.put("criptografarCartao", criptografarCC);
		corpo.put("enderecoIp", enderecoIP);
		corpo.put("idGaragem", idGaragem);
		// Without a promotion the server still receives idPromocao, set to 0.
		if (ticket.getPromocaoEstacionamento() != null) {
			corpo.put("idPromocao", ticket.getPromocaoEstacionamento().getIdPromocao());
		} else {
			corpo.put("idPromocao", 0);
		}
		corpo.put("idTransacao", idTransacao);
		JSONArray array = new JSONArray();
		// Each discount note adds its QR code string; with no notes the body carries an empty
		// array instead of leaving the key out.
		if (ticket.getNotas() != null) {
			for (NotaDesconto notaDesconto : ticket.getNotas()) {
				array.put(notaDesconto.getQrCode());
			}
		}
		corpo.put("notas", array);
		corpo.put("numeroTicket", ticket.getNumeroTicket());
		corpo.put("portador", portador);
		corpo.put("udid", udId);
		corpo.put("validade", validade);
		// A negative ticket value is sent as the number 0; otherwise the value is sent in its
		// string form, so a value printing as 12.5 becomes "12.5" and -3 becomes 0.
		if (ticket.getValorTicket() < 0) {
			corpo.put("valor", 0);
		} else {
			corpo.put("valor", String.valueOf(ticket.getValorTicket()));
		}

		// JSONObject.toString escapes forward slashes as \/; the replace turns them back, so a QR
		// code such as a/b reaches the server as a/b.
		StringEntity entity = new StringEntity(corpo.toString().replace("\\/", "/"), getEncoding());

		return entity;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException, ErroConexaoException {
		// getBoolean throws JSONException if ticketPago is missing; when it is false, the
		// validation error carries the server's mensagem if one is present.
		JSONObject pagamento = new JSONObject(resposta);
		if (!pagamento.getBoolean("ticketPago")) {
			if (!pagamento.isNull(VALUE_MENSAGEM)) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, pagamento.getString(VALUE_MENSAGEM));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		} else {
			// The result is a fresh Ticket filled from the reply, not the ticket field that was
			// sent.
			Ticket ticket = new Ticket();
			ticket.cadastrarPagamento(pagamento);
			return ticket;
		}
	}

	@Override
	protected void tratarErro(int codigo, String resposta) throws Exception {
		// mensagem falls back to an empty string; a body that is not JSON makes this constructor
		// throw before any code is mapped.
		JSONObject json = new JSONObject(resposta);
		String mensagem;
		if (!json.isNull(VALUE_MENSAGEM)) {
			mensagem = json.getString(VALUE_MENSAGEM);
		} else {
			mensagem = "";
		}

		// Only 401, 500, 403 and 404 throw here; any other code returns normally from this method.
		if (codigo == 401) {
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO, mensagem);
		} else if (codigo == 500) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_SERVIDOR, mensagem);
		} else if (codigo == 403) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, mensagem);
		} else if (codigo == 404) {
			throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO, mensagem);
		}
	}

	// Remove os dados do cartao e do portador dos parametros expostos
	@Override
	public String getParametrosString() {
		// The superclass string is parsed as JSON and six card and holder keys are dropped; if
		// parsing fails, an empty string is returned instead of the raw parameters.
		String parametros = super.getParametrosString();
		JSONObject json = null;
		try {
			json = new JSONObject(parametros);
			json.remove("bandeira");
			json.remove("cartaoDeCredito");
			json.remove("codigoDeSeguranca");
			json.remove("cpfCnpj");
			json.remove("portador");
			json.remove("validade");
		} catch (Exception e) {
			json = null;
		}
		return json != null ? json.toString() : "";
	}

	// Remove o cartao criptografado da resposta exposta
	@Override
	public String getResponse() {
		// If the reply is not a JSON object, an empty string is returned instead of the unfiltered
		// reply.
		String resposta = super.getResponse();
		JSONObject json = null;
		try {
			json = new JSONObject(resposta);
			json.remove("cartaoCriptografado");
		} catch (Exception e) {
			json = null;
		}
		return json != null ? json.toString() : "";
	}

}
