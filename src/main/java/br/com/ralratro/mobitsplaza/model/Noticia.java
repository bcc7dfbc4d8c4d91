/*
 * Models a news item that is built from a JSON object or restored from an Android Parcel, and is
 * sorted newest first. The JSON constructor fills the optional text fields with empty strings and
 * parses the publication date with the JSON input pattern. writeToParcel and readFromParcel must
 * keep the same field order for a round trip to work. Equality and hashing use only the title,
 * while compareTo orders by date and breaks ties by title; the two formatting methods expect the
 * date to be set.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Noticia implements Parcelable, Comparable<Noticia> {

	public static final String FORMATO_DATETIME_ENTRADA =
			"EEE, dd MMM yyyy HH:mm:ss Z";

	public static final String FORMATO_DATETIME_ENTRADA_JSON =
			"yyyy-MM-dd'T'HH:mm:ssZ";

	public static final String FORMATO_DATETIME_SAIDA =
			"dd/MM/yy HH:mm:ss";

	public static final String FORMATO_DATETIME_SAIDA_SEM_HORARIO =
			"dd/MM/yy";

	public static final String FORMATO_DATETIME_DIA_BARRA_MES = "dd/MM";

	/**
	 * Matches a sign followed by four digits, the numeric zone offset form such as "-0300" that
	 * the Z pattern letter reads.
	 */
	public static final String REGEX_SUBSTITUIR = "[\\+\\-][0-9]{4}";

	public static final Parcelable.Creator<Noticia> CREATOR =
			new Parcelable.Creator<Noticia>() {

				public Noticia createFromParcel(Parcel in) {
					return new Noticia(in);
				}

				public Noticia[] newArray(int size) {
					return new Noticia[size];
				}
			};

	private String titulo;

	private String descricao;

	private String content;

	protected Date data;

	private String url;

	private String urlImagem;

	public Noticia() {
		// Construtor padrão.
	}

	/**
	 * titulo and conteudo are required, because getString throws JSONException when either is
	 * missing or null. isNull is also true for a missing key, so absent optional fields become
	 * empty strings, except the date, which stays null.
	 */
	public Noticia(JSONObject json) throws JSONException {
		setTitulo(json.getString("titulo"));
		setContent(json.getString("conteudo"));

		if (!json.isNull("descricao")) {
			setDescricao(json.getString("descricao"));
		} else {
			setDescricao("");
		}

		if (!json.isNull("url_imagem_titulo")) {
			setUrlImagem(json.getString("url_imagem_titulo"));
		} else {
			setUrlImagem("");
		}

		if (!json.isNull("data_publicacao")) {
			Date date = null;

			SimpleDateFormat sdf = new SimpleDateFormat(
					Noticia.FORMATO_DATETIME_ENTRADA_JSON, Locale.US);

			// A string that does not match the pattern only prints the stack trace, so the item is
			// kept with a null date instead of failing the whole object.
			try {
				date = sdf.parse(json.getString("data_publicacao"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			setData(date);
		}

		if (!json.isNull("link")) {
			setUrl(json.getString("link"));
		} else {
			setUrl("");
		}
	}

	public Noticia(Parcel in) {
		readFromParcel(in);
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

		Noticia other = (Noticia) obj;

		// Only the title decides equality, so two items with the same title but different content
		// or dates are equal; hashCode uses the same field to stay consistent.
		if (titulo == null) {
			if (other.titulo != null) {
				return false;
			}
		} else if (!titulo.equals(other.titulo)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		return titulo != null ? titulo.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(titulo);
		dest.writeString(content);
		dest.writeString(descricao);
		// A null date is written as 0, and readFromParcel reads 0 back as null.
		dest.writeLong(data != null ? data.getTime() : 0L);
		dest.writeString(url);
		dest.writeString(urlImagem);
	}

	protected void readFromParcel(Parcel in) {
		titulo = in.readString();
		content = in.readString();
		descricao = in.readString();
		data = UtilData.dataOuNull(in.readLong());
		url = in.readString();
		urlImagem = in.readString();
	}

	@Override
	public int compareTo(Noticia outra) {
		int retorno;

		if (outra == null) {

			retorno = 1;

		} else {

			// Dates are compared first, and on a tie, including both null, the titles decide in
			// plain String order. For example, if this item is newer, compararDatas is positive,
			// the negation below makes it negative, and this item sorts first.
			if (compararDatas(this.data, outra.getData()) == 0) {

				retorno = this.titulo.compareTo(outra.getTitulo());

			} else {
                
                /* Inverte a ordem para fazer ter as mais novas em primeiro */
				retorno = 0 - compararDatas(this.data, outra.getData());
			}
		}

		return retorno;
	}

	/**
	 * A null date is taken as older than any other date, so it sorts last.
	 */
	private static int compararDatas(Date a, Date b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public void setUrlImagem(String urlImagem) {
		this.urlImagem = urlImagem;
	}

	public String getDataStringNormal() {
		SimpleDateFormat formatter;

		Calendar c = Calendar.getInstance();
		c.setTime(data);

		// Only an exact midnight in the device's default time zone, down to the millisecond,
		// prints just day/month/two-digit year; any other instant prints the time as well.
		if (c.get(Calendar.HOUR_OF_DAY) == 0 && c.get(Calendar.MINUTE) == 0
				&& c.get(Calendar.SECOND) == 0
				&& c.get(Calendar.MILLISECOND) == 0) {

			formatter = new SimpleDateFormat(Noticia.FORMATO_DATETIME_SAIDA_SEM_HORARIO);
		} else {
			formatter = new SimpleDateFormat(Noticia.FORMATO_DATETIME_SAIDA);
		}

		return formatter.format(data);
	}

	public String getDataDiaMesBarra() {
		SimpleDateFormat formatter;

		// Formats in the device's default time zone, like getDataStringNormal, and expects data to
		// be non-null.
		formatter = new SimpleDateFormat(Noticia.FORMATO_DATETIME_DIA_BARRA_MES);

		return formatter.format(data);
	}
}
