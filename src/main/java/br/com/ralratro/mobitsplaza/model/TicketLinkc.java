/*
 * Carries a ticket from a JSON object whose dates stay as raw strings and whose fare is a double,
 * together with a card token, and passes it through Android parcels. The JSON constructor fills
 * the ticket fields and leaves mensagem and cartaoMascarado to their setters. getMensagem replaces
 * an unset or empty message with a fixed Portuguese error text. writeToParcel and readFromParcel
 * depend on listing the fields in the same order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketLinkc implements Parcelable{

	private static final String VALUE_GARAGEM = "garagem";
	private static final String VALUE_TARIFA = "tarifa";
	private static final String VALUE_SETOR = "setor";
	private static final String VALUE_NUMERO_TICKET = "numeroTicket";
	private static final String VALUE_DATA_CONSULTA = "dataConsulta";
	private static final String VALUE_DATA_DE_ENTRADA = "dataDeEntrada";
	private static final String VALUE_TARIFA_PAGA = "tarifaPaga";
	/**
	 * This key starts with a capital C, unlike the others, and must match the response exactly.
	 */
	private static final String VALUE_CARD_TOKEN = "CardToken";

	public static final String TICKET_LINKC = "ticketLinkc";

	private String garagem;
	private double tarifa;
	private String setor;
	private String numeroTicket;
	private String dataConsulta;
	private String dataDeEntrada;
	private float tarifaPaga;
	private String cardToken;
	private String mensagem;
	private String cartaoMascarado;

	public TicketLinkc(){
		super();
	}

	public TicketLinkc(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Missing or null keys become "" or 0.0. The one exception is numeroTicket, which has no else
	 * branch and stays null.
	 */
	public TicketLinkc(JSONObject json) throws JSONException {

		if (!json.isNull(VALUE_NUMERO_TICKET)) {
			setNumeroTicket(json.getString(VALUE_NUMERO_TICKET));
		}

		if (!json.isNull(VALUE_CARD_TOKEN)) {
			setCardToken(json.getString(VALUE_CARD_TOKEN));
		} else {
			setCardToken("");
		}

		if (!json.isNull(VALUE_DATA_CONSULTA)) {
			// Dates are copied as text without any parsing, so their format is whatever the JSON
			// sent.
			setDataConsulta(json.getString(VALUE_DATA_CONSULTA));
		} else {
			setDataConsulta("");
		}

		if (!json.isNull(VALUE_DATA_DE_ENTRADA)) {
			setDataDeEntrada(json.getString(VALUE_DATA_DE_ENTRADA));
		} else {
			setDataDeEntrada("");
		}

		if (!json.isNull(VALUE_GARAGEM)) {
			setGaragem(json.getString(VALUE_GARAGEM));
		} else {
			setGaragem("");
		}

		if (!json.isNull(VALUE_SETOR)) {
			setSetor(json.getString(VALUE_SETOR));
		} else {
			setSetor("");
		}

		if (!json.isNull(VALUE_TARIFA)) {
			setTarifa(json.getDouble(VALUE_TARIFA));
		} else {
			setTarifa(0.0);
		}
		// getString returns a present number as text, so the isEmpty check only sends an
		// empty-string value to the default of 0 and lets a numeric value through to getInt.
		if (!json.isNull(VALUE_TARIFA_PAGA) && !json.getString(VALUE_TARIFA_PAGA).isEmpty()) {
			setTarifaPaga(json.getInt(VALUE_TARIFA_PAGA));
		} else {
			setTarifaPaga(0);
		}
	}

	public String getGaragem() {
		return garagem;
	}

	public void setGaragem(String garagem) {
		this.garagem = garagem;
	}

	public double getTarifa() {
		return tarifa;
	}

	public void setTarifa(double tarifa) {
		this.tarifa = tarifa;
	}

	public String getSetor() {
		return setor;
	}

	public void setSetor(String setor) {
		this.setor = setor;
	}

	public String getNumeroTicket() {
		return numeroTicket;
	}

	public void setNumeroTicket(String numeroTicket) {
		this.numeroTicket = numeroTicket;
	}

	public String getDataConsulta() {
		return dataConsulta;
	}

	public void setDataConsulta(String dataConsulta) {
		this.dataConsulta = dataConsulta;
	}

	public String getDataDeEntrada() {
		return dataDeEntrada;
	}

	public void setDataDeEntrada(String dataDeEntrada) {
		this.dataDeEntrada = dataDeEntrada;
	}

	public float getTarifaPaga() {
		return tarifaPaga;
	}

	/**
	 * Takes an int but stores it in a float field, so the getter returns the same whole number as
	 * a float.
	 */
	public void setTarifaPaga(int tarifaPaga) {
		this.tarifaPaga = tarifaPaga;
	}

	public String getCardToken() {
		return cardToken;
	}

	public void setCardToken(String cardToken) {
		this.cardToken = cardToken;
	}

	public String getMensagem() {
		// Both null and "" fall back to the fixed error text, so this getter never returns an
		// empty message.
		if (mensagem == null || mensagem.equalsIgnoreCase("")) {
			return "Ocorreu um erro inesperado, tente novamente mais tarde.";
		}
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getCartaoMascarado() {
		return cartaoMascarado;
	}

	public void setCartaoMascarado(String cartaoMascarado) {
		this.cartaoMascarado = cartaoMascarado;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TicketLinkc> CREATOR = new Creator<TicketLinkc>() {
		@Override
		public TicketLinkc createFromParcel(Parcel parcel) {
			return new TicketLinkc(parcel);
		}

		@Override
		public TicketLinkc[] newArray(int size) {
			return new TicketLinkc[size];
		}

	};

	/**
	 * Each write here must stay aligned, in order and type, with a read in readFromParcel: the
	 * double, float and string reads depend on these exact positions.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.garagem);
		parcel.writeDouble(this.tarifa);
		parcel.writeString(this.setor);
		parcel.writeString(this.numeroTicket);
		parcel.writeString(this.dataConsulta);
		parcel.writeString(this.dataDeEntrada);
		parcel.writeFloat(this.tarifaPaga);
		parcel.writeString(this.cardToken);
		parcel.writeString(this.mensagem);
	}

	/**
	 * Reads each value in the exact order writeToParcel wrote it, matching type for type.
	 */
	private void readFromParcel(Parcel in){
		this.garagem = in.readString();
		this.tarifa = in.readDouble();
		this.setor = in.readString();
		this.numeroTicket = in.readString();
		this.dataConsulta = in.readString();
		this.dataDeEntrada = in.readString();
		this.tarifaPaga = in.readFloat();
		this.cardToken = in.readString();
		this.mensagem = in.readString();
	}
}
