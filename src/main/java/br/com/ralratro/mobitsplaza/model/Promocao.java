/*
 * Holds one promotion, built either from a JSON object or from a Parcel, and writes itself back to
 * a Parcel so it can be passed between Android components. The JSON constructor reads id, nome and
 * descricao with get* calls, so a missing key throws JSONException. Missing or null optional keys
 * become "" or false. writeToParcel and readFromParcel must handle the same fields in the same
 * order and with the same types. jsonObject is never written, so it is null after a parcel round
 * trip. Equality and hashing depend only on the id.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.ralratro.mobitsplaza.util.UtilString;

import org.json.JSONException;
import org.json.JSONObject;

public class Promocao implements Parcelable {
	private int idPromocao;
	private String nome;
	private String descricao;
	private String validade;
	private String thumb;
	private String chamada;
	private Loja loja;
	private String urlImagem;
	private String urlImagemNotificacao;
	private String url;
	private boolean antecipado;
	private boolean easyPromo;
	private boolean easyPromoInstantaneo;
	/**
	 * Set only when easy_promo or easy_promo_instantaneo is true, and left null otherwise; it
	 * holds the whole source JSON rather than a copy of selected keys.
	 */
	private JSONObject jsonObject;
	/**
	 * Possible values for modoUrl; nothing in this class compares modoUrl with them.
	 */
	public static final String MODO_BROWSER = "browser";
	public static final String MODO_WEBVIEW = "webview";
	private String tituloUrl;
	private String modoUrl;	

	public Promocao() {
	}

	public Promocao(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Each optional key is checked with isNull, which is true both for an absent key and for an
	 * explicit JSON null, so {"id":1,"nome":"a","descricao":"b"} yields "" for validade, imagem,
	 * url, thumb, chamada, tituloUrl and modoUrl, and false for antecipado. loja and
	 * urlImagemNotificacao are not touched here and stay null.
	 */
	public Promocao(JSONObject promocaoJSON) throws JSONException {
		setIdPromocao(promocaoJSON.getInt("id"));
		setNome(promocaoJSON.getString("nome"));
		// Only descricao goes through UtilString.unescape; every other string is stored exactly as
		// received.
		setDescricao(UtilString.unescape(promocaoJSON.getString("descricao")));
		if (!promocaoJSON.isNull("validade")) {
			setValidade(promocaoJSON.getString("validade"));
		} else {
			setValidade("");
		}
		if (!promocaoJSON.isNull("imagem")) {
			setUrlImagem(promocaoJSON.getString("imagem"));
		} else {
			setUrlImagem("");
		}
		if (!promocaoJSON.isNull("url")) {
			setUrl(promocaoJSON.getString("url"));
		} else {
			setUrl("");
		}
		if (!promocaoJSON.isNull("thumb")) {
			setThumb(promocaoJSON.getString("thumb"));
		} else {
			setThumb("");
		}
		if (!promocaoJSON.isNull("chamada")) {
			setChamada(promocaoJSON.getString("chamada"));
		} else {
			setChamada("");
		}
		if (!promocaoJSON.isNull("antecipado")) {
			setAntecipado(promocaoJSON.getBoolean("antecipado"));
		} else {
			setAntecipado(false);
		}
		// optBoolean gives false for a missing or non-boolean value instead of throwing, unlike
		// antecipado, which uses getBoolean. Both flags can be true at once, and either one stores
		// the JSON.
		if (promocaoJSON.optBoolean("easy_promo")) {
			this.easyPromo = true;
			this.jsonObject = promocaoJSON;
		} else {
			this.easyPromo = false;
		}
		if (promocaoJSON.optBoolean("easy_promo_instantaneo")) {
			this.easyPromoInstantaneo = true;
			this.jsonObject = promocaoJSON;
		} else {
			this.easyPromoInstantaneo = false;
		}

		if (!promocaoJSON.isNull("titulo_url")) {
			this.tituloUrl = promocaoJSON.getString("titulo_url");
		} else {
			this.tituloUrl = "";
		}
		
		if (!promocaoJSON.isNull("modo_url")) {
			this.modoUrl = promocaoJSON.getString("modo_url");
		} else {
			this.modoUrl = "";
		}

	}

	/**
	 * Compares only idPromocao, so two objects with the same id but different names or URLs are
	 * equal. The getClass check keeps a subclass instance from ever equaling a Promocao.
	 */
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
		Promocao other = (Promocao) o;
		if (idPromocao != other.idPromocao) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// The id itself is the hash, which stays consistent with equals because equals also looks
		// only at the id.
		return idPromocao;
	}

	public int getIdPromocao() {
		return idPromocao;
	}

	public void setIdPromocao(int idPromocao) {
		this.idPromocao = idPromocao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public void setUrlImagem(String urlImagem) {
		this.urlImagem = urlImagem;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	/**
	 * Falls back from thumb to urlImagem and then to "", so it never returns null. For example,
	 * thumb "" and urlImagem "a.png" gives "a.png", and both null gives "".
	 */
	public String getThumbSafe() {
		if (!TextUtils.isEmpty(this.thumb)) {
			return this.thumb;
		} else if (!TextUtils.isEmpty(this.urlImagem)) {
			return this.urlImagem;
		} else {
			return "";
		}
	}

	public String getChamada() {
		return chamada;
	}

	public void setChamada(String chamada) {
		this.chamada = chamada;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTituloUrl() {
		return tituloUrl;
	}

	public void setTituloUrl(String tituloUrl) {
		this.tituloUrl = tituloUrl;
	}

	public String getModoUrl() {
		return modoUrl;
	}

	public void setModoUrl(String modoUrl) {
		this.modoUrl = modoUrl;
	}

	public String getUrlImagemNotificacao() {
		return urlImagemNotificacao;
	}

	public void setUrlImagemNotificacao(String urlImagemNotificacao) {
		this.urlImagemNotificacao = urlImagemNotificacao;
	}

	public Loja getLoja() {
		return loja;
	}

	public void setLoja(Loja loja) {
		this.loja = loja;
	}

	public String getValidade() {
		return validade;
	}

	public void setValidade(String validade) {
		this.validade = validade;
	}

	public boolean isAntecipado() {
		return antecipado;
	}

	public void setAntecipado(boolean antecipado) {
		this.antecipado = antecipado;
	}

	public boolean isEasyPromo() {
		return easyPromo;
	}

	public void setEasyPromo(boolean easyPromo) {
		this.easyPromo = easyPromo;
	}

	public boolean isEasyPromoInstantaneo() {
		return easyPromoInstantaneo;
	}

	public void setEasyPromoInstantaneo(boolean easyPromoInstantaneo) {
		this.easyPromoInstantaneo = easyPromoInstantaneo;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}

	/**
	 * Android uses this to rebuild instances; createFromParcel delegates to the Parcel constructor
	 * and readFromParcel.
	 */
	public static final Parcelable.Creator<Promocao> CREATOR = new Parcelable.Creator<Promocao>() {
		public Promocao createFromParcel(Parcel in) {
			return new Promocao(in);
		}

		public Promocao[] newArray(int size) {
			return new Promocao[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order is the contract with readFromParcel: inserting or reordering a field here
	 * without the same change there shifts every later read. Booleans go out as a byte of 1 or 0.
	 * loja is nested through writeParcelable with the same flags.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.idPromocao);
		dest.writeString(this.nome);
		dest.writeString(this.descricao);
		dest.writeString(this.url);
		dest.writeString(this.urlImagem);
		dest.writeString(this.chamada);
		dest.writeString(this.thumb);
		dest.writeString(this.validade);
		dest.writeParcelable(this.loja, flags);
		dest.writeString(this.tituloUrl);
		dest.writeString(this.modoUrl);
		dest.writeString(this.urlImagemNotificacao);
		dest.writeByte((byte) (this.easyPromo ? 1 : 0));
		dest.writeByte((byte) (this.easyPromoInstantaneo ? 1 : 0));
		dest.writeByte((byte) (this.antecipado ? 1 : 0));
	}

	/**
	 * Reads in exactly the order writeToParcel wrote. A boolean is true only when its byte equals
	 * 1.
	 */
	private void readFromParcel(Parcel in) {
		this.idPromocao = in.readInt();
		this.nome = in.readString();
		this.descricao = in.readString();
		this.url = in.readString();
		this.urlImagem = in.readString();
		this.chamada = in.readString();
		this.thumb = in.readString();
		this.validade = in.readString();
		// The Loja class loader is passed so the nested Parcelable can be located when it is
		// unparceled.
		this.loja = in.readParcelable(Loja.class.getClassLoader());
		this.tituloUrl = in.readString();
		this.modoUrl = in.readString();
		this.urlImagemNotificacao = in.readString();
		this.easyPromo = in.readByte() == (byte) 1;
		this.easyPromoInstantaneo = in.readByte() == (byte) 1;
		this.antecipado = in.readByte() == (byte) 1;
	}
}
