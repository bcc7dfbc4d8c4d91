/*
 * Pays a parking ticket by card with discounts through the WPS service. It POSTs a JSON body to
 * /2/pagamento on the parking base URL, with the apiKey in the query string. The body carries the
 * ticket's promotion id and the QR codes of its discount notes. iniciar computes the apiKey from
 * the shared fields just before the base request starts. A paid reply becomes a new Ticket, and
 * failures become ErroConexaoException. getParametrosString and getResponse return copies with
 * card and holder data removed.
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

public class ConexaoPagarTicketComCCWPSComDesconto extends ConexaoPagarTicketComCCWPS {

	private Ticket ticket;

	public ConexaoPagarTicketComCCWPSComDesconto(ConexaoListener listener, Ticket ticket) {
		super(listener);
		this.ticket = ticket;
		// The IP is captured once at construction and reused for both the apiKey and the
		// "enderecoIp" body field.
		enderecoIP = PagarEstacionamentoUtil.getLocalIpAddress();
	}
	
	@Override
	public void iniciar() {
		// The apiKey must be computed before the base request starts, because getUrl reads it; it
		// uses whatever barcode, udid, brand and holder are set at that moment.
		gerarApiKey();
		super.iniciar();
	}
	
	@Override
	public void gerarApiKey() {
		apiKey = PagarEstacionamentoUtil.criarApiKeyPagamentoWPS(codigoDeBarras, udId, enderecoIP, bandeira, portador, idTransacao);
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
		Map<String, String> map = new HashMap<String, String>();
		map.put("Content-Type", "application/json");
		return map;
	}
	
	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// The garage id comes from an integer resource and is sent as a number.
		final int idGaragem = RalratroPlazaApplication.getAppContext().getResources().getInteger(R.integer.id_estabelecimento_estacionamento_wps);
		
		JSONObject jsonParametros = new JSONObject();
		jsonParametros.put("bandeira", bandeira);
		jsonParametros.put("cartaoCriptografado", cartaoCriptografado);
		jsonParametros.put("codigoDeSeguranca", codigoDeSeguranca);
		jsonParametros.put("cpfCnpj", cpfCnpj);
		jsonParametros.put("enderecoIp", enderecoIP);
		jsonParametros.put("idGaragem", idGaragem);
		
		// A ticket without a parking promotion sends idPromocao 0.
		if(ticket.getPromocaoEstacionamento() != null) {
			jsonParametros.put("idPromocao", ticket.getPromocaoEstacionamento().getIdPromocao());
		} else {
			jsonParametros.put("idPromocao", 0);
		}
		
		jsonParametros.put("idTransacao", idTransacao);
		
		JSONArray notas = new JSONArray();
		// A null notes list still sends an empty "notas" array.
		if(ticket.getNotas() != null) {
			for(NotaDesconto nota : ticket.getNotas()) {
				notas.put(nota.getQrCode());
			}
		}
		jsonParametros.put("notas", notas);
		
		jsonParametros.put("numeroTicket", ticket.getNumeroTicket());
		jsonParametros.put("portador", portador);
		
		jsonParametros.put("udid", udId);
		
		// A negative ticket value is sent as the number 0. Otherwise it is sent as text, so 8.0
		// becomes "8.0".
		if(ticket.getValorTicket() < 0) {
			jsonParametros.put("valor", 0);
		} else {
			jsonParametros.put("valor", String.valueOf(ticket.getValorTicket()));
		}
		
		// JSONObject writes "/" as "\/", and the replace turns it back so values containing
		// slashes reach the server literally.
		return new StringEntity(jsonParametros.toString().replace("\\/", "/"), getEncoding());
	}

	@Override
	protected Object trataResposta(String response) throws JSONException, ErroConexaoException {
		JSONObject json = new JSONObject(response);

		// A missing "ticketPago" throws JSONException. When it is false, the server's "mensagem"
		// is used as the validation error text when present.
		if (!json.getBoolean(VALUE_TICKET_PAGO)) {
			if(!json.isNull(VALUE_MENSAGEM)) {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, json.getString(VALUE_MENSAGEM));
			} else {
				throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO);
			}
		}

		Ticket ticket = new Ticket();
		ticket.cadastrarPagamento(json);
		return ticket;
	}

	@Override
	protected void tratarErro(int statusCode, String response) throws Exception {
		// A non-JSON error body throws JSONException before any status is checked.
		JSONObject json = new JSONObject(response);

		String mensagem = (!json.isNull(VALUE_MENSAGEM) ? json.getString(VALUE_MENSAGEM) : "");
        // Only 401, 500, 403 and 404 are turned into exceptions; any other status returns without
        // throwing.
        if (statusCode == 401) {
            throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO, mensagem);
        } else if (statusCode == 500) {
            throw new ErroConexaoException(ErroConexaoException.ERRO_SERVIDOR, mensagem);
        } else if (statusCode == 403) {
            throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, mensagem);
        } else if (statusCode == 404) {
            throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO, mensagem);
        }
	}
	
	@Override
	public String getParametrosString() {
		// Removes brand, encrypted card, security code, document, holder and "validade" from the
		// logged copy of the body. Any parse failure yields an empty string.
		String parametrosResponse = super.getParametrosString();
		JSONObject jsonBody = null;
		try {
			jsonBody = new JSONObject(parametrosResponse);
			jsonBody.remove("bandeira");
			jsonBody.remove("cartaoCriptografado");
			jsonBody.remove("codigoDeSeguranca");
			jsonBody.remove("cpfCnpj");
			jsonBody.remove("portador");
			jsonBody.remove("validade");
		} catch(Exception e) {
			jsonBody = null;
		}
		
		return (jsonBody!=null ? jsonBody.toString() : "");
	}
	
	@Override
	public String getResponse() {
		// Removes cartaoCriptografado from the top level of the reply copy; an unparseable reply
		// yields an empty string.
		String responseEditado = super.getResponse();
		JSONObject jsonBody = null;
		try {
			jsonBody = new JSONObject(responseEditado);
			jsonBody.remove("cartaoCriptografado");
		} catch(Exception e) {
			jsonBody = null;
		}
		
		return (jsonBody!=null ? jsonBody.toString() : "");
	}

	@Override
	protected String getMethod() {
		return "POST";
	}
	
}
