package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Category of neighbourhood services from /servicos.json ("categoria" objects). The JSON constructor
 * reads only the name; ConexaoServicosDoBairro parses the "servicos" array itself and hands the list
 * in through setServicos. The list screens pass categories as a Parcelable ArrayList.
 */
public class CategoriaServico implements Parcelable {

	private static final String VALUE_NOME = "nome";

	private String nome;
	private ArrayList<Servico> servicos;

	/**
	 * "nome" is required. The service list starts empty.
	 */
	public CategoriaServico(JSONObject json) throws JSONException {
		this.nome = json.getString(VALUE_NOME);
		this.servicos = new ArrayList<Servico>();
	}

	public CategoriaServico(Parcel in) {
		readFromParcel(in);
	}

	public String getNome() {
		return nome;
	}

	/**
	 * Returns the live list. Never null after either constructor.
	 */
	public ArrayList<Servico> getServicos() {
		return servicos;
	}

	public void setServicos(ArrayList<Servico> servicos) {
		this.servicos = servicos;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nome);
		dest.writeTypedList(servicos);
	}

	private void readFromParcel(Parcel in) {
		nome = in.readString();
		servicos = in.createTypedArrayList(Servico.CREATOR);
		if (servicos == null) {
			servicos = new ArrayList<Servico>();
		}
	}

	public static final Parcelable.Creator<CategoriaServico> CREATOR = new Parcelable.Creator<CategoriaServico>() {
		public CategoriaServico createFromParcel(Parcel in) {
			return new CategoriaServico(in);
		}

		public CategoriaServico[] newArray(int size) {
			return new CategoriaServico[size];
		}
	};
}
