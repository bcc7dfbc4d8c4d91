/*
 * Creates a shopping-account client with a form-encoded POST to /conta/clientes.json, filling in
 * the request hooks of ConexaoRalratroPlaza. Callers set the fields through the setters before the
 * request runs, because getParametros reads them when it builds the body. A successful reply must
 * hold a "cliente" object, which becomes a Cliente. Failure status codes become
 * ErroConexaoException codes. A 422 reply's per-field messages are turned into readable text,
 * using string resources held by the Context passed to the constructor.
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

public class ConexaoCadastroContaShopping extends ConexaoRalratroPlaza {

	/**
	 * Only VALUE_CLIENTE is a key read from the reply; the other constants are form field names
	 * sent in the request body.
	 */
	private final static String VALUE_CLIENTE = "cliente";
	private final static String VALUE_CPF = "cpf";
	private final static String VALUE_NOME = "nome";
	private final static String VALUE_TELEFONE = "telefone";
	private final static String VALUE_DDD = "ddd";
	private final static String VALUE_EMAIL = "email";
	private final static String VALUE_SEXO = "sexo";
	private final static String VALUE_DATA_NASCIMENTO = "data_nascimento";
	private final static String VALUE_SENHA = "senha";
	private final static String VALUE_TOKEN = "token";
	private final static String VALUE_FB_ID = "fb_id";
	private final static String VALUE_CEP = "cep";
	private final static String VALUE_NTK_CODIGO = "ntk_codigo";
	private final static String VALUE_NTK_TOKEN = "ntk_token";
	private final static String VALUE_NTK_CHAVE = "ntk_chave";
	private final static String VALUE_MOBILICIDADE_CODIGO = "mobilicidade_codigo";
	private final static String VALUE_MOBILICIDADE_TOKEN = "mobilicidade_token";
	private final static String VALUE_MOBILICIDADE_REFRESH_TOKEN = "mobilicidade_refresh_token";
	private final static String VALUE_NEPOS_CODIGO = "nepos_codigo";
	private final static String VALUE_NEPOS_TOKEN = "nepos_token";
	private final static String VALUE_NEPOS_CHAVE = "nepos_chave";

	/**
	 * Used only by tratarMensagemErro, to look up field labels among the app's string resources.
	 */
	private Context context;
	private String cpf;
	private String nome;
	private String email;
	private String sexo;
	private String dataNascimento;
	private String senha;
	private String idFacebook;
	/**
	 * Sent under the form key "token", not under its own name.
	 */
	private String idAparelho;
	private String ntkCodigo;
	private String ntkToken;
	private String ntkChave;
	private String mobilicidadeCodigo;
	private String mobilicidadeToken;
	private String mobilicidadeRefreshToken;
	private String neposCodigo;
	private String neposToken;
	private String neposChave;
	private String ddd;
	private String telefone;
	private String cep;

	/**
	 * The listener and id go to the base class; the context is kept for later resource lookups.
	 */
	public ConexaoCadastroContaShopping(Context context, ConexaoListener conexaoListener, String id) {
		super(conexaoListener, id);
		this.context = context;
	}

	@Override
	protected String getUrl() {
		return "/conta/clientes.json";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {
		// These six pairs are added even when the field was never set, so their keys are always in
		// the body; the optional fields below are added only when non-null.
		List<NameValuePair> parametros = new ArrayList<>();
		parametros.add(new BasicNameValuePair(VALUE_CPF, cpf));
		parametros.add(new BasicNameValuePair(VALUE_NOME, nome));
		parametros.add(new BasicNameValuePair(VALUE_EMAIL, email));
		parametros.add(new BasicNameValuePair(VALUE_SEXO, sexo));
		parametros.add(new BasicNameValuePair(VALUE_DATA_NASCIMENTO, dataNascimento));
		parametros.add(new BasicNameValuePair(VALUE_TOKEN, idAparelho));

		// A null optional field adds no pair at all, so the server never sees that key.
		if (senha != null)
			parametros.add(new BasicNameValuePair(VALUE_SENHA, senha));

		if (idFacebook != null)
			parametros.add(new BasicNameValuePair(VALUE_FB_ID, idFacebook));

		if (ntkCodigo != null) {
			parametros.add(new BasicNameValuePair(VALUE_NTK_CODIGO, ntkCodigo));
		}

		if (ntkToken != null) {
			parametros.add(new BasicNameValuePair(VALUE_NTK_TOKEN, ntkToken));
		}

		if (ntkChave != null) {
			parametros.add(new BasicNameValuePair(VALUE_NTK_CHAVE, ntkChave));
		}

		if (ddd != null) {
			parametros.add(new BasicNameValuePair(VALUE_DDD, ddd));
		}

		if (telefone != null) {
			parametros.add(new BasicNameValuePair(VALUE_TELEFONE, telefone));
		}

		if (cep != null) {
			parametros.add(new BasicNameValuePair(VALUE_CEP, cep));
		}

		if (mobilicidadeCodigo != null) {
			parametros.add(new BasicNameValuePair(VALUE_MOBILICIDADE_CODIGO, mobilicidadeCodigo));
		}

		if (mobilicidadeToken != null) {
			parametros.add(new BasicNameValuePair(VALUE_MOBILICIDADE_TOKEN, mobilicidadeToken));
		}

		if (mobilicidadeRefreshToken != null) {
			parametros.add(new BasicNameValuePair(VALUE_MOBILICIDADE_REFRESH_TOKEN, mobilicidadeRefreshToken));
		}

		if (neposCodigo != null) {
			parametros.add(new BasicNameValuePair(VALUE_NEPOS_CODIGO, neposCodigo));
		}

		if (neposToken != null) {
			parametros.add(new BasicNameValuePair(VALUE_NEPOS_TOKEN, neposToken));
		}

		if (neposChave != null) {
			parametros.add(new BasicNameValuePair(VALUE_NEPOS_CHAVE, neposChave));
		}

		// UTF-8 keeps accented names and other non-ASCII values intact in the encoded body.
		return new UrlEncodedFormEntity(parametros, "UTF-8");
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		// The reply is parsed twice, once for the check and once to read the object. Malformed
		// JSON throws JSONException, and a missing or null "cliente" becomes ERRO_JSON rather than
		// a null result.
		if (new JSONObject(resposta).isNull(VALUE_CLIENTE)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		} else {
			JSONObject clienteJSON = new JSONObject(resposta).getJSONObject(VALUE_CLIENTE);
			Cliente cliente = new Cliente(clienteJSON);
			return cliente;
		}
	}

	@Override
	protected void tratarErro(int convertedStatusCode, String stringResponse) throws Exception {
		// Codes 401, 409, 422 and 423 get account-specific errors, and only 422 carries a detail
		// text. Any other code goes to the base class handling.
		if (convertedStatusCode == 401)
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		else if (convertedStatusCode == 409)
			throw new ErroConexaoException(ErroConexaoException.NAO_FOI_POSSIVEL_CRIAR);
		else if (convertedStatusCode == 422)
			throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, tratarMensagemErro(stringResponse));
		else if (convertedStatusCode == 423)
			throw new ErroConexaoException(ErroConexaoException.CLIENTE_JA_CADASTRADO);
		else super.tratarErro(convertedStatusCode, stringResponse);
	}

	/**
	 * Expects an object that maps each field name to an array of messages, and returns one "Label:
	 * message" line per message, joined by newlines. For example, {"cpf":["inválido"]} becomes the
	 * label from resource "validacao_cpf" plus ": inválido". Line order follows the JSONObject key
	 * iteration.
	 */
	private String tratarMensagemErro(String stringResponse) {

		// A null body gives an empty text instead of a parse error.
		if (stringResponse == null)
			return "";

		String retorno = "";
		try {
			JSONObject jsonErro = new JSONObject(stringResponse);

			Iterator<String> iterator = jsonErro.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();

				// Keys with a JSON null value add nothing; a non-array value throws JSONException
				// and ends the loop.
				if (!jsonErro.isNull(key)) {

					JSONArray arrayErro = jsonErro.getJSONArray(key);

					for (int j = 0; j < arrayErro.length(); j++) {
						// The newline goes only before the second and later messages, so the text
						// never starts with a blank line.
						if (!retorno.equalsIgnoreCase(""))
							retorno += "\n";
						// getIdentifier returns 0 when no resource exists, and the resId > 0 test
						// relies on that. Without a resource, "data_nascimento" falls back to
						// UtilString.capitalizar("data nascimento").
						int resId = context.getResources().getIdentifier("validacao_" + key, "string", context.getPackageName());
						String nomeDoCampo = resId > 0 ? context.getString(resId) : UtilString.capitalizar(key.replace("_", " "));
						retorno += nomeDoCampo + ": " + arrayErro.getString(j);
					}

				}
			}

		} catch (JSONException e) {
			// After a parse failure, whatever lines were built before it are still returned,
			// possibly an empty string.
			e.printStackTrace();
		}

		return retorno;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSexo(String sexo) {
		this.sexo = sexo;
	}

	public void setDataNascimento(String dataNascimento) {
		this.dataNascimento = dataNascimento;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public void setIdFacebook(String idFacebook) {
		this.idFacebook = idFacebook;
	}

	public void setNTKCodigo(String ntkCodigo) {
		this.ntkCodigo = ntkCodigo;
	}

	public void setNTKToken(String ntkToken) {
		this.ntkToken = ntkToken;
	}

	public void setNTKChave(String ntkChave) {
		this.ntkChave = ntkChave;
	}

	/**
	 * Stores the value sent as "token" in the request body.
	 */
	public void setIdAparelho(String idAparelho) { this.idAparelho = idAparelho; }

	public void setTelefone(String telefone) { this.telefone = telefone; }

	public void setDDD(String ddd) { this.ddd = ddd; }

	public void setCep(String cep) { this.cep = cep; }

	public void setMobilicidadeRefreshToken(String mobilicidadeRefreshToken) {
		this.mobilicidadeRefreshToken = mobilicidadeRefreshToken;
	}

	public void setMobilicidadeCodigo(String mobilicidadeCodigo) {
		this.mobilicidadeCodigo = mobilicidadeCodigo;
	}

	public void setMobilicidadeToken(String mobilicidadeToken) {
		this.mobilicidadeToken = mobilicidadeToken;
	}

	public void setNEPOSCodigo(String neposCodigo) { this.neposCodigo = neposCodigo; }

	public void setNEPOSToken(String neposToken) {
		this.neposToken = neposToken;
	}

	public void setNEPOSChave(String neposChave) {
		this.neposChave = neposChave;
	}
}
