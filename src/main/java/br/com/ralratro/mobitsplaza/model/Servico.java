package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Neighbourhood service from /servicos.json, where each one is wrapped in "servico" inside its
 * category. ConexaoServicosDoBairro copies the category name onto it with setCategoria. It travels
 * to ServicoActivity and ServicoFragment as a Parcelable.
 */
public class Servico implements Parcelable {

	private static final String VALUE_ID = "id";
	private static final String VALUE_NOME = "nome";
	private static final String VALUE_DESCRICAO = "descricao";
	private static final String VALUE_IMAGEM = "imagem";
	private static final String VALUE_ENDERECO = "endereco";
	private static final String VALUE_EMAIL = "email";
	private static final String VALUE_URL = "url";
	private static final String VALUE_TELEFONES = "telefones";
	private static final String VALUE_LATITUDE = "latitude";
	private static final String VALUE_LONGITUDE = "longitude";

	private int id;
	private String nome;
	private String descricao;
	private String urlImagem;
	private String endereco;
	private String email;
	private String url;
	private String categoria;
	private ArrayList<String> telefones;
	private Double latitude;
	private Double longitude;

	/**
	 * Only "nome" is required. "id" defaults to 0, the optional strings stay null, "telefones" (an
	 * array of strings) defaults to an empty list, and latitude and longitude stay null when
	 * absent; the detail screen disables the map button for a null or zero coordinate. "imagem" is
	 * a path relative to the base URL.
	 */
	public Servico(JSONObject json) throws JSONException {
		this.nome = json.getString(VALUE_NOME);

		if (!json.isNull(VALUE_ID)) {
			this.id = json.getInt(VALUE_ID);
		}
		if (!json.isNull(VALUE_DESCRICAO)) {
			this.descricao = json.getString(VALUE_DESCRICAO);
		}
		if (!json.isNull(VALUE_IMAGEM)) {
			this.urlImagem = json.getString(VALUE_IMAGEM);
		}
		if (!json.isNull(VALUE_ENDERECO)) {
			this.endereco = json.getString(VALUE_ENDERECO);
		}
		if (!json.isNull(VALUE_EMAIL)) {
			this.email = json.getString(VALUE_EMAIL);
		}
		if (!json.isNull(VALUE_URL)) {
			this.url = json.getString(VALUE_URL);
		}

		this.telefones = new ArrayList<String>();
		if (!json.isNull(VALUE_TELEFONES)) {
			JSONArray telefonesJSON = json.getJSONArray(VALUE_TELEFONES);
			for (int x = 0; x < telefonesJSON.length(); x++) {
				this.telefones.add(telefonesJSON.getString(x));
			}
		}

		if (!json.isNull(VALUE_LATITUDE)) {
			this.latitude = json.getDouble(VALUE_LATITUDE);
		}
		if (!json.isNull(VALUE_LONGITUDE)) {
			this.longitude = json.getDouble(VALUE_LONGITUDE);
		}
	}

	public Servico(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Two services are equal when id, name and category match, so the list highlight still finds
	 * a service after it went through a parcel.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		Servico other = (Servico) obj;
		return this.id == other.id && igual(this.nome, other.nome) && igual(this.categoria, other.categoria);
	}

	@Override
	public int hashCode() {
		return 31 * id + (nome != null ? nome.hashCode() : 0);
	}

	private static boolean igual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public String getNome() {
		return nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public String getEndereco() {
		return endereco;
	}

	public String getEmail() {
		return email;
	}

	public String getUrl() {
		return url;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	/**
	 * Never null after the JSON or parcel constructor.
	 */
	public ArrayList<String> getTelefones() {
		return telefones;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match readFromParcel field for field. The coordinates go as a presence
	 * byte followed by the value, so null survives the round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(nome);
		dest.writeString(descricao);
		dest.writeString(urlImagem);
		dest.writeString(endereco);
		dest.writeString(email);
		dest.writeString(url);
		dest.writeString(categoria);
		dest.writeStringList(telefones);
		escreverDouble(dest, latitude);
		escreverDouble(dest, longitude);
	}

	private void readFromParcel(Parcel in) {
		id = in.readInt();
		nome = in.readString();
		descricao = in.readString();
		urlImagem = in.readString();
		endereco = in.readString();
		email = in.readString();
		url = in.readString();
		categoria = in.readString();
		telefones = in.createStringArrayList();
		if (telefones == null) {
			telefones = new ArrayList<String>();
		}
		latitude = lerDouble(in);
		longitude = lerDouble(in);
	}

	private static void escreverDouble(Parcel dest, Double valor) {
		dest.writeByte((byte) (valor != null ? 1 : 0));
		if (valor != null) {
			dest.writeDouble(valor);
		}
	}

	private static Double lerDouble(Parcel in) {
		return in.readByte() == 1 ? in.readDouble() : null;
	}

	public static final Parcelable.Creator<Servico> CREATOR = new Parcelable.Creator<Servico>() {
		public Servico createFromParcel(Parcel in) {
			return new Servico(in);
		}

		public Servico[] newArray(int size) {
			return new Servico[size];
		}
	};
}
