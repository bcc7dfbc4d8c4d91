/*
 * Holds a parking payment receipt read from a JSON response, and can be passed between Android
 * components as a Parcelable. The JSON constructor and setComprovantePagamento both call
 * preencherRecibo, which reassigns every JSON-backed field. The constructor then sets comprovante
 * to false and setComprovantePagamento sets it to true, so the flag records which of the two paths
 * last filled the object. writeToParcel and readFromParcel must keep the same field order and the
 * same types.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReciboLinkc implements Parcelable {

	/**
	 * Keys for the incoming JSON. org.json lookups are case-sensitive, so mixed-case keys such as
	 * "SaidaValidaAte" and "RPS" must match the payload exactly.
	 */
	private static final String VALUE_TICKET = "numeroTicket";
	private static final String VALUE_SAIDA_VALIDA_ATE = "SaidaValidaAte";
	private static final String VALUE_DATA_ENTRADA = "dataEntrada";
	private static final String VALUE_PERMANENCIA = "permanencia";
	private static final String VALUE_DATA_PAGAMENTO = "dataPagamento";

	private static final String VALUE_CPF_CNPJ = "cpfCnpj";
	private static final String VALUE_RPS = "RPS";
	private static final String VALUE_VALOR_PAGO = "valorPago";
	private static final String VALUE_CARD_TOKEN = "CardToken";
	private static final String VALUE_AUTHORIZATION_CODE = "AuthorizationCode";
	private static final String VALUE_RETURN_MESSAGE = "ReturnMessage";

	private static final String VALUE_CHAVE_ACESSO = "ChaveAcesso";
	private static final String VALUE_QR_CODE = "QrCode";
	private static final String VALUE_CONTINGENCIA = "Contingencia";

	private String ticket;
	private String permanencia;
	private String dataSaidaAte;
	private String dataEntrada;
	private String dataPagamento;
	private String cpfCnpj;
	private String rps;
	private double valorPago;
	private String cardToken;
	private String codigoAutorizacao;
	private String mensagemRetorno;
	/**
	 * False after the JSON constructor and the no-argument constructor, true after
	 * setComprovantePagamento; it is preserved through the Parcel.
	 */
	private boolean comprovante;
	private String chaveAcessoNfce;
	private String qrCodeNfce;
	private String contingencia;

	/**
	 * Unlike the JSON path, this leaves every string null, valorPago 0.0 and comprovante false.
	 */
	public ReciboLinkc() {
		super();
	}

	public ReciboLinkc(Parcel in) {
		this.readFromParcel(in);
	}

	/**
	 * setComprovante(false) runs only if preencherRecibo returns; a JSONException aborts
	 * construction.
	 */
	public ReciboLinkc(JSONObject json) throws JSONException {
		super();
		this.preencherRecibo(json);
		this.setComprovante(false);
	}

	/**
	 * Can be called on an object that already holds data. Every field handled by preencherRecibo
	 * is replaced, and keys missing from the new JSON become "" or 0.0 rather than keeping earlier
	 * values. If a read throws partway through, the fields assigned before it keep their new
	 * values and comprovante is not changed.
	 */
	public void setComprovantePagamento(JSONObject json) throws JSONException {
		this.preencherRecibo(json);
		this.setComprovante(true);
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getPermanencia() {
		return permanencia;
	}

	public void setPermanencia(String permanencia) {
		this.permanencia = permanencia;
	}

	public String getDataSaidaAte() {
		return dataSaidaAte;
	}

	public void setDataSaidaAte(String dataSaidaAte) {
		this.dataSaidaAte = dataSaidaAte;
	}

	public String getDataEntrada() {
		return dataEntrada;
	}

	public void setDataEntrada(String dataEntrada) {
		this.dataEntrada = dataEntrada;
	}

	public String getDataPagamento() {
		return dataPagamento;
	}

	public void setDataPagamento(String dataPagamento) {
		this.dataPagamento = dataPagamento;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getRps() {
		return rps;
	}

	public void setRps(String rps) {
		this.rps = rps;
	}

	public double getValorPago() {
		return valorPago;
	}

	public void setValorPago(double valorPago) {
		this.valorPago = valorPago;
	}

	public String getCardToken() {
		return cardToken;
	}

	public void setCardToken(String cardToken) {
		this.cardToken = cardToken;
	}

	public String getCodigoAutorizacao() {
		return codigoAutorizacao;
	}

	public void setCodigoAutorizacao(String codigoAutorizacao) {
		this.codigoAutorizacao = codigoAutorizacao;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}

	public boolean isComprovante() {
		return comprovante;
	}

	public void setComprovante(boolean comprovante) {
		this.comprovante = comprovante;
	}

	public String getChaveAcessoNfce() {
		return chaveAcessoNfce;
	}

	public void setChaveAcessoNfce(String chaveAcessoNfce) {
		this.chaveAcessoNfce = chaveAcessoNfce;
	}

	public String getQrCodeNfce() {
		return qrCodeNfce;
	}

	public void setQrCodeNfce(String qrCodeNfce) {
		this.qrCodeNfce = qrCodeNfce;
	}

	public String getContingencia() {
		return contingencia;
	}

	public void setContingencia(String contingencia) {
		this.contingencia = contingencia;
	}

	/**
	 * Each key is checked with isNull, which is true for an absent key and for a JSON null, and
	 * either case stores "" or 0.0. Only valorPago is read as a number.
	 */
	private void preencherRecibo(JSONObject json) throws JSONException {

		if (!json.isNull(VALUE_TICKET)) {
			this.setTicket(json.getString(VALUE_TICKET));
		} else {
			this.setTicket("");
		}

		if (!json.isNull(VALUE_SAIDA_VALIDA_ATE)) {
			this.setDataSaidaAte(json.getString(VALUE_SAIDA_VALIDA_ATE));
		} else {
			this.setDataSaidaAte("");
		}

		if (!json.isNull(VALUE_DATA_ENTRADA)) {
			this.setDataEntrada(json.getString(VALUE_DATA_ENTRADA));
		} else {
			this.setDataEntrada("");
		}

		if (!json.isNull(VALUE_DATA_PAGAMENTO)) {
			this.setDataPagamento(json.getString(VALUE_DATA_PAGAMENTO));
		} else {
			this.setDataPagamento("");
		}

		if (!json.isNull(VALUE_PERMANENCIA)) {
			this.setPermanencia(json.getString(VALUE_PERMANENCIA));
		} else {
			this.setPermanencia("");
		}

		if (!json.isNull(VALUE_RPS)) {
			this.setRps(json.getString(VALUE_RPS));
		} else {
			this.setRps("");
		}

		if (!json.isNull(VALUE_CPF_CNPJ)) {
			this.setCpfCnpj(json.getString(VALUE_CPF_CNPJ));
		} else {
			this.setCpfCnpj("");
		}

		// getDouble throws JSONException for a value that can't be read as a number. For example,
		// {"valorPago":12.5} stores 12.5, and {} stores 0.0.
		if (!json.isNull(VALUE_VALOR_PAGO)) {
			this.setValorPago(json.getDouble(VALUE_VALOR_PAGO));
		} else {
			this.setValorPago(0.0);
		}

		if (!json.isNull(VALUE_CARD_TOKEN)) {
			this.setCardToken(json.getString(VALUE_CARD_TOKEN));
		} else {
			this.setCardToken("");
		}

		if (!json.isNull(VALUE_AUTHORIZATION_CODE)) {
			this.setCodigoAutorizacao(json.getString(VALUE_AUTHORIZATION_CODE));
		} else {
			this.setCodigoAutorizacao("");
		}

		if (!json.isNull(VALUE_RETURN_MESSAGE)) {
			this.setMensagemRetorno(json.getString(VALUE_RETURN_MESSAGE));
		} else {
			this.setMensagemRetorno("");
		}

		if (!json.isNull(VALUE_CHAVE_ACESSO)) {
			this.setChaveAcessoNfce(json.getString(VALUE_CHAVE_ACESSO));
		} else {
			this.setChaveAcessoNfce("");
		}

		if (!json.isNull(VALUE_QR_CODE)) {
			this.setQrCodeNfce(json.getString(VALUE_QR_CODE));
		} else {
			this.setQrCodeNfce("");
		}

		if (!json.isNull(VALUE_CONTINGENCIA)) {
			this.setContingencia(json.getString(VALUE_CONTINGENCIA));
		} else {
			this.setContingencia("");
		}

	}

	/**
	 * Android uses this to rebuild instances; createFromParcel delegates to readFromParcel.
	 */
	public static final Parcelable.Creator<ReciboLinkc> CREATOR = new Parcelable.Creator<ReciboLinkc>() {
		public ReciboLinkc createFromParcel(Parcel in) {
			return new ReciboLinkc(in);
		}

		public ReciboLinkc[] newArray(int size) {
			return new ReciboLinkc[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The comprovante byte sits between mensagemRetorno and chaveAcessoNfce, and readFromParcel
	 * expects it at exactly that position. Moving or adding a field on only one side shifts every
	 * later value. The byte is always 0 or 1.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.ticket);
		dest.writeString(this.permanencia);
		dest.writeString(this.dataSaidaAte);
		dest.writeString(this.dataEntrada);
		dest.writeString(this.dataPagamento);
		dest.writeString(this.cpfCnpj);
		dest.writeString(this.rps);
		dest.writeDouble(this.valorPago);
		dest.writeString(this.cardToken);
		dest.writeString(this.codigoAutorizacao);
		dest.writeString(this.mensagemRetorno);
		dest.writeByte((byte) (this.comprovante ? 1 : 0));
		dest.writeString(this.chaveAcessoNfce);
		dest.writeString(this.qrCodeNfce);
		dest.writeString(this.contingencia);
	}

	private void readFromParcel(Parcel in) {
		this.ticket = in.readString();
		this.permanencia = in.readString();
		this.dataSaidaAte = in.readString();
		this.dataEntrada = in.readString();
		this.dataPagamento = in.readString();
		this.cpfCnpj = in.readString();
		this.rps = in.readString();
		this.valorPago = in.readDouble();
		this.cardToken = in.readString();
		this.codigoAutorizacao = in.readString();
		this.mensagemRetorno = in.readString();
		// Any nonzero byte counts as true.
		this.comprovante = in.readByte() != 0x00;
		this.chaveAcessoNfce = in.readString();
		this.qrCodeNfce = in.readString();
		this.contingencia = in.readString();
	}

}
