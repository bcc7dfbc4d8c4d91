package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.ralratro.mobitsplaza.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A service of the mall itself (/api/v1/conf/servicos.json, a bare array of these objects), shown
 * as a section header followed by one row per contact. The list screen passes the services as a
 * Parcelable ArrayList.
 */
public class ServicoShopping implements Parcelable {

	private static final String VALUE_TITULO = "titulo";
	private static final String VALUE_DESCRICAO = "descricao";
	private static final String VALUE_IMAGEM = "imagem";
	private static final String VALUE_LOCALIZACAO = "localizacao";
	private static final String VALUE_CONTATOS = "contatos";

	private String titulo;
	private String descricao;
	private String urlImagem;
	private String localizacao;
	private ArrayList<Contato> listaContatosServico;

	/**
	 * Every key is optional. The strings stay null when absent ("descricao" may hold HTML, and
	 * "imagem" must be an absolute URL because the list loads it as it is). "contatos" is an array
	 * of Contato objects and defaults to an empty list.
	 */
	public ServicoShopping(JSONObject json) throws JSONException {
		if (!json.isNull(VALUE_TITULO)) {
			this.titulo = json.getString(VALUE_TITULO);
		}
		if (!json.isNull(VALUE_DESCRICAO)) {
			this.descricao = json.getString(VALUE_DESCRICAO);
		}
		if (!json.isNull(VALUE_IMAGEM)) {
			this.urlImagem = json.getString(VALUE_IMAGEM);
		}
		if (!json.isNull(VALUE_LOCALIZACAO)) {
			this.localizacao = json.getString(VALUE_LOCALIZACAO);
		}

		this.listaContatosServico = new ArrayList<Contato>();
		if (!json.isNull(VALUE_CONTATOS)) {
			JSONArray contatosJSON = json.getJSONArray(VALUE_CONTATOS);
			for (int i = 0; i < contatosJSON.length(); i++) {
				this.listaContatosServico.add(new Contato(contatosJSON.getJSONObject(i)));
			}
		}
	}

	public ServicoShopping(Parcel in) {
		titulo = in.readString();
		descricao = in.readString();
		urlImagem = in.readString();
		localizacao = in.readString();
		listaContatosServico = in.createTypedArrayList(Contato.CREATOR);
		if (listaContatosServico == null) {
			listaContatosServico = new ArrayList<Contato>();
		}
	}

	public String getTitulo() {
		return titulo;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public String getLocalizacao() {
		return localizacao;
	}

	/**
	 * Never null after either constructor.
	 */
	public List<Contato> getListaContatosServico() {
		return listaContatosServico;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must write in the order the Parcel constructor reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(titulo);
		dest.writeString(descricao);
		dest.writeString(urlImagem);
		dest.writeString(localizacao);
		dest.writeTypedList(listaContatosServico);
	}

	public static final Parcelable.Creator<ServicoShopping> CREATOR = new Parcelable.Creator<ServicoShopping>() {
		public ServicoShopping createFromParcel(Parcel in) {
			return new ServicoShopping(in);
		}

		public ServicoShopping[] newArray(int size) {
			return new ServicoShopping[size];
		}
	};

	/**
	 * One way of reaching a service. "tipo" is 1 phone, 2 WhatsApp, 3 e-mail or 4 url; "descricao"
	 * is the text on the button, which is also the number or address the adapter dials or mails;
	 * "url" is what a type-4 contact opens, and falls back to "descricao" when absent.
	 */
	public static class Contato implements Parcelable {

		public static final int TIPO_TELEFONE = 1;
		public static final int TIPO_WHATSAPP = 2;
		public static final int TIPO_EMAIL = 3;
		public static final int TIPO_URL = 4;

		private static final String VALUE_TIPO = "tipo";
		private static final String VALUE_DESCRICAO = "descricao";
		private static final String VALUE_URL = "url";

		private int tipoContato;
		private String descricao;
		private String url;

		/**
		 * "tipo" is required (a number, or a numeric string). A type outside 1 to 4 is kept, and the
		 * adapter then does nothing on click.
		 */
		public Contato(JSONObject json) throws JSONException {
			this.tipoContato = json.getInt(VALUE_TIPO);
			if (!json.isNull(VALUE_DESCRICAO)) {
				this.descricao = json.getString(VALUE_DESCRICAO);
			}
			if (!json.isNull(VALUE_URL)) {
				this.url = json.getString(VALUE_URL);
			} else if (this.tipoContato == TIPO_URL) {
				this.url = this.descricao;
			}
		}

		public Contato(Parcel in) {
			tipoContato = in.readInt();
			descricao = in.readString();
			url = in.readString();
		}

		public int getTipoContato() {
			return tipoContato;
		}

		public String getDescricao() {
			return descricao;
		}

		public String getUrl() {
			return url;
		}

		/**
		 * Icon drawn at the left of the contact button; 0 (no icon) for an unknown type.
		 */
		public int getImagemResource() {
			switch (tipoContato) {
				case TIPO_TELEFONE:
					return R.drawable.ico_contato_telefone;
				case TIPO_WHATSAPP:
					return R.drawable.ico_contato_whatsapp;
				case TIPO_EMAIL:
					return R.drawable.ico_contato_email;
				case TIPO_URL:
					return R.drawable.ico_contato_url;
				default:
					return 0;
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(tipoContato);
			dest.writeString(descricao);
			dest.writeString(url);
		}

		public static final Parcelable.Creator<Contato> CREATOR = new Parcelable.Creator<Contato>() {
			public Contato createFromParcel(Parcel in) {
				return new Contato(in);
			}

			public Contato[] newArray(int size) {
				return new Contato[size];
			}
		};
	}
}
