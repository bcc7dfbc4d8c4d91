/*
 * Wraps a customer record held as a single JSONObject, gives typed read accessors over its fields,
 * and saves the record to Android SharedPreferences. The JSON comes from one of three places: an
 * object the caller passes in, the private preferences file named by CLIENTE where salvar stored
 * it as a string under CLIENTE_OBJ, or a new empty object from the no-argument constructor. The
 * getters read jObjCliente directly and turn a JSONException, or a ParseException from date
 * formatting, into a default value instead of throwing. Per-service data sits in nested
 * identidade_* objects that hold codigo, token, chave and refresh_token fields.
 */
package br.com.ralratro.mobitsplaza.model;

import android.content.Context;
import android.content.SharedPreferences;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cliente {

	/**
	 * Name of the private SharedPreferences file that both the Context constructor and salvar
	 * open.
	 */
	public static final String CLIENTE = "cliente";
	/**
	 * Key inside that preferences file whose value is the whole customer JSON in string form.
	 */
	public static final String CLIENTE_OBJ = "cliente_objeto";
	/**
	 * JSON keys read from jObjCliente. The codigo, chave, token and refresh_token keys are read
	 * inside the nested identidade_* objects, not at the top level.
	 */
	public static final String VALUE_CODIGO = "codigo";
	public static final String VALUE_CODIGO_MODALIDADE = "codigo_modalidade";
	public static final String VALUE_CHAVE = "chave";
	public static final String VALUE_TOKEN = "token";
	public static final String VALUE_REFRESH_TOKEN = "refresh_token";
	public static final String VALUE_NOME = "nome";
	public static final String VALUE_DATA = "data";
	public static final String VALUE_DESCRICAO = "descricao";
	public static final String VALUE_DATA_EXPIRACAO = "expira_em";
	public static final String VALUE_TOTAL = "total";
	public static final String VALUE_ID = "id";
	public static final String VALUE_UUID = "uuid";
	public static final String VALUE_TROCAR_SENHA = "troca_senha";
	public static final String VALUE_EXTRATO_FIDELIDADE = "extrato_fidelidade";
	public static final String VALUE_CIDADE = "cidade";
	public static final String VALUE_ESTADO = "estado";
	public static final String VALUE_BAIRRO = "bairro";
	public static final String VALUE_LOGRADOURO = "logradouro";
	public static final String VALUE_COMPLEMENTO = "complemento";
	public static final String VALUE_NUMERO = "numero";
	public static final String VALUE_CEP = "cep";
	public static final String VALUE_TIPO_LOGRADOURO = "tipo_logradouro";
	public static final String VALUE_DATA_NASCIMENTO = "data_nascimento";
	public static final String VALUE_SEXO = "sexo";
	/**
	 * Single-letter sex codes stored in the JSON, and the labels that getSexo returns for them.
	 */
	public static final String M = "M";
	public static final String F = "F";
	public static final String MASCULINO = "Masculino";
	public static final String FEMININO = "Feminino";
	public static final String VALUE_MODALIDADE = "modalidade";
	public static final String VALUE_DATA_ATUALIZACAO_SALDO = "data_atualizacao_saldo";
	public static final String VALUE_REGULAMENTO_ACEITO = "regulamento_aceito";
	public static final String VALUE_RG = "rg";
	public static final String VALUE_CPF = "cpf";

	/**
	 * Each of these keys maps to a nested JSON object, not a scalar. The getters below read
	 * codigo, token, chave or refresh_token from inside it.
	 */
	public static final String VALUE_IDENTIDADE_FACEBOOK = "identidade_facebook";
	public static final String VALUE_IDENTIDADE_CRMALL = "identidade_crmall";
	public static final String VALUE_IDENTIDADE_CLUBE = "identidade_clube";
	public static final String VALUE_IDENTIDADE_MOBILICIDADE = "identidade_mobilicidade";
	public static final String VALUE_IDENTIDADE_NEPOS = "identidade_nepos";
	public static final String VALUE_IDENTIDADE_NTK = "identidade_ntk";
	public static final String VALUE_IDENTIDADE_ANTECIPADO = "identidade_antecipado";

	/**
	 * Top-level keys for the loyalty balances and points totals, plus contact fields.
	 */
	public static final String VALUE_SALDO_ATUAL = "saldo_atual";
	public static final String VALUE_SALDO_EXPIRAR = "saldo_expirar";
	public static final String VALUE_DATA_EXPIRAR = "data_expirar";
	public static final String VALUE_PONTOS_ACUMULADOS = "pontos_acumulados";
	public static final String VALUE_PONTOS_EXPIRADOS = "pontos_expirados";
	public static final String VALUE_PONTOS_UTILIZADOS = "pontos_utilizados";
	public static final String VALUE_EMAIL = "email";
	public static final String VALUE_TELEFONE = "telefone";
	public static final String VALUE_DDD = "ddd";
	public static final String VALUE_VALIDADE = "validade";
	public static final String VALUE_INTERESSES = "interesses";

	/**
	 * Points key read from each item of the extrato_fidelidade array, not from the top level.
	 */
	public static final String VALUE_PONTOS = "pontos";
	
	
	/**
	 * Set only by the Context constructor and by salvar. The getters never use it.
	 */
	private SharedPreferences sPref;
	/**
	 * Backing store for every accessor. It holds whatever object the chosen constructor supplied.
	 */
	private JSONObject jObjCliente;

	public Cliente() {
		jObjCliente = new JSONObject();
	}

	public Cliente(Context ctx) {
		// Loads the record saved by salvar. With no saved value the default is an empty string,
		// new JSONObject("") throws, and the catch falls back to an empty object, so the instance
		// is never left without JSON.
		sPref = ctx.getSharedPreferences(CLIENTE, Context.MODE_PRIVATE);
		if (null == jObjCliente || jObjCliente.length() == 0) {

			try {
				jObjCliente = new JSONObject(sPref.getString(CLIENTE_OBJ, ""));
			} catch (JSONException e) {
				jObjCliente = new JSONObject();
			}
		}

	}

	public Cliente(JSONObject json) {
		jObjCliente = json;
	}

	/**
	 * Re-opens the preferences file from the given Context, so this also works on instances built
	 * without one. It overwrites the stored string with the current JSON.
	 */
	public void salvar(Context ctx) {
		sPref = ctx.getSharedPreferences(CLIENTE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sPref.edit();
		editor.putString(CLIENTE_OBJ, jObjCliente.toString());
		// commit writes synchronously, so the saved value is on disk before salvar returns.
		editor.commit();
	}
	/**
	 * Builds ItemExtratoFidelidade objects from the extrato_fidelidade array. A missing key, a
	 * JSON null, or a value that is not an array gives null rather than an empty list.
	 */
	public ArrayList<ItemExtratoFidelidade> getExtrato() {
		ArrayList<ItemExtratoFidelidade> lstItens = null;
		try{
			if(!this.jObjCliente.isNull(VALUE_EXTRATO_FIDELIDADE)){
				JSONArray jsonArray = this.jObjCliente.getJSONArray(VALUE_EXTRATO_FIDELIDADE);
				lstItens = new ArrayList<ItemExtratoFidelidade>();
				// The inner catch ends the loop at the first bad element or unparseable date and
				// keeps the items already added. If element 2 of 5 fails, the list holds only
				// elements 0 and 1.
				try {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						ItemExtratoFidelidade extrato = new ItemExtratoFidelidade();
						// Each field is optional per item. An absent field leaves the item's
						// default, and the dates pass through UtilData.formatarDataParaDDMMYYYY.
						if(!json.isNull(VALUE_DATA)){
							extrato.setData(UtilData.formatarDataParaDDMMYYYY(json.getString(VALUE_DATA)));
						}
						if(!json.isNull(VALUE_DESCRICAO)){
							extrato.setDescricao(json.getString(VALUE_DESCRICAO));
						}
						if(!json.isNull(VALUE_DATA_EXPIRACAO)){
							extrato.setDataExpiracao(UtilData.formatarDataParaDDMMYYYY(json.getString(VALUE_DATA_EXPIRACAO)));
						}
						if(!json.isNull(VALUE_PONTOS)){
							extrato.setPontos(json.getDouble(VALUE_PONTOS));
						}
						if(!json.isNull(VALUE_TOTAL)){
							extrato.setTotal(json.getDouble(VALUE_TOTAL));
						}
						
						
						lstItens.add(extrato);
					}
				} catch (JSONException e) {
				
				}catch(ParseException e){}
			}
			
		} catch(JSONException e) {
			return lstItens;
		}
		
		return lstItens;
	}
	/**
	 * Returns null, not zero, when saldo_atual is missing, JSON null, or not a number. Callers can
	 * therefore tell "no balance" from a balance of 0.
	 */
	public Double getSaldoAtual() {
		Double saldo = null;
		try {
			if(!this.jObjCliente.isNull(VALUE_SALDO_ATUAL)) {
				saldo = this.jObjCliente.getDouble(VALUE_SALDO_ATUAL);
			}
		} catch (JSONException e) {
			return saldo;
		}
		return saldo;
	}

	/**
	 * Same contract as getSaldoAtual, but for saldo_expirar.
	 */
	public Double getSaldoExpirar() {
		Double saldo = null;
		try {
			if(!this.jObjCliente.isNull(VALUE_SALDO_EXPIRAR)) {
				saldo = this.jObjCliente.getDouble(VALUE_SALDO_EXPIRAR);
			}
		} catch (JSONException e) {
			return saldo;
		}
		return saldo;
	}

	/**
	 * Empty string when the key is missing, null or blank, or when UtilData cannot parse the date.
	 * Otherwise it returns the date reformatted for display.
	 */
	public String getDataExpirar() {
		String data = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_DATA_EXPIRAR) && !this.jObjCliente.getString(VALUE_DATA_EXPIRAR).equalsIgnoreCase("")) {
				data = UtilData.formatarDataParaDDMMYYYY(this.jObjCliente.getString(VALUE_DATA_EXPIRAR));
			}
		} catch (JSONException e) {
			return data;
		} catch(ParseException e){
			return data;
		}
		return data;
	}

	/**
	 * Unlike the saldo getters, the three points getters default to 0.0, so they never return
	 * null.
	 */
	public Double getPontosAcumulados() {
		Double saldo = 0.00;
		try {
			if(!this.jObjCliente.isNull(VALUE_PONTOS_ACUMULADOS)) {
				saldo = this.jObjCliente.getDouble(VALUE_PONTOS_ACUMULADOS);
			}
		} catch (JSONException e) {
			return saldo;
		}
		return saldo;
	}

	public Double getPontosExpirados() {
		Double saldo = 0.00;
		try {
			if(!this.jObjCliente.isNull(VALUE_PONTOS_EXPIRADOS)) {
				saldo = this.jObjCliente.getDouble(VALUE_PONTOS_EXPIRADOS);
			}
		} catch (JSONException e) {
			return saldo;
		}
		return saldo;
	}

	public Double getPontosUtilizados() {
		Double saldo = 0.00;
		try {
			if(!this.jObjCliente.isNull(VALUE_PONTOS_UTILIZADOS)) {
				saldo = this.jObjCliente.getDouble(VALUE_PONTOS_UTILIZADOS);
			}
		} catch (JSONException e) {
			return saldo;
		}
		return saldo;
	}

	/**
	 * The equalsIgnoreCase("") test is simply an emptiness check. A blank or missing email both
	 * give "". The string getters that follow use the same pattern.
	 */
	public String getEmail() {
		String email = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_EMAIL) && !this.jObjCliente.getString(VALUE_EMAIL).equalsIgnoreCase("")) {
				email = this.jObjCliente.getString(VALUE_EMAIL);
			}
		} catch (JSONException e) {
			return email;
		}
		return email;
	}


	public String getTelefone() {
		String telefone = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_TELEFONE) && !this.jObjCliente.getString(VALUE_TELEFONE).equalsIgnoreCase("")) {
				telefone = this.jObjCliente.getString(VALUE_TELEFONE);
			}
		} catch (JSONException e) {
			return telefone;
		}
		return telefone;
	}

	public String getDDD() {
		String ddd = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_DDD) && !this.jObjCliente.getString(VALUE_DDD).equalsIgnoreCase("")) {
				ddd = this.jObjCliente.getString(VALUE_DDD);
			}
		} catch (JSONException e) {
			return ddd;
		}
		return ddd;
	}
	/**
	 * Validity date reformatted by UtilData. It returns "" when the date is absent, blank or
	 * unparseable.
	 */
	public String getValidade() {
		String validade = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_VALIDADE) && !this.jObjCliente.getString(VALUE_VALIDADE).equalsIgnoreCase("")) {
				validade = UtilData.formatarDataParaDDMMYYYY(this.jObjCliente.getString(VALUE_VALIDADE));
			}
		} catch (JSONException e) {
			return validade;
		} catch(ParseException e){
			return validade;
		}
		return validade;
	}

	/**
	 * Unlike the address getters, these three skip the blank check. The result is the same, since
	 * a stored empty string is returned as "".
	 */
	public String getNome() {
		String nome = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_NOME)) {
				nome = this.jObjCliente.getString(VALUE_NOME);
			}
		} catch (JSONException e) {
			return nome;
		}
		return nome;
	}
	public String getCPF() {
		String cpf = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_CPF)) {
				cpf = this.jObjCliente.getString(VALUE_CPF);
			}
		} catch (JSONException e) {
			return cpf;
		}
		return cpf;
	}
	public String getRG() {
		String rg = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_RG)) {
				rg = this.jObjCliente.getString(VALUE_RG);
			}
		} catch (JSONException e) {
			return rg;
		}
		return rg;
	}

	/**
	 * No isNull guard runs first. A missing key or a non-integer value makes getInt throw, which
	 * yields 0. getIdUsuario reads the same id key with extra checks.
	 */
	public int getIdCliente() {
		int idCliente = 0;
		try {
			idCliente = this.jObjCliente.getInt(VALUE_ID);
		} catch (JSONException e) {
			return idCliente;
		}
		return idCliente;
	}

	/**
	 * No isNull guard runs first. A missing key makes getString throw, and the method returns the
	 * empty string.
	 */
	public String getUUId() {
		String uuid = "";
		try {
			uuid = this.jObjCliente.getString(VALUE_UUID);
		} catch (JSONException e) {
			return uuid;
		}
		return uuid;
	}
	public String getCidade() {
		String cidade = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_CIDADE) && !this.jObjCliente.getString(VALUE_CIDADE).equalsIgnoreCase("")) {
				cidade = this.jObjCliente.getString(VALUE_CIDADE);
			}
		} catch (JSONException e) {
			return cidade;
		}
		return cidade;
	}
	public String getEstado() {
		String estado = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_ESTADO) && !this.jObjCliente.getString(VALUE_ESTADO).equalsIgnoreCase("")) {
				estado = this.jObjCliente.getString(VALUE_ESTADO);
			}
		} catch (JSONException e) {
			return estado;
		}
		return estado;
	}
	public String getLogradouro() {
		String logra = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_LOGRADOURO) && !this.jObjCliente.getString(VALUE_LOGRADOURO).equalsIgnoreCase("")) {
				logra = this.jObjCliente.getString(VALUE_LOGRADOURO);
			}
		} catch (JSONException e) {
			return logra;
		}
		return logra;
	}
	public String getCEP() {
		String cep = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_CEP) && !this.jObjCliente.getString(VALUE_CEP).equalsIgnoreCase("")) {
				cep = this.jObjCliente.getString(VALUE_CEP);
			}
		} catch (JSONException e) {
			return cep;
		}
		return cep;
	}
	public String getTipoLogradouro() {
		String tipoLogradouro = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_TIPO_LOGRADOURO) && !this.jObjCliente.getString(VALUE_TIPO_LOGRADOURO).equalsIgnoreCase("")) {
				tipoLogradouro = this.jObjCliente.getString(VALUE_TIPO_LOGRADOURO);
			}
		} catch (JSONException e) {
			return tipoLogradouro;
		}
		return tipoLogradouro;
	}
	/**
	 * Birth date is reformatted through UtilData. It returns "" on absence, blank or a
	 * ParseException.
	 */
	public String getDataNascimento() {
		String dtNasc = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_DATA_NASCIMENTO) && !this.jObjCliente.getString(VALUE_DATA_NASCIMENTO).equalsIgnoreCase("")) {
				dtNasc = UtilData.formatarDataParaDDMMYYYY(this.jObjCliente.getString(VALUE_DATA_NASCIMENTO));
			}
		} catch (JSONException e) {

			return dtNasc;
		} catch (ParseException e) {
			return dtNasc;
		}
		return dtNasc;
	}

	public String getNumero() {
		String numero = "";
		try {			
			if(!this.jObjCliente.isNull(VALUE_NUMERO) && !this.jObjCliente.getString(VALUE_NUMERO).equalsIgnoreCase("")) {
				numero = this.jObjCliente.getString(VALUE_NUMERO);
			}
		} catch (JSONException e) {

			return numero;
		}
		return numero;
	}
	/**
	 * Maps the stored code F or M, in either case, to Feminino or Masculino. Any other non-empty
	 * code falls through and returns "", as does a missing value.
	 */
	public String getSexo() {
		String sexo = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_SEXO) && !this.jObjCliente.getString(VALUE_SEXO).equalsIgnoreCase("")) {
				String sigla = this.jObjCliente.getString(VALUE_SEXO);
				if(sigla.equalsIgnoreCase(F)) {
					sexo = FEMININO;
				} else if(sigla.equalsIgnoreCase(M)) {
					sexo = MASCULINO;
				}
			}
		} catch (JSONException e) {

			return sexo;
		}
		return sexo;
	}

	public String getBairro() {
		String bairro = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_BAIRRO) && !this.jObjCliente.getString(VALUE_BAIRRO).equalsIgnoreCase("")) {
				bairro = this.jObjCliente.getString(VALUE_BAIRRO);
			}
		} catch (JSONException e) {

			return bairro;
		}
		return bairro;
	}	


	public String getComplemento() {
		String complemento = "";
		try {
			if(!this.jObjCliente.isNull(VALUE_COMPLEMENTO) && !this.jObjCliente.getString(VALUE_COMPLEMENTO).equalsIgnoreCase("")) {
				complemento = this.jObjCliente.getString(VALUE_COMPLEMENTO);
			}
		} catch (JSONException e) {

			return complemento;
		}
		return complemento;
	}

	/**
	 * Missing or non-boolean troca_senha counts as false, so a password change is requested only
	 * when the JSON says true.
	 */
	public boolean isTrocarSenha() {
		boolean isTrocarSenha = false;
		try{
			isTrocarSenha = this.jObjCliente.getBoolean(VALUE_TROCAR_SENHA);
		} catch(JSONException ex){
			return isTrocarSenha;
		}
		return isTrocarSenha;
	}

	public String getModalidade() {
		String modalidade = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_MODALIDADE) && !this.jObjCliente.getString(VALUE_MODALIDADE).equalsIgnoreCase("")) {
				modalidade = this.jObjCliente.getString(VALUE_MODALIDADE);		
			}
		}catch(JSONException ex){
			return modalidade;
		}
		return modalidade;
	}

	/**
	 * Unlike the date getters above, this one defaults to null, not "". It uses the date-and-time
	 * formatter, so the result includes hours and minutes.
	 */
	public String getDataAtualizacaoSaldo() {
		String dataAtualizacaoSaldo = null;
		try{
			if(!this.jObjCliente.isNull(VALUE_DATA_ATUALIZACAO_SALDO) && !this.jObjCliente.getString(VALUE_DATA_ATUALIZACAO_SALDO).equalsIgnoreCase("")) {
				String date = this.jObjCliente.getString(VALUE_DATA_ATUALIZACAO_SALDO);
				dataAtualizacaoSaldo = UtilData.formatarDataHoraParaDDMMYYYYHHMM(date);		
			}
		}catch(JSONException e){
			return dataAtualizacaoSaldo;
		}catch(ParseException e){
			return dataAtualizacaoSaldo;
		}
		return dataAtualizacaoSaldo;
	}

	/**
	 * Missing or non-boolean regulamento_aceito counts as not accepted.
	 */
	public boolean isRegulamentoAceito() {
		boolean isRegulamentoAceito = false;
		try{
			isRegulamentoAceito = this.jObjCliente.getBoolean(VALUE_REGULAMENTO_ACEITO);
		} catch(JSONException ex){
			return isRegulamentoAceito;
		}
		return isRegulamentoAceito;
	}

	/**
	 * Reads codigo inside the identidade_facebook object. If that key holds something other than
	 * an object, getJSONObject throws and the result is "".
	 */
	public String getIdFacebook() {
		String idFacebook = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_FACEBOOK) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_FACEBOOK).isNull(VALUE_CODIGO) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_FACEBOOK).getString(VALUE_CODIGO).equalsIgnoreCase("")) {
				idFacebook = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_FACEBOOK).getString(VALUE_CODIGO);		
			}
		}catch(JSONException ex){
			return idFacebook;
		}
		return idFacebook;
	}

	/**
	 * No blank check here, so a stored empty string is returned as-is.
	 */
	public String getCodigoModalidade() {
		String codigoModalidade = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_CODIGO_MODALIDADE)) {
				codigoModalidade = this.jObjCliente.getString(VALUE_CODIGO_MODALIDADE);		
			}
		}catch(JSONException ex){
			return codigoModalidade;
		}
		return codigoModalidade;
	}

	/**
	 * Same id key as getIdCliente. It also returns 0 when the value is an empty string, because
	 * the guard skips getInt in that case.
	 */
	public int getIdUsuario() {
		int idUsuario = 0;
		try{
			if(!this.jObjCliente.isNull(VALUE_ID) && !this.jObjCliente.getString(VALUE_ID).equalsIgnoreCase("")) {
				idUsuario = this.jObjCliente.getInt(VALUE_ID);		
			}
		}catch(JSONException ex){
			return idUsuario;
		}
		return idUsuario;
	}

	/**
	 * The NTK, Mobilicidade, NEPOS and Antecipado getters share one chain. The outer key must be
	 * non-null, the inner field non-null and non-empty, and only then is the inner value returned.
	 * Any failure gives "".
	 */
	public String getTokenNTK() {
		String token = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_NTK) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).isNull(VALUE_TOKEN) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).getString(VALUE_TOKEN).equalsIgnoreCase("")) {
				token = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).getString(VALUE_TOKEN);		
			}
		}catch(JSONException ex){
			return token;
		}
		return token;
	}
	public String getCodigoNTK() {
		String codigoNTK = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_NTK) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).isNull(VALUE_CODIGO) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).getString(VALUE_CODIGO).equalsIgnoreCase("")) {
				codigoNTK = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).getString(VALUE_CODIGO);		
			}
		}catch(JSONException ex){
			return codigoNTK;
		}
		return codigoNTK;
	}
	public String getChaveNTK() {
		String chaveNTK = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_NTK) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).isNull(VALUE_CHAVE) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).getString(VALUE_CHAVE).equalsIgnoreCase("")) {
				chaveNTK = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NTK).getString(VALUE_CHAVE);		
			}
		}catch(JSONException ex){
			return chaveNTK;
		}
		return chaveNTK;
	}
	/**
	 * True whenever identidade_clube is present and not JSON null, whatever it contains, even an
	 * empty object.
	 */
	public boolean isClube() {
		return !this.jObjCliente.isNull(VALUE_IDENTIDADE_CLUBE);
	}

	/**
	 * Returns the stored interesses array itself, or null when the key is missing, JSON null, or
	 * not an array. Only this getter prints the stack trace of a JSONException.
	 */
	public JSONArray getInteresses() {
		try {
			if(!this.jObjCliente.isNull(VALUE_INTERESSES)) {
				JSONArray array = this.jObjCliente.getJSONArray(VALUE_INTERESSES);
				return array;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	/**
	 * Mobilicidade identity fields: codigo, token and refresh_token come from the same nested
	 * object, each with its own emptiness check.
	 */
	public String getCodigoMobilicidade() {
		String codigoMobilicidade = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_MOBILICIDADE) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).isNull(VALUE_CODIGO) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).getString(VALUE_CODIGO).equalsIgnoreCase("")) {
				codigoMobilicidade = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).getString(VALUE_CODIGO);		
			}
		}catch(JSONException ex){
			return codigoMobilicidade;
		}
		return codigoMobilicidade;
	}

	public String getTokenMobilicidade() {
		String tokenMobilicidade = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_MOBILICIDADE) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).isNull(VALUE_TOKEN) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).getString(VALUE_TOKEN).equalsIgnoreCase("")) {
				tokenMobilicidade = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).getString(VALUE_TOKEN);		
			}
		}catch(JSONException ex){
			return tokenMobilicidade;
		}
		return tokenMobilicidade;
	}
	
	public String getRefreshTokenMobilicidade() {
		String refreshTokenMobilicidade = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_MOBILICIDADE) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).isNull(VALUE_REFRESH_TOKEN) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).getString(VALUE_REFRESH_TOKEN).equalsIgnoreCase("")) {
				refreshTokenMobilicidade = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_MOBILICIDADE).getString(VALUE_REFRESH_TOKEN);
			}
		}catch(JSONException ex){
			return refreshTokenMobilicidade;
		}
		return refreshTokenMobilicidade;
	}

	/**
	 * NEPOS identity fields mirror the NTK ones: token, codigo and chave from identidade_nepos.
	 */
	public String getTokenNEPOS() {
		String tokenNEPOS = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_NEPOS) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).isNull(VALUE_TOKEN) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).getString(VALUE_TOKEN).equalsIgnoreCase("")) {
				tokenNEPOS = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).getString(VALUE_TOKEN);		
			}
		}catch(JSONException ex){
			return tokenNEPOS;
		}
		return tokenNEPOS;
	}

	public String getCodigoNEPOS() {
		String codigoNEPOS = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_NEPOS) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).isNull(VALUE_CODIGO) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).getString(VALUE_CODIGO).equalsIgnoreCase("")) {
				codigoNEPOS = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).getString(VALUE_CODIGO);		
			}
		}catch(JSONException ex){
			return codigoNEPOS;
		}
		return codigoNEPOS;
	}

	public String getChaveNEPOS() {
		String chaveNEPOS = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_NEPOS) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).isNull(VALUE_CHAVE) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).getString(VALUE_CHAVE).equalsIgnoreCase("")) {
				chaveNEPOS = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_NEPOS).getString(VALUE_CHAVE);		
			}
		}catch(JSONException ex){
			return chaveNEPOS;
		}		
		return chaveNEPOS;
	}

	/**
	 * Only the token is read from identidade_antecipado. A missing object, a JSON null, or a blank
	 * token returns "".
	 */
	public String getTokenAntecipado() {
		String tokenAntecipado = "";
		try{
			if(!this.jObjCliente.isNull(VALUE_IDENTIDADE_ANTECIPADO) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_ANTECIPADO).isNull(VALUE_TOKEN) && !this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_ANTECIPADO).getString(VALUE_TOKEN).equalsIgnoreCase("")) {
				tokenAntecipado = this.jObjCliente.getJSONObject(VALUE_IDENTIDADE_ANTECIPADO).getString(VALUE_TOKEN);		
			}
		}catch(JSONException ex){
			return tokenAntecipado;
		}
		return tokenAntecipado;
	}
}
