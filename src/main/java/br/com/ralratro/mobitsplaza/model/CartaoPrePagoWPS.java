/*
 * Holds prepaid card data taken from two JSON shapes. The JSON constructor fills the card fields:
 * number, holder, validity, balance, message and error code. cadastrarPagamento later overwrites
 * the number, message and error code of the same object and adds the acceptance, receipt, RPS and
 * RPS series fields from a payment response. Every field also travels through an Android Parcel,
 * where writeToParcel and readFromParcel must keep the same field order and types.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class CartaoPrePagoWPS implements Parcelable {

	private String numeroCartao;
	private String nomeTitular;
	private boolean cartaoValido;
	private float saldoCartao;
	private String mensagem;
	private boolean pagamentoAceito;
	private String comprovante;
	private String rps;
	private String serieRps;
	private int errorCode;
	
	/**
	 * JSON keys for both shapes; the card number is read from "cartao" in the constructor but from
	 * "numeroCartao" in cadastrarPagamento.
	 */
	private static final String VALUE_CARTAO					= "cartao";
	private static final String VALUE_TITULAR 					= "titular";
	private static final String VALUE_CARTAO_VALIDO 			= "cartaoValido";
	private static final String VALUE_SALDO 					= "saldo";
	private static final String VALUE_MENSAGEM 					= "mensagem";
	private static final String VALUE_PAGAMENTO_ACEITO 			= "pagamentoAceito";
	private static final String VALUE_NUMERO_CARTAO 			= "numeroCartao";
	private static final String VALUE_RPS						= "rps";
	private static final String VALUE_SERIE_RPS					= "serieRps";
	private static final String VALUE_COMPROVANTE				= "comprovante";
	private static final String VALUE_ERROR_CODE				= "errorCode";
	
	public static final String CARTAO_PRE_PAGO = "cartao_pre_pago";
	
	public CartaoPrePagoWPS(){}
	
	/**
	 * Each absent or JSON-null key falls back to an empty string, false or 0, so the strings set
	 * here are never null. pagamentoAceito, comprovante, rps and serieRps keep their defaults of
	 * false and null until cadastrarPagamento runs.
	 */
	public CartaoPrePagoWPS(JSONObject jo) throws JSONException{
		//numero do cartao
		if(!jo.isNull(VALUE_CARTAO)){
			setNumeroCartao(jo.getString(VALUE_CARTAO));
		}
		else{
			setNumeroCartao("");
		}
		
		//nome titular
		if(!jo.isNull(VALUE_TITULAR)){
			setNomeTitular(jo.getString(VALUE_TITULAR));
		}
		else{
			setNomeTitular("");
		}
		
		//cartao valido
		if(!jo.isNull(VALUE_CARTAO_VALIDO)){
			setCartaoValido(jo.getBoolean(VALUE_CARTAO_VALIDO));
		}
		else{
			setCartaoValido(false);
		}
		
		//saldo
		if(!jo.isNull(VALUE_SALDO)){
			// The JSON number is read as a double and narrowed to float, which keeps about seven
			// significant digits; a balance of 123456.78 is stored as 123456.78125.
			setSaldoCartao((float) jo.getDouble(VALUE_SALDO));
		}
		else{
			// The literal 0 is an int, so this calls the setSaldoCartao(int) overload, which
			// stores 0.0f.
			setSaldoCartao(0);
		}
		
		//mensagem
		if(!jo.isNull(VALUE_MENSAGEM)){
			setMensagem(jo.getString(VALUE_MENSAGEM));
		}
		else{
			setMensagem("");
		}
		
		//errorCode
		if(!jo.isNull(VALUE_ERROR_CODE)){
			setErrorCode(jo.getInt(VALUE_ERROR_CODE));
		}
		else{
			setErrorCode(0);
		}
		
	}
	
	/**
	 * Updates this object in place from a payment response, resetting each missing key to an empty
	 * string, false or 0. It leaves nomeTitular, cartaoValido and saldoCartao untouched.
	 */
	public void cadastrarPagamento(JSONObject jo)throws JSONException{
		
		//numero do cartao
		if(!jo.isNull(VALUE_NUMERO_CARTAO)){
			setNumeroCartao(jo.getString(VALUE_NUMERO_CARTAO));
		}
		else{
			setNumeroCartao("");
		}
		
		//mensagem
		if(!jo.isNull(VALUE_MENSAGEM)){
			setMensagem(jo.getString(VALUE_MENSAGEM));
		}
		else{
			setMensagem("");
		}
		
		//pagamentoaceito
		if(!jo.isNull(VALUE_PAGAMENTO_ACEITO)){
			setPagamentoAceito(jo.getBoolean(VALUE_PAGAMENTO_ACEITO));
		}
		else{
			setPagamentoAceito(false);
		}
		
		//comprovante
		if(!jo.isNull(VALUE_COMPROVANTE)){
			setComprovante(jo.getString(VALUE_COMPROVANTE));
		}
		else{
			setComprovante("");
		}
		
		//rps
		if(!jo.isNull(VALUE_RPS)){
			setRps(jo.getString(VALUE_RPS));
		}
		else{
			setRps("");
		}
		
		//serierps
		if(!jo.isNull(VALUE_SERIE_RPS)){
			setSerieRps(jo.getString(VALUE_SERIE_RPS));
		}
		else{
			setSerieRps("");
		}
		
		//errorCode
		if(!jo.isNull(VALUE_ERROR_CODE)){
			setErrorCode(jo.getInt(VALUE_ERROR_CODE));
		}
		else{
			setErrorCode(0);
		}
		
	}
	
	public void setNumeroCartao(String numeroCartao) {
		this.numeroCartao = numeroCartao;
	}

	public String getNumeroCartao() {
		return numeroCartao;
	}

	public void setNomeTitular(String nomeTitular) {
		this.nomeTitular = nomeTitular;
	}

	public String getNomeTitular() {
		return nomeTitular;
	}

	public void setCartaoValido(boolean cartaoValido) {
		this.cartaoValido = cartaoValido;
	}

	public boolean isCartaoValido() {
		return cartaoValido;
	}

	public void setSaldoCartao(float saldoCartao) {
		this.saldoCartao = saldoCartao;
	}

	/**
	 * Overload for int arguments; the value widens to float, so 5 is stored as 5.0f.
	 */
	public void setSaldoCartao(int i) {
		this.saldoCartao = i;
	}
	
	public float getSaldoCartao() {
		return saldoCartao;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setPagamentoAceito(boolean pagamentoAceito) {
		this.pagamentoAceito = pagamentoAceito;
	}

	public boolean isPagamentoAceito() {
		return pagamentoAceito;
	}

	public void setComprovante(String comprovante) {
		this.comprovante = comprovante;
	}

	public String getComprovante() {
		return comprovante;
	}

	public void setRps(String rps) {
		this.rps = rps;
	}

	public String getRps() {
		return rps;
	}

	public void setSerieRps(String serieRps) {
		this.serieRps = serieRps;
	}

	public String getSerieRps() {
		return serieRps;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Android rebuilds instances from a Parcel through this static field, which must be named
	 * CREATOR; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<CartaoPrePagoWPS> CREATOR = new Parcelable.Creator<CartaoPrePagoWPS>(){

		@Override
		public CartaoPrePagoWPS createFromParcel(Parcel source) {
			return new CartaoPrePagoWPS(source);
		}

		@Override
		public CartaoPrePagoWPS[] newArray(int size) {
			return new CartaoPrePagoWPS[size];
		}
		
	};
	
	/**
	 * Restores every field in the order writeToParcel wrote them, via readFromParcel.
	 */
	public CartaoPrePagoWPS(Parcel source){
		readFromParcel(source);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel has no keys, so this write order must match readFromParcel field by field;
		// swapping two string writes would swap those values on the reading side.
		dest.writeString(numeroCartao);
		dest.writeString(nomeTitular);
		// Booleans are written as a byte of 1 or 0, which matches the readByte() != 0 test when
		// reading.
		dest.writeByte((byte) (cartaoValido ? 1 : 0));
		dest.writeFloat(saldoCartao);
		dest.writeString(mensagem);
		dest.writeByte((byte) (pagamentoAceito ? 1 : 0));
		dest.writeString(comprovante);
		dest.writeString(rps);
		dest.writeString(serieRps);
		dest.writeInt(errorCode);
		
	}
	
	/**
	 * Reads in the same order and with the same types as writeToParcel; any byte other than 0
	 * reads back as true.
	 */
	private void readFromParcel(Parcel in) { 
		numeroCartao = in.readString();
		nomeTitular = in.readString();
		cartaoValido = in.readByte() != 0; 
		saldoCartao = in.readFloat();
		mensagem = in.readString();
		pagamentoAceito = in.readByte() != 0; 
		comprovante = in.readString();
		rps = in.readString();
		serieRps = in.readString();
		errorCode = in.readInt();
	}
	

}
