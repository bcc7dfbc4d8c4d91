/*
 * Holds one parking ticket's query and payment data, and moves it between JSON objects, on-screen
 * amounts and Android parcels. The JSON constructor fills the query fields and replaces each
 * missing or null key with an empty string, zero or false. cadastrarPagamento later adds the
 * payment result (message, exit time, receipt, card) from a second JSON object onto a ticket that
 * already exists. Amounts are kept as integers, and the Apresentacao methods turn them into
 * decimals with two places. writeToParcel and readFromParcel must list the fields in the same
 * order, because a parcel carries no keys.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ticket implements Parcelable{

	/**
	 * JSON keys read by the constructor and by cadastrarPagamento. They must match the response
	 * names exactly, because JSONObject lookups are case-sensitive.
	 */
	private static final String VALUE_GARAGEM = "garagem";
	private static final String VALUE_TARIFA = "tarifa";
	private static final String VALUE_SETOR = "setor";
	public static final String NUMERO_TICKET = "numeroTicket";
	private static final String VALUE_DATA_CONSULTA = "dataConsulta";
	private static final String VALUE_DATA_DE_ENTRADA = "dataDeEntrada";
	private static final String VALUE_TARIFA_PAGA = "tarifaPaga";
	private static final String VALUE_CARTAO_CRIPTOGRAFADO = "cartaoCriptografado";
	private static final String VALUE_CARTAO_MASCARADO = "cartaoMascarado";
	private static final String VALUE_IMAGEM_LINK = "imagemLink";
	private static final String VALUE_RECORRENTE = "recorrente";
	private static final String VALUE_SOLICITAR_COD_SEG = "solicitarCodigoSeguranca";
	private static final String VALUE_PERMITE_RECORRENCIA = "permiteRecorrencia";
	/**
	 * This key is read twice: in the constructor it fills mensagemSaldo, and in cadastrarPagamento
	 * it fills mensagem.
	 */
	private static final String VALUE_MENSAGEM = "mensagem";
	private static final String VALUE_COMPROVANTE = "comprovante";
	private static final String VALUE_DATA_SAIDA = "dataHoraSaida";

	private static final String VALUE_CNPJ_GARAGEM = "cnpjGaragem";
	private static final String VALUE_DATA_PERMITIDA_SAIDA = "dataPermitidaSaida";
	private static final String VALUE_ERRO_CODE = "errorCode";
	private static final String VALUE_ID_GARAGEM = "idGaragem";
	private static final String VALUE_NOTAS = "notas";
	private static final String VALUE_PROMOCAO_ATINGIDA = "promocaoAtingida";
	private static final String VALUE_TICKET_VALIDO = "ticketValido";
	private static final String VALUE_VALOR_DESCONTO = "valorDesconto";

	private static final String VALUE_ID_PROMOCAO = "idPromocao";
	private static final String VALUE_PROMOCOES_DISPONIVEIS = "promocoesDisponiveis";

	private static final String VALUE_TARIFA_SEM_DESCONTO = "tarifaSemDesconto";

	public static final String TICKET = "ticket";

	private String garagem;
	/**
	 * tarifa, tarifaPaga, valorDesconto and tarifaSemDesconto are whole numbers; the presentation
	 * methods below move the decimal point two places left.
	 */
	private int tarifa;
	private String setor;
	private String numeroTicket;
	/**
	 * Date fields stay null until a non-zero time reaches their setter, because the setters ignore
	 * 0.
	 */
	private Date dataConsulta;
	private Date dataDeEntrada;
	private int tarifaPaga;
	private String cartaoCriptografado;
	private String cartaoMascarado;
	private String imagemLink;
	private boolean recorrente;
	private boolean solicitarCodigoSeguranca;
	private boolean permiteRecorrencia;
	private String mensagem;
	private String comprovante;
	private Date dataHoraSaida;

	private String cnpjGeragem;
	private Date dataPermitidaSaida;
	private int errorCode;
	private int idGaragem;
	/**
	 * After the JSON constructor this list is never null: it is empty when the key is missing.
	 * After the no-argument constructor it stays null until setNotas is called.
	 */
	private ArrayList<NotaDesconto> notas;
	private boolean promocaoAtingida;
	private boolean ticketValido;
	private int valorDesconto;
	private boolean promocoesDisponiveis;
	/**
	 * Created only when the JSON has idPromocao, so callers must expect null otherwise.
	 */
	private PromocaoEstacionamento promocaoEstacionamento;
	private String mensagemSaldo;
	private int tarifaSemDesconto;

	/**
	 * Leaves every object field null and every number zero, unlike the JSON constructor, which
	 * fills strings with "".
	 */
	public Ticket(){
		super();
	}
	
	/**
	 * Used by CREATOR to rebuild a ticket from the values that writeToParcel wrote.
	 */
	public Ticket(Parcel in) {
		readFromParcel(in);
	}

	public Ticket(JSONObject json) throws JSONException {

		// isNull is true both for a missing key and for an explicit JSON null, so the typed getter
		// runs only on a present value. A value of the wrong type still makes the getter throw
		// JSONException.
		if (!json.isNull(NUMERO_TICKET)) {
			setNumeroTicket(json.getString(NUMERO_TICKET));
		} else {
			setNumeroTicket("");
		}

		if (!json.isNull(VALUE_CARTAO_MASCARADO)) {
			setCartaoMascarado(json.getString(VALUE_CARTAO_MASCARADO));
		} else {
			setCartaoMascarado("");
		}

		if (!json.isNull(VALUE_DATA_CONSULTA)) {
			// A missing date passes 0, which the setter ignores, so the field stays null instead
			// of holding the epoch.
			setDataConsulta(json.getLong(VALUE_DATA_CONSULTA));
		} else {
			setDataConsulta(0);
		}

		if (!json.isNull(VALUE_DATA_DE_ENTRADA)) {
			setDataDeEntrada(json.getLong(VALUE_DATA_DE_ENTRADA));
		} else {
			setDataDeEntrada(0);
		}

		if (!json.isNull(VALUE_GARAGEM)) {
			setGaragem(json.getString(VALUE_GARAGEM));
		} else {
			setGaragem("");
		}

		if (!json.isNull(VALUE_IMAGEM_LINK)) {
			setImagemLink(json.getString(VALUE_IMAGEM_LINK));
		} else {
			setImagemLink("");
		}

		if (!json.isNull(VALUE_PERMITE_RECORRENCIA)) {
			setPermiteRecorrencia(json.getBoolean(VALUE_PERMITE_RECORRENCIA));
		} else {
			setPermiteRecorrencia(false);
		}

		if (!json.isNull(VALUE_RECORRENTE)) {
			setRecorrente(json.getBoolean(VALUE_RECORRENTE));
		} else {
			setRecorrente(false);
		}

		if (!json.isNull(VALUE_SETOR)) {
			setSetor(json.getString(VALUE_SETOR));
		} else {
			setSetor("");
		}

		if (!json.isNull(VALUE_SOLICITAR_COD_SEG)) {
			setSolicitarCodigoSeguranca(json
					.getBoolean(VALUE_SOLICITAR_COD_SEG));
		} else {
			setSolicitarCodigoSeguranca(false);
		}

		if (!json.isNull(VALUE_TARIFA)) {
			setTarifa(json.getInt(VALUE_TARIFA));
		} else {
			setTarifa(0);
		}
		if (!json.isNull(VALUE_TARIFA_PAGA)) {
			setTarifaPaga(json.getInt(VALUE_TARIFA_PAGA));
		} else {
			setTarifaPaga(0);
		}
		
		if(!json.isNull(VALUE_CNPJ_GARAGEM)){
			setCnpjGeragem(json.getString(VALUE_CNPJ_GARAGEM));
		}else{
			setCnpjGeragem("");
		}
		
		if(!json.isNull(VALUE_DATA_PERMITIDA_SAIDA)){
			setDataPermitidaSaida(json.getLong(VALUE_DATA_PERMITIDA_SAIDA));
		}else{
			setDataDeEntrada(0);
		}
		
		if(!json.isNull(VALUE_ERRO_CODE)){
			setErrorCode(json.getInt(VALUE_ERRO_CODE));
		}else{
			setErrorCode(0);
		}
		
		if (!json.isNull(VALUE_ID_GARAGEM)) {
			setIdGaragem(json.getInt(VALUE_ID_GARAGEM));
		} else {
			setIdGaragem(0);
		}

		if (!json.isNull(VALUE_NOTAS)) {
			
			// Each array element is parsed into its own NotaDesconto, in array order. An empty
			// array gives an empty list.
			JSONArray array = json.getJSONArray(VALUE_NOTAS);
			ArrayList<NotaDesconto> notas = new ArrayList<NotaDesconto>();
			for (int i = 0; i < array.length(); i++) {
				NotaDesconto nota = new NotaDesconto(array.getJSONObject(i));
				notas.add(nota);
			}
			setNotas(notas);
			
		} else {
			setNotas(new ArrayList<NotaDesconto>());
		}
		
		
		if (!json.isNull(VALUE_PROMOCAO_ATINGIDA)) {
			setPromocaoAtingida(json.getBoolean(VALUE_PROMOCAO_ATINGIDA));
		} else {
			setPromocaoAtingida(false);
		}
		
		if (!json.isNull(VALUE_TICKET_VALIDO)) {
			setTicketValido(json.getBoolean(VALUE_TICKET_VALIDO));
		} else {
			setTicketValido(false);
		}
		
		if (!json.isNull(VALUE_VALOR_DESCONTO)) {
			setValorDesconto(json.getInt(VALUE_VALOR_DESCONTO));
		} else {
			setValorDesconto(0);
		}

		if (!json.isNull(VALUE_PROMOCOES_DISPONIVEIS)) {
			setPromocoesDisponiveis(json.getBoolean(VALUE_PROMOCOES_DISPONIVEIS));
		} else {
			setPromocoesDisponiveis(false);
		}

		if (!json.isNull(VALUE_MENSAGEM)) {
			// Turns each two-character sequence of a backslash followed by n into a real line
			// break, so "Saldo\\nOK" is shown on two lines.
			setMensagemSaldo(json.getString(VALUE_MENSAGEM).replace("\\n", "\n"));
		} else {
			setMensagemSaldo("");
		}

		if (!json.isNull(VALUE_TARIFA_SEM_DESCONTO)) {
			setTarifaSemDesconto(json.getInt(VALUE_TARIFA_SEM_DESCONTO));
		} else {
			setTarifaSemDesconto(0);
		}

		if (!json.isNull(VALUE_ID_PROMOCAO)) {

			// The promotion object is created only on demand, so a ticket without idPromocao keeps
			// a null promotion.
			if (getPromocaoEstacionamento() == null) {
				setPromocaoEstacionamento(new PromocaoEstacionamento());
			}
			getPromocaoEstacionamento().setIdPromocao(json.getLong(VALUE_ID_PROMOCAO));

		}
		
	}

	public String getGaragem() {
		return garagem;
	}

	public void setGaragem(String garagem) {
		this.garagem = garagem;
	}

	public int getTarifa() {
		return tarifa;
	}

	public void setTarifa(int tarifa) {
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

	public Date getDataConsulta() {
		return dataConsulta;
	}

	/**
	 * A time of 0 is treated as "no date": the method returns early and keeps whatever date was
	 * already stored. This also means the epoch itself can never be stored.
	 */
	public void setDataConsulta(long date) {
		if (date == 0) {
			return;
		}
		this.dataConsulta = new Date(date);
	}

	public Date getDataDeEntrada() {
		return dataDeEntrada;
	}

	public void setDataDeEntrada(long date) {
		if (date == 0) {
			return;
		}
		this.dataDeEntrada = new Date(date);
	}

	public int getTarifaPaga() {
		return tarifaPaga;
	}

	public void setTarifaPaga(int tarifaPaga) {
		this.tarifaPaga = tarifaPaga;
	}

	public String getCartaoCriptografado() {
		return cartaoCriptografado;
	}

	public void setCartaoCriptografado(String cartaoCriptografado) {
		this.cartaoCriptografado = cartaoCriptografado;
	}

	public String getCartaoMascarado() {
		return cartaoMascarado;
	}

	public void setCartaoMascarado(String cartaoMascarado) {
		this.cartaoMascarado = cartaoMascarado;
	}

	public String getImagemLink() {
		return imagemLink;
	}

	public void setImagemLink(String imagemLink) {
		this.imagemLink = imagemLink;
	}

	public boolean isRecorrente() {
		return recorrente;
	}

	public void setRecorrente(boolean recorrente) {
		this.recorrente = recorrente;
	}

	public boolean isSolicitarCodigoSeguranca() {
		return solicitarCodigoSeguranca;
	}

	public void setSolicitarCodigoSeguranca(boolean solicitarCodigoSeguranca) {
		this.solicitarCodigoSeguranca = solicitarCodigoSeguranca;
	}

	public boolean isPermiteRecorrencia() {
		return permiteRecorrencia;
	}

	public void setPermiteRecorrencia(boolean permiteRecorrencia) {
		this.permiteRecorrencia = permiteRecorrencia;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getComprovante() {
		return comprovante;
	}

	public void setComprovante(String comprovante) {
		this.comprovante = comprovante;
	}

	public Date getDataHoraSaida() {
		return dataHoraSaida;
	}

	/**
	 * Follows the same rule as the other date setters: 0 leaves the current value in place.
	 */
	public void setDataHoraSaida(long date) {
		if (date == 0)
			return;
		this.dataHoraSaida = new Date(date);
	}

	/**
	 * Amount still to pay: tarifa 1500 with tarifaPaga 500 gives 1000. The result can be negative
	 * when more was paid than the fare.
	 */
	public int getValorTicket() {
		return tarifa - tarifaPaga;
	}
	
	
	public void setCnpjGeragem(String cnpjGeragem) {
		this.cnpjGeragem = cnpjGeragem;
	}
	
	public String getCnpjGeragem() {
		return cnpjGeragem;
	}
	
	/**
	 * Uses the same zero-means-absent rule as the other date setters, written with a single-line
	 * if.
	 */
	public void setDataPermitidaSaida(long time) {
		if(time != 0)
		this.dataPermitidaSaida = new Date(time);
	}
	
	public Date getDataPermitidaSaida() {
		return dataPermitidaSaida;
	}
	
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public void setIdGaragem(int idGaragem) {
		this.idGaragem = idGaragem;
	}
	
	public int getIdGaragem() {
		return idGaragem;
	}
	
	public void setNotas(ArrayList<NotaDesconto> notas) {
		this.notas = notas;
	}
	
	public ArrayList<NotaDesconto> getNotas() {
		return notas;
	}
	
	public void setPromocaoAtingida(boolean promocaoAtingida) {
		this.promocaoAtingida = promocaoAtingida;
	}
	
	public boolean isPromocaoAtingida() {
		return promocaoAtingida;
	}
	
	public void setTicketValido(boolean ticketValido) {
		this.ticketValido = ticketValido;
	}
	
	
	public boolean isTicketValido() {
		return ticketValido;
	}
	
	public int getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(int valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public void setPromocaoEstacionamento(PromocaoEstacionamento promocaoEstacionamento) {
		this.promocaoEstacionamento = promocaoEstacionamento;
	}

	public boolean isPromocoesDisponiveis() {
		return promocoesDisponiveis;
	}

	public void setPromocoesDisponiveis(boolean promocoesDisponiveis) {
		this.promocoesDisponiveis = promocoesDisponiveis;
	}

	public PromocaoEstacionamento getPromocaoEstacionamento() {
		return promocaoEstacionamento;
	}

	public void setMensagemSaldo(String mensagemSaldo) {
		this.mensagemSaldo = mensagemSaldo;
	}

	public String getMensagemSaldo() {
		return mensagemSaldo;
	}

	public void setTarifaSemDesconto(int tarifaSemDesconto) {
		this.tarifaSemDesconto = tarifaSemDesconto;
	}

	public int getTarifaSemDesconto() {
		return tarifaSemDesconto;
	}

	/**
	 * Same subtraction as getValorTicket, but it starts from the fare before discount.
	 */
	public int getValorSemDesconto() {
		return tarifaSemDesconto - tarifaPaga;
	}

	/**
	 * Negative balances are raised to zero before display. For example, 1250 gives 12.50, while
	 * tarifa 500 with tarifaPaga 700 gives -200, which is shown as 0.00.
	 */
	public BigDecimal getValorTicketApresentacao(){
		int valor = getValorTicket();

		if (valor < 0) {
			valor = 0;
		}

		BigDecimal bigDecimal = new BigDecimal(valor);
		bigDecimal = bigDecimal.movePointLeft(2);

		return bigDecimal;
	}

	public BigDecimal getValorOriginalApresentacao(){
		// Unlike getValorTicketApresentacao, this value is not clamped, so it can come out
		// negative.
		BigDecimal bigDecimal = new BigDecimal(getValorSemDesconto());
		bigDecimal = bigDecimal.movePointLeft(2);

		return bigDecimal;
	}

	public BigDecimal getValorDescontoApresentacao(){
		// tarifaPaga cancels out, so this equals tarifaSemDesconto minus tarifa. For example, 1000
		// and 800 give 200, shown as 2.00. It uses the unclamped getValorTicket.
		int desconto = getValorSemDesconto() - getValorTicket();

		BigDecimal bigDecimal = new BigDecimal(desconto);
		bigDecimal = bigDecimal.movePointLeft(2);

		return bigDecimal;
	}

	/**
	 * Adds the payment-result fields onto an existing ticket and leaves every field set by the
	 * constructor unchanged.
	 */
	public void cadastrarPagamento(JSONObject json) throws JSONException{
		if (!json.isNull(VALUE_MENSAGEM)) {
			setMensagem(json.getString(VALUE_MENSAGEM));
		} else {
			setMensagem("");
		}
		
		if (!json.isNull(VALUE_DATA_SAIDA)) {
			setDataHoraSaida(json.getLong(VALUE_DATA_SAIDA));
		} else {
			// Passing 0 keeps any exit time that was already stored, because the setter ignores 0.
			setDataHoraSaida(0);
		}

		if (!json.isNull(VALUE_COMPROVANTE)) {
			setComprovante(json.getString(VALUE_COMPROVANTE));
		} else {
			setComprovante("");
		}

		if (!json.isNull(VALUE_CARTAO_CRIPTOGRAFADO)) {
			setCartaoCriptografado(json.getString(VALUE_CARTAO_CRIPTOGRAFADO));
		} else {
			setCartaoCriptografado("");
		}
	}
	
	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	
	/**
	 * Android uses this to rebuild tickets, and arrays of tickets, from a parcel.
	 */
	public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
		@Override
		public Ticket createFromParcel(Parcel parcel) {
			return new Ticket(parcel);
		}

		@Override
		public Ticket[] newArray(int size) {
			return new Ticket[size];
		}
		
	};

	/**
	 * The write order here is the read order in readFromParcel; adding a field means adding it at
	 * the same place in both methods.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(this.garagem);
		parcel.writeInt(this.tarifa);
		parcel.writeString(this.setor);
		parcel.writeString(this.numeroTicket);
		// A null date is written as 0, and the setters turn that 0 back into null when the parcel
		// is read.
		parcel.writeLong(this.dataConsulta == null ? 0 : this.dataConsulta.getTime());
		parcel.writeLong(this.dataDeEntrada == null ? 0 : this.dataDeEntrada.getTime());
		parcel.writeInt(this.tarifaPaga);
		parcel.writeString(this.cartaoCriptografado);
		parcel.writeString(this.cartaoMascarado);
		parcel.writeString(this.imagemLink);
		parcel.writeByte((byte) (this.recorrente ? 1 : 0));
		parcel.writeByte((byte) (this.solicitarCodigoSeguranca ? 1 : 0));
		parcel.writeByte((byte) (this.permiteRecorrencia ? 1 : 0));
		parcel.writeString(this.mensagem);
		parcel.writeString(this.comprovante);
		parcel.writeLong(this.dataHoraSaida == null ? 0 : this.dataHoraSaida.getTime());
		parcel.writeString(this.cnpjGeragem);
		parcel.writeLong(this.dataPermitidaSaida == null ? 0 : this.dataPermitidaSaida.getTime());
		parcel.writeInt(this.errorCode);
		parcel.writeInt(this.idGaragem);
		// Written with Java serialization, so the whole list, including every NotaDesconto, must
		// be serializable.
		parcel.writeSerializable(this.notas);
		parcel.writeByte((byte) (this.promocaoAtingida ? 1 : 0));
		parcel.writeByte((byte) (this.ticketValido ? 1 : 0));
		parcel.writeInt(this.valorDesconto);
		parcel.writeByte((byte) (this.promocoesDisponiveis ? 1 : 0));
		// May write null; readParcelable returns null for it on the other side.
		parcel.writeParcelable(this.promocaoEstacionamento, 0);
		parcel.writeString(this.mensagemSaldo);
		parcel.writeInt(this.tarifaSemDesconto);
	}
	
	/**
	 * Reads the values in exactly the order writeToParcel wrote them. Primitive and string fields
	 * are assigned directly, while dates go through their setters.
	 */
	private void readFromParcel(Parcel in){
		this.garagem = in.readString();
		this.tarifa = in.readInt();
		this.setor = in.readString();
		this.numeroTicket = in.readString();
		// Because of the setters' zero check, a date that was written as the epoch comes back as
		// null.
		setDataConsulta(in.readLong());
		setDataDeEntrada(in.readLong());
		this.tarifaPaga = in.readInt();
		this.cartaoCriptografado = in.readString();
		this.cartaoMascarado = in.readString();
		this.imagemLink = in.readString();
		this.recorrente = in.readByte() != 0;
		this.solicitarCodigoSeguranca = in.readByte() != 0;
		this.permiteRecorrencia = in.readByte() != 0;
		this.mensagem = in.readString();
		this.comprovante = in.readString();
		setDataHoraSaida(in.readLong());
		this.cnpjGeragem = in.readString();
		setDataPermitidaSaida(in.readLong());
		this.errorCode = in.readInt();
		this.idGaragem = in.readInt();
		// Unchecked cast: it relies on writeToParcel having stored an ArrayList of NotaDesconto at
		// this position.
		this.notas = (ArrayList<NotaDesconto>) in.readSerializable();
		this.promocaoAtingida = in.readByte() != 0;
		this.ticketValido = in.readByte() != 0;
		this.valorDesconto = in.readInt();
		this.promocoesDisponiveis = in.readByte() != 0;
		// Passes the promotion class's own loader so Android can find its CREATOR.
		this.promocaoEstacionamento = in.readParcelable(PromocaoEstacionamento.class.getClassLoader());
		this.mensagemSaldo = in.readString();
		this.tarifaSemDesconto = in.readInt();
	}
}
