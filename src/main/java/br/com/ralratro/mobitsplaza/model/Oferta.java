/*
 * Models a store offer built from a JSON object or restored from a Parcel, with up to five photo
 * URLs and an optional linked Loja. The JSON constructor requires name, first photo, id and
 * description, fills the other photos, thumbnail and highlight with empty strings when they are
 * absent, and leaves the price null. The Loja is set only through setLoja or a Parcel, never from
 * JSON. Identity rests on idOferta, sorting uses the name under Brazilian Portuguese collation,
 * and writeToParcel and readFromParcel must list the fields in the same order.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.ralratro.mobitsplaza.util.UtilString;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Oferta implements Parcelable, Comparable<Oferta> {

	public static final Parcelable.Creator<Oferta> CREATOR =
			new Parcelable.Creator<Oferta>() {

				public Oferta createFromParcel(Parcel in) {
					return new Oferta(in);
				}

				public Oferta[] newArray(int size) {
					return new Oferta[size];
				}
			};

	private String nome;

	/**
	 * Boxed so a missing price stays null rather than becoming 0.0.
	 */
	private Double preco;

	private String thumb;

	private String descricao;

	private int idOferta;

	private String destaque;

	private String foto_1;

	private String foto_2;

	private String foto_3;

	private String foto_4;

	private String foto_5;

	private Loja loja;

	public Oferta() {
		/*
         * Construtor default
         */
	}

	public Oferta(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Each getString or getInt on a required key throws JSONException when the key is missing or
	 * null, so an offer without nome, foto_1, id or descricao fails as a whole.
	 */
	public Oferta(JSONObject json) throws JSONException {
		setNome(json.getString("nome"));
		setFoto_1(json.getString("foto_1"));
		setIdOferta(json.getInt("id"));
		setDescricao(UtilString.unescape(json.getString("descricao")));

		if (!json.isNull("foto_2")) {
			setFoto_2(json.getString("foto_2"));
		} else {
			setFoto_2("");
		}
		if (!json.isNull("foto_3")) {
			setFoto_3(json.getString("foto_3"));
		} else {
			setFoto_3("");
		}
		if (!json.isNull("foto_4")) {
			setFoto_4(json.getString("foto_4"));
		} else {
			setFoto_4("");
		}
		if (!json.isNull("foto_5")) {
			setFoto_5(json.getString("foto_5"));
		} else {
			setFoto_5("");
		}
		if (!json.isNull("thumb")) {
			setThumb(json.getString("thumb"));
		} else {
			setThumb("");
		}
		if (!json.isNull("preco")) {
			setPreco(json.getDouble("preco"));
		} else {
			setPreco(null);
		}
		if (!json.isNull("destaque")) {
			setDestaque(json.getString("destaque"));
		} else {
			setDestaque("");
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		Oferta other = (Oferta) obj;

		// Two offers are equal when they share idOferta, whatever their names or photos; hashCode
		// returns the id itself to match.
		if (idOferta != other.idOferta) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return idOferta;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(nome);
		// writeSerializable carries a null price through as null, which writeDouble could not do.
		dest.writeSerializable(preco);
		dest.writeString(thumb);
		dest.writeString(descricao);
		dest.writeInt(idOferta);
		dest.writeString(destaque);
		dest.writeString(foto_1);
		dest.writeString(foto_2);
		dest.writeString(foto_3);
		dest.writeString(foto_4);
		dest.writeString(foto_5);
		// A null Loja is written and read back as null.
		dest.writeParcelable(loja, flags);

	}

	private void readFromParcel(Parcel in) {
		nome = in.readString();
		preco = (Double) in.readSerializable();
		thumb = in.readString();
		descricao = in.readString();
		idOferta = in.readInt();
		destaque = in.readString();
		foto_1 = in.readString();
		foto_2 = in.readString();
		foto_3 = in.readString();
		foto_4 = in.readString();
		foto_5 = in.readString();
		// Loja's class loader is passed so the nested Parcelable class can be found when the
		// Parcel is read.
		loja = in.readParcelable(Loja.class.getClassLoader());
	}

	@Override
	public int compareTo(Oferta another) {
		int retorno;

		if (another == null) {

			retorno = 1;

		} else {

			// A pt-BR Collator ranks accented letters next to their base letters, so a name
			// starting with "É" sorts among the "E" names instead of after "Z" as String.compareTo
			// would place it.
			Collator collator = Collator.getInstance(new Locale("pt", "BR"));

			retorno = collator.compare(this.getNome(), another.getNome());
		}

		return retorno;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Double getPreco() {
		return preco;
	}

	public void setPreco(Double preco) {
		this.preco = preco;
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

	public int getIdOferta() {
		return idOferta;
	}

	public void setIdOferta(int idOferta) {
		this.idOferta = idOferta;
	}

	public String getFoto_1() {
		return foto_1;
	}

	public void setFoto_1(String foto_1) {
		this.foto_1 = foto_1;
	}

	public String getFoto_2() {
		return foto_2;
	}

	public void setFoto_2(String foto_2) {
		this.foto_2 = foto_2;
	}

	public String getFoto_3() {
		return foto_3;
	}

	public void setFoto_3(String foto_3) {
		this.foto_3 = foto_3;
	}

	public String getFoto_4() {
		return foto_4;
	}

	public void setFoto_4(String foto_4) {
		this.foto_4 = foto_4;
	}

	public String getFoto_5() {
		return foto_5;
	}

	public void setFoto_5(String foto_5) {
		this.foto_5 = foto_5;
	}

	public String getDestaque() {
		return destaque;
	}

	public void setDestaque(String destaque) {
		this.destaque = destaque;
	}

	public Loja getLoja() {
		return loja;
	}

	public void setLoja(Loja loja) {
		this.loja = loja;
	}

	public ArrayList<String> getUrlFotos() {
		ArrayList<String> imgsLojas = new ArrayList<>();

		// TextUtils.isEmpty treats null and "" alike, so the list holds only the filled photos, in
		// slot order 1 to 5; for example, with foto_1 and foto_3 filled the list has two entries.
		if (!TextUtils.isEmpty(foto_1)) {
			imgsLojas.add(foto_1);
		}

		if (!TextUtils.isEmpty(foto_2)) {
			imgsLojas.add(foto_2);
		}

		if (!TextUtils.isEmpty(foto_3)) {
			imgsLojas.add(foto_3);
		}

		if (!TextUtils.isEmpty(foto_4)) {
			imgsLojas.add(foto_4);
		}

		if (!TextUtils.isEmpty(foto_5)) {
			imgsLojas.add(foto_5);
		}

		return imgsLojas;
	}

	public String getThumbSafe() {
		// The fallback to foto_1 applies only to null; the empty string the JSON constructor
		// stores for a missing thumb is returned unchanged.
		String imgThumb = thumb;

		if (imgThumb == null) {
			imgThumb = foto_1;
		}

		return imgThumb;
	}

	public String getDestaqueSafe() {
		String path;

		// Same rule as getThumbSafe: only a null highlight falls back to foto_1, while an empty
		// one is returned as is.
		if (destaque != null) {
			path = destaque;
		} else {
			path = foto_1;
		}

		return path;
	}
}
