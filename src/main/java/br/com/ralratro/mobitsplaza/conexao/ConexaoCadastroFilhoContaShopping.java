/*
 * Registers a child under an account with a form-encoded POST to /conta/filhos.json. The id, name,
 * sex and birth date come from setters and are read when getParametros builds the body. A
 * successful reply must contain a "filho" object, which becomes a Filho. Status 401, 404 and 422
 * map to specific ErroConexaoException codes, and 422 validation arrays become labelled text
 * lines.
 */
package br.com.ralratro.mobitsplaza.conexao;

import br.com.ralratro.mobitsplaza.model.Filho;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConexaoCadastroFilhoContaShopping extends ConexaoRalratroPlaza {

	private final static String VALUE_FILHO = "filho";
	private final static String VALUE_NOME = "nome";
	private final static String VALUE_SEXO = "sexo";
	private final static String VALUE_DATA_NASCIMENTO = "data_nascimento";
	private final static String VALUE_ID = "id";

	/**
	 * id is kept as a String because form pairs take strings; setId converts the int it receives.
	 */
	private String sexo, dataNascimento, nome, id;

	public ConexaoCadastroFilhoContaShopping(ConexaoListener conexaoListener, String id) {
		super(conexaoListener, id);
	}

	@Override
	protected boolean habilitarCache() {
		return false;
	}

	@Override
	protected String getUrl() {
		return "/conta/filhos.json";
	}

	@Override
	protected String getMethod() {
		return "POST";
	}

	@Override
	protected HttpEntity getParametros() throws JSONException,
			UnsupportedEncodingException, IOException {

		List<NameValuePair> parametros = new ArrayList<>();
		// All four pairs are always sent, even for fields whose setter was never called.
		parametros.add(new BasicNameValuePair(VALUE_ID, id));
		parametros.add(new BasicNameValuePair(VALUE_NOME, nome));
		parametros.add(new BasicNameValuePair(VALUE_SEXO, sexo));
		parametros.add(new BasicNameValuePair(VALUE_DATA_NASCIMENTO, dataNascimento));

		return new UrlEncodedFormEntity(parametros, "UTF-8");
	}

	@Override
	protected Object trataResposta(String resposta) throws JSONException,
			ErroConexaoException {
		// Malformed JSON throws JSONException, and a missing or null "filho" object becomes
		// ERRO_JSON.
		if (new JSONObject(resposta).isNull(VALUE_FILHO)) {
			throw new ErroConexaoException(ErroConexaoException.ERRO_JSON);
		} else {
			JSONObject clienteJSON = new JSONObject(resposta).getJSONObject(VALUE_FILHO);
			Filho filho = new Filho(clienteJSON);
			return filho;
		}
	}

	@Override
	protected void tratarErro(int convertedStatusCode, String stringResponse) throws Exception {
		// Only 401, 404 and 422 are handled here; 422 carries the built message, and other codes
		// go to the base class.
		if (convertedStatusCode == 401)
			throw new ErroConexaoException(ErroConexaoException.NAO_AUTORIZADO);
		else if (convertedStatusCode == 404)
			throw new ErroConexaoException(ErroConexaoException.NAO_ENCONTRADO);
		else if (convertedStatusCode == 422)
			throw new ErroConexaoException(ErroConexaoException.ERRO_VALIDACAO, tratarMensagemErro(stringResponse));
		else super.tratarErro(convertedStatusCode, stringResponse);
	}

	/**
	 * Reads only the keys "nome", "data_nascimento" and "sexo", in that fixed order, with
	 * hard-coded labels; any other key in the error body is ignored. For example,
	 * {"sexo":["a","b"],"nome":["c"]} gives "Nome: c\nSexo: a\nSexo: b".
	 */
	private String tratarMensagemErro(String stringResponse) {

		if (stringResponse == null)
			return "";

		String retorno = "";
		try {
			JSONObject jsonErro = new JSONObject(stringResponse);

			if (!jsonErro.isNull("nome")) {

				JSONArray array = jsonErro.getJSONArray("nome");

				for (int j = 0; j < array.length(); j++) {
					if (!retorno.equalsIgnoreCase(""))
						retorno += "\n";
					retorno += "Nome: " + array.getString(j);
				}
			}

			if (!jsonErro.isNull("data_nascimento")) {

				JSONArray array = jsonErro.getJSONArray("data_nascimento");

				for (int j = 0; j < array.length(); j++) {
					if (!retorno.equalsIgnoreCase(""))
						retorno += "\n";
					retorno += "Nascimento: " + array.getString(j);
				}
			}

			if (!jsonErro.isNull("sexo")) {

				JSONArray array = jsonErro.getJSONArray("sexo");

				for (int j = 0; j < array.length(); j++) {
					if (!retorno.equalsIgnoreCase(""))
						retorno += "\n";
					retorno += "Sexo: " + array.getString(j);
				}
			}

		} catch (JSONException e) {
			// A parse failure returns the lines already built, or an empty string.
			e.printStackTrace();
		}
		return retorno;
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

	/**
	 * Stores the decimal text of the int, so 42 is sent as "42".
	 */
	public void setId(int id) {
		this.id = Integer.toString(id);
	}

}
