/*
 * Represents a parking promotion parsed from JSON or restored from a Parcel. Missing or null JSON
 * keys fall back to 0, "" or a null date. Monetary values arrive as integers scaled by 100 and are
 * stored as floats through the int overloads of the setters, so 1550 becomes 15.5f. The validity
 * date is a millisecond timestamp, and 0 stands for "no date" both in JSON and in the Parcel.
 * Equality and hashing use only idPromocao, and isCupom tests tipoPromocao against "CUPOM".
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PromocaoEstacionamento implements Parcelable {

	/**
	 * Public key string; this class never reads it.
	 */
	public static final String PROMOCAO_ESTACIONAMENTO = "promocaoEstacionamento";

	private long idPromocao;
	private String bandeira;
	private String descricao;
	private String imagem;
	private String regulamento;
	private String tipoDesconto;
	private String tipoPromocao;
	private String titulo;
	/**
	 * Stays null until setDataValidade receives a nonzero value.
	 */
	private Date dataValidade;
	private float valorAlvo;
	private float valorDesconto;

	public static final String TIPO_BANDEIRA = "BANDEIRA";
	public static final String TIPO_CUPOM = "CUPOM";

	private static final String SYSTEM_ID = "systemId";
	private static final String BANDEIRA = "bandeira";
	private static final String DESCRICAO = "descricao";
	private static final String IMAGEM = "imagem";
	private static final String REGULAMENTO = "regulamento";
	private static final String TIPO_DESCONTO = "tipoDesconto";
	private static final String TIPO_PROMOCAO = "tipoPromocao";
	private static final String TITULO = "titulo";
	private static final String VALIDADE = "validade";
	private static final String VALOR_ALVO = "valorAlvo";
	private static final String VALOR_DESCONTO = "valorDesconto";
	private static final String CUPOM = "CUPOM";

	/**
	 * Strings start as "" while dataValidade stays null and the numbers stay 0.
	 */
	public PromocaoEstacionamento() {
		this.bandeira = "";
		this.descricao = "";
		this.imagem = "";
		this.regulamento = "";
		this.tipoDesconto = "";
		this.tipoPromocao = "";
		this.titulo = "";
	}

	public PromocaoEstacionamento(Parcel in) {
		readFromParcel(in);
	}

	public PromocaoEstacionamento(JSONObject promocaoJSON)
			throws JSONException {
		// isNull is true for an absent key and for an explicit JSON null, so both cases take the
		// default branch.
		if (!promocaoJSON.isNull(SYSTEM_ID))
			this.idPromocao = promocaoJSON.getLong(SYSTEM_ID);
		else
			this.idPromocao = 0;
		if (!promocaoJSON.isNull(BANDEIRA))
			this.bandeira = promocaoJSON.getString(BANDEIRA);
		else
			this.bandeira = "";
		if (!promocaoJSON.isNull(DESCRICAO))
			this.descricao = promocaoJSON.getString(DESCRICAO);
		else
			this.descricao = "";
		if (!promocaoJSON.isNull(IMAGEM))
			this.imagem = promocaoJSON.getString(IMAGEM);
		else
			this.imagem = "";
		if (!promocaoJSON.isNull(REGULAMENTO))
			this.regulamento = promocaoJSON.getString(REGULAMENTO);
		else
			this.regulamento = "";
		if (!promocaoJSON.isNull(TIPO_DESCONTO))
			this.tipoDesconto = promocaoJSON.getString(TIPO_DESCONTO);
		else
			this.tipoDesconto = "";
		if (!promocaoJSON.isNull(TIPO_PROMOCAO))
			this.tipoPromocao = promocaoJSON.getString(TIPO_PROMOCAO);
		else
			this.tipoPromocao = "";
		if (!promocaoJSON.isNull(TITULO))
			this.titulo = promocaoJSON.getString(TITULO);
		else
			this.titulo = "";
		// setDataValidade(0) leaves the date null here, because the field starts null in this
		// constructor.
		if (!promocaoJSON.isNull(VALIDADE))
			this.setDataValidade(promocaoJSON.getLong(VALIDADE));
		else
			this.setDataValidade(0);
		// getInt returns an int, so overload resolution picks setValorAlvo(int), which divides by
		// 100; the literal 0 in the else branch also takes the int overload and gives 0f.
		if (!promocaoJSON.isNull(VALOR_ALVO))
			this.setValorAlvo(promocaoJSON.getInt(VALOR_ALVO));
		else
			this.setValorAlvo(0);
		if (!promocaoJSON.isNull(VALOR_DESCONTO))
			this.setValorDesconto(promocaoJSON.getInt(VALOR_DESCONTO));
		else
			this.setValorDesconto(0);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		PromocaoEstacionamento other = (PromocaoEstacionamento) o;
		if (idPromocao != other.idPromocao) {
			return false;
		}
		return true;
	}

	/**
	 * Folds the high 32 bits of the long id into the low 32 bits, matching Long.hashCode. For
	 * example, id 5 hashes to 5.
	 */
	@Override
	public int hashCode() {
		return (int) (idPromocao ^ (idPromocao >>> 32));
	}

	public long getIdPromocao() {
		return idPromocao;
	}

	public void setIdPromocao(long idPromocao) {
		this.idPromocao = idPromocao;
	}

	public String getBandeira() {
		return bandeira;
	}

	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getImagem() {
		return imagem;
	}

	public void setImagem(String imagem) {
		this.imagem = imagem;
	}

	public String getRegulamento() {
		return regulamento;
	}

	public void setRegulamento(String regulamento) {
		this.regulamento = regulamento;
	}

	public String getTipoDesconto() {
		return tipoDesconto;
	}

	public void setTipoDesconto(String tipoDesconto) {
		this.tipoDesconto = tipoDesconto;
	}

	public String getTipoPromocao() {
		return tipoPromocao;
	}

	public void setTipoPromocao(String tipoPromocao) {
		this.tipoPromocao = tipoPromocao;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public Date getDataValidade() {
		return dataValidade;
	}

	/**
	 * A 0 argument is ignored rather than clearing the field, so calling it with 0 on an object
	 * that already has a date keeps the old date.
	 */
	public void setDataValidade(long dataValidade) {
		if (dataValidade != 0)
			this.dataValidade = new Date(dataValidade);
	}

	public float getValorAlvo() {
		return valorAlvo;
	}

	public void setValorAlvo(float valorAlvo) {
		this.valorAlvo = valorAlvo;
	}

	/**
	 * Takes a value scaled by 100; for example, 1999 stores 19.99f. Passing a float picks the
	 * other overload, which stores the value unchanged.
	 */
	public void setValorAlvo(int valorAlvo) {
		this.valorAlvo = valorAlvo / 100f;
	}

	public float getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(float valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public void setValorDesconto(int valorDesconto) {
		this.valorDesconto = valorDesconto / 100f;
	}

	/**
	 * Android uses this to rebuild instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<PromocaoEstacionamento> CREATOR = new Parcelable.Creator<PromocaoEstacionamento>() {
		public PromocaoEstacionamento createFromParcel(Parcel in) {
			return new PromocaoEstacionamento(in);
		}

		public PromocaoEstacionamento[] newArray(int size) {
			return new PromocaoEstacionamento[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * A null date is written as 0, and the floats are written already divided, so reading them
	 * back must not scale them again. The field order must match readFromParcel.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.idPromocao);
		dest.writeString(this.bandeira);
		dest.writeString(this.descricao);
		dest.writeString(this.imagem);
		dest.writeString(this.regulamento);
		dest.writeString(this.tipoDesconto);
		dest.writeString(this.tipoPromocao);
		dest.writeString(this.titulo);
		dest.writeLong(this.dataValidade == null ? 0 : this.dataValidade
				.getTime());
		dest.writeFloat(this.valorAlvo);
		dest.writeFloat(this.valorDesconto);
	}

	private void readFromParcel(Parcel in) {
		this.idPromocao = in.readLong();
		this.bandeira = in.readString();
		this.descricao = in.readString();
		this.imagem = in.readString();
		this.regulamento = in.readString();
		this.tipoDesconto = in.readString();
		this.tipoPromocao = in.readString();
		this.titulo = in.readString();
		// 0 marks a missing date, as written by writeToParcel
		this.setDataValidade(in.readLong());
		// These are read straight into the fields and not through the int setters, so the stored
		// values are not divided by 100 a second time.
		this.valorAlvo = in.readFloat();
		this.valorDesconto = in.readFloat();
	}

	/**
	 * equals is called on the constant, so a null tipoPromocao returns false instead of throwing.
	 */
	public boolean isCupom() {
		if (PromocaoEstacionamento.CUPOM.equals(tipoPromocao)) {
			return true;
		} else {
			return false;
		}
	}

}
