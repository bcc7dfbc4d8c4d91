/*
 * Models a store, filled from a JSON object, from a name, segment and floor list, from a Parcel,
 * or left empty for setters. The JSON constructor reads the required keys first, then each
 * optional key only when present and non-null. The partner URLs depend on the food flag read
 * earlier. writeToParcel and readFromParcel must keep the same field order, since a Parcel is read
 * back by position. Floors and phones become comma-joined display text, or delimited storage text
 * that the static parsers turn back into lists. Equality and hash use only the store id.
 */
package br.com.ralratro.mobitsplaza.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.com.ralratro.mobitsplaza.util.UtilString;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Loja implements Parcelable
{
	/**
	 * Compared case-insensitively with the "tipo" of the table-reservation and partner-showcase
	 * objects; only that type lets the partner URL be stored.
	 */
	public static final String TAGME = "tagme";

	/**
	 * The two display separators strip the same two characters at the end of the join.
	 */
	private static final String SEPARADOR_TELEFONES = ", ";
	private static final String SEPARADOR_PISOS = ", ";
	/**
	 * The storage separators are repeated as literals in parsearPisos and parsearTelefones, so a
	 * change here must be made there too. A phone containing "," or a floor name containing "::"
	 * or ",," will not split back the same way.
	 */
	private static final String SEPARADOR_DE_TELEFONES_PARA_BD = ",";
	private static final String SEPARADOR_DE_PISOS_PARA_BD = ",,";
	private static final String SEPARADOR_DE_PROPRIEDADES_DE_PISOS_PARA_BD = "::";

	private String nome;
	private String segmento;
	private String descricao;
	private String url;
	private String email;
	private String urlImagem;
	private String urlThumb;
	private ArrayList<String> telefones;
	private ArrayList<Piso> pisos;
	private int idLoja;
	private float latitude;
	private float longitude;
	private int idPisoLocalizacao;
	private String luc;

	private String reservaMesaUrl;
	private String reservaMesaTipo;
	private String vitrineUrl;
	private String vitrineTipo;
	private boolean alimentacao;
	private boolean vitrine;
	private boolean promocao;
	private Onyo onyo;

	private String urlPisoLocalizacao;
	private boolean temCupom;
	private String area;


	/**
	 * "nome", "id" and "alimentacao" are required: a missing key makes getString/getInt/getBoolean
	 * throw JSONException. Every other key is read only when isNull is false, which covers both an
	 * absent key and an explicit JSON null. Otherwise the field keeps its default (null or false).
	 */
	public Loja(JSONObject json) throws JSONException {
		this.setNome(json.getString("nome"));
		this.setIdLoja(json.getInt("id"));
		// Must run before the reservation and showcase blocks, because they test isAlimentacao().
		this.setAlimentacao(json.getBoolean("alimentacao"));
		if (!json.isNull("imagem"))
		{
			this.setUrlImagem(json.getString("imagem"));
		}

		if (!json.isNull("thumb"))
		{
			this.setUrlThumb(json.getString("thumb"));
		}

		if (!json.isNull("url"))
		{
			this.setUrl(json.getString("url"));
		}

		if (!json.isNull("descricao"))
		{
			this.setDescricao(UtilString.unescape(json.getString("descricao")));
		}

		if (!json.isNull("email"))
		{
			this.setEmail(json.getString("email"));
		}

		if (!json.isNull("promo"))
		{
			this.setPromocao(json.getBoolean("promo"));
		}

		if (!json.isNull("vitrine"))
		{
			this.setVitrine(json.getBoolean("vitrine"));
		}

		if (!json.isNull("telefones"))
		{
			ArrayList<String> telefones = new ArrayList<String>();
			JSONArray telefonesJSON = json.getJSONArray("telefones");
			for (int x = 0; x < telefonesJSON.length(); x++)
			{
				telefones.add(telefonesJSON.getString(x));
			}
			this.setTelefones(telefones);
		}

		// getString returns a nested object as its JSON text, so this skips a value that is the
		// empty string. getJSONObject would throw on such a value.
		if (!json.isNull("reserva_de_mesa") && !json.getString("reserva_de_mesa").isEmpty())
		{
			JSONObject reservaDeMesaJSON = json.getJSONObject("reserva_de_mesa");
			if (!reservaDeMesaJSON.isNull("tipo"))
			{
				// The type is kept even when the URL is not. For example, tipo "TagMe" with a url
				// on a store whose alimentacao is false stores the type, and reservaMesaUrl stays
				// null.
				this.setReservaMesaTipo(reservaDeMesaJSON.getString("tipo"));
				if (reservaDeMesaJSON.getString("tipo").equalsIgnoreCase(Loja.TAGME) && !reservaDeMesaJSON.isNull("url") && this.isAlimentacao())
				{
					this.setReservaMesaUrl(reservaDeMesaJSON.getString("url"));
				}

			}
		}

		if (!json.isNull("vitrine_parceiro") && !json.getString("vitrine_parceiro").isEmpty())
		{
			JSONObject vitrineParceiroJSON = json.getJSONObject("vitrine_parceiro");
			if (!vitrineParceiroJSON.isNull("tipo"))
			{
				// Same rule as the reservation block: the type is always stored, but the URL only
				// for a tagme type on a food store.
				this.setVitrineTipo(vitrineParceiroJSON.getString("tipo"));
				if (vitrineParceiroJSON.getString("tipo").equalsIgnoreCase(Loja.TAGME) && !vitrineParceiroJSON.isNull("url") && this.isAlimentacao())
				{
					this.setVitrineUrl(vitrineParceiroJSON.getString("url"));
				}
			}
		}

		if (!json.isNull("segmento"))
		{
			// The segment arrives as an object and only its inner "nome" is kept; a missing inner
			// "nome" throws JSONException.
			JSONObject segmento = json.getJSONObject("segmento");
			this.setSegmento(segmento.getString("nome"));
		}

		if (!json.isNull("onyo")) {
			JSONObject onyoJSON = json.getJSONObject("onyo");
			Onyo onyo = new Onyo(onyoJSON);
			this.setOnyo(onyo);
		}

		if (!json.isNull("tem_cupom"))
		{
			this.setTemCupom(json.getBoolean("tem_cupom"));
		}

		if (!json.isNull("area"))
		{
			this.setArea(json.getString("area"));
		}
	}
	
	/**
	 * telefones stays null here, so set phones before calling getTelefonesEmString or
	 * getTelefonesParaBD, which iterate it.
	 */
	public Loja(String pNome, String pSegmento, ArrayList<Piso> pPisos)
	{
		this.nome = pNome;
		this.segmento = pSegmento;
		this.pisos = pPisos;
	}
	
	public Loja ()
	{
		
	}	
	
	/**
	 * Used by CREATOR to rebuild a store written by writeToParcel.
	 */
	public Loja(Parcel pParcel)
	{
		readFromParcel(pParcel);
	}

	/**
	 * Two stores are equal when their ids match, even if every other field differs. hashCode
	 * returns the same id, so the pair stays consistent for hash collections.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Loja other = (Loja) obj;
		if (this.idLoja != other.idLoja)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return idLoja;
	}
	
	public String getNome() 
	{
		return nome;
	}
	
	public void setNome(String nome) 
	{
		this.nome = nome;
	}
	
	public String getSegmento() 
	{
		return segmento;
	}
	
	public void setSegmento(String segmento) 
	{
		this.segmento = segmento;
	}
	
	public String getDescricao() 
	{
		return descricao;
	}
	
	public void setDescricao(String descricao) 
	{
		this.descricao = descricao;
	}
	
	public String getUrl() 
	{
		return url;
	}
	
	public void setUrl(String url) 
	{
		this.url = url;
	}
	
	public String getEmail() 
	{
		return email;
	}
	
	public void setEmail(String email) 
	{
		this.email = email;
	}
	
	public String getUrlImagem() 
	{
		return urlImagem;
	}
	
	public void setUrlImagem(String urlImagem) 
	{
		this.urlImagem = urlImagem;
	}
	
	public String getUrlThumb() 
	{
		return urlThumb;
	}
	
	public void setUrlThumb(String urlThumb) 
	{
		this.urlThumb = urlThumb;
	}
	
	public int getIdLoja() 
	{
		return idLoja;
	}
	
	public void setIdLoja(int idLoja) 
	{
		this.idLoja = idLoja;
	}
	
	public ArrayList<Piso> getPisos() 
	{
		return pisos;
	}
	
	public void setPisos(ArrayList<Piso> pisos) 
	{
		this.pisos = pisos;
	}
	
	public ArrayList<String> getTelefones() 
	{
		return telefones;
	}
	
	public void setTelefones(ArrayList<String> telefones) 
	{
		this.telefones = telefones;
	}

	public boolean isAlimentacao() 
	{
		return alimentacao;
	}
	
	public void setAlimentacao(boolean alimentacao) 
	{
		this.alimentacao = alimentacao;
	}

	public float getLatitude() 
	{
		return latitude;
	}
	
	public void setLatitude(float latitude) 
	{
		this.latitude = latitude;
	}
	
	public float getLongitude() 
	{
		return longitude;
	}
	
	public void setLongitude(float longitude) 
	{
		this.longitude = longitude;
	}
	
	public int getIdPisoLocalizacao() 
	{
		return idPisoLocalizacao;
	}
	
	public void setIdPisoLocalizacao(int idPisoLocalizacao) 
	{
		this.idPisoLocalizacao = idPisoLocalizacao;
	}

	public String getLuc() 
	{
		return luc;
	}
	
	public void setLuc(String luc) 
	{
		this.luc = luc;
	}
	
	public boolean isVitrine()
	{
		return vitrine;
	}

	public String getReservaMesaUrl() {
		return reservaMesaUrl;
	}

	public void setReservaMesaUrl(String reservaMesaUrl) {
		this.reservaMesaUrl = reservaMesaUrl;
	}

	public String getReservaMesaTipo() {
		return reservaMesaTipo;
	}

	public void setReservaMesaTipo(String reservaMesaTipo) {
		this.reservaMesaTipo = reservaMesaTipo;
	}

	public void setVitrine(boolean vitrine) 
	{
		this.vitrine = vitrine;
	}
	
	public static final Parcelable.Creator<Loja> CREATOR 
	= new Parcelable.Creator<Loja>() 
	{
        public Loja createFromParcel(Parcel pParcel) 
        {
            return new Loja(pParcel);
        }
        
        public Loja[] newArray(int size) 
        {
            return new Loja[size];
        }
    };
	
	public int describeContents() 
	{
		return 0;
	}

	/**
	 * The order here is the contract with readFromParcel. A new field must be written and read at
	 * the same position, or every later field is read into the wrong slot. Booleans travel as a
	 * byte, 1 for true and 0 for false.
	 */
	public void writeToParcel(Parcel pParcel, int flags)
	{
		pParcel.writeString(nome);
		pParcel.writeString(segmento);
		pParcel.writeString(descricao);
		pParcel.writeString(url);
		pParcel.writeString(email);
		pParcel.writeString(urlImagem);
		pParcel.writeString(urlThumb);
		pParcel.writeInt(idLoja);
		pParcel.writeStringList(telefones);
		// The floor list goes as one Serializable object and comes back through readSerializable
		// with an unchecked cast.
		pParcel.writeSerializable(pisos);
		pParcel.writeFloat(latitude);
		pParcel.writeFloat(longitude);
		pParcel.writeInt(idPisoLocalizacao);
		pParcel.writeString(luc);
		pParcel.writeString(reservaMesaTipo);
		pParcel.writeString(reservaMesaUrl);
		pParcel.writeString(vitrineTipo);
		pParcel.writeString(vitrineUrl);
		pParcel.writeByte((byte) (alimentacao ? 1 : 0));
		pParcel.writeByte((byte) (vitrine ? 1 : 0));
		pParcel.writeByte((byte) (promocao ? 1 : 0));
		pParcel.writeParcelable(onyo, 0);
		pParcel.writeString(this.urlPisoLocalizacao);
		pParcel.writeByte((byte) (this.temCupom ? 1 : 0));
		pParcel.writeString(this.area);
	}
	
	private void readFromParcel(Parcel pParcel)
	{
		nome = pParcel.readString();
		segmento = pParcel.readString();
		descricao = pParcel.readString();
		url = pParcel.readString();
		email = pParcel.readString();
		urlImagem = pParcel.readString();
		urlThumb = pParcel.readString();
		idLoja = pParcel.readInt();

		// readStringList fills an existing list, so a fresh one is created first.
		telefones = new ArrayList<String> ();
		pParcel.readStringList(telefones);
		pisos = (ArrayList<Piso>) pParcel.readSerializable();
		// After unparcelling, pisos is never null, so the floor string helpers can iterate it.
		if(pisos == null)
		{
			pisos = new ArrayList<Piso>();
		}
		latitude = pParcel.readFloat();
		longitude = pParcel.readFloat();
		idPisoLocalizacao = pParcel.readInt();
		luc = pParcel.readString();
		reservaMesaTipo = pParcel.readString();
		reservaMesaUrl = pParcel.readString();
		vitrineTipo = pParcel.readString();
		vitrineUrl = pParcel.readString();
		// Only a byte equal to 1 gives true; writeToParcel writes exactly 1 or 0.
		if (pParcel.readByte() == 1)
		{
			this.alimentacao = true;
		}
		else
		{
			this.alimentacao = false;
		}

		if (pParcel.readByte() == 1)
		{
			this.vitrine = true;
		}
		else
		{
			this.vitrine = false;
		}

		if (pParcel.readByte() == 1)
		{
			this.promocao = true;
		}
		else
		{
			this.promocao = false;
		}

		// Onyo's class loader is needed to find its CREATOR when reading the nested Parcelable.
		onyo = pParcel.readParcelable(Onyo.class.getClassLoader());
		this.urlPisoLocalizacao = pParcel.readString();
		this.temCupom = pParcel.readByte() == 1 ? true : false;
		this.area = pParcel.readString();

	}

	public String getVitrineUrl() {
		return vitrineUrl;
	}

	public void setVitrineUrl(String vitrineUrl) {
		this.vitrineUrl = vitrineUrl;
	}

	public String getVitrineTipo() {
		return vitrineTipo;
	}

	public void setVitrineTipo(String vitrineTipo) {
		this.vitrineTipo = vitrineTipo;
	}

	public boolean isPromocao() {
		return promocao;
	}

	public void setPromocao(boolean promocao) {
		this.promocao = promocao;
	}

	public String getUrlPisoLocalizacao() {
		return urlPisoLocalizacao;
	}

	public void setUrlPisoLocalizacao(String urlPisoLocalizacao) {
		this.urlPisoLocalizacao = urlPisoLocalizacao;
	}
	
	/**
	 * Appends every floor name followed by ", " and then cuts the final separator. For example,
	 * floors "L1" and "L2" build "L1, L2, " and return "L1, L2". An empty list returns "". A
	 * single floor with an empty name leaves just ", ", which is not longer than the separator, so
	 * it also returns "".
	 */
	public String getPisosEmString()
	{
		StringBuffer textoPisos = new StringBuffer();
		Iterator<Piso> iteravel = pisos.iterator();
		while(iteravel.hasNext())
		{
			textoPisos.append(iteravel.next().getNome() + SEPARADOR_PISOS);
		}
		if(textoPisos.length() > SEPARADOR_PISOS.length())
		{
			return new String(textoPisos).substring(0, textoPisos.length() - SEPARADOR_PISOS.length());
		}
		return "";
	}
	
	public String getTelefonesEmString()
	{
		StringBuffer textoTelefones = new StringBuffer();
		Iterator<String> iteravel = telefones.iterator();
		while(iteravel.hasNext())
		{
			textoTelefones.append(iteravel.next() + SEPARADOR_TELEFONES);
		}
		if(textoTelefones.length() > SEPARADOR_TELEFONES.length())
		{
			return new String(textoTelefones).substring(0, textoTelefones.length() - SEPARADOR_TELEFONES.length());
		}
		return "";
	}
	
	/**
	 * Each floor becomes id::nome::ordem with the name trimmed, and floors are joined by ",,". For
	 * example, floor 3 " Térreo " with order 1 and floor 4 "L1" with order 2 give
	 * "3::Térreo::1,,4::L1::2".
	 */
	public String getPisosParaBD()
	{
		StringBuffer textoPisos = new StringBuffer();
		for(Piso piso : pisos)
		{
			textoPisos.append(piso.getIdPiso() + SEPARADOR_DE_PROPRIEDADES_DE_PISOS_PARA_BD + piso.getNome().trim() +
					SEPARADOR_DE_PROPRIEDADES_DE_PISOS_PARA_BD + piso.getOrdem() + SEPARADOR_DE_PISOS_PARA_BD);
		}
		if(textoPisos.length() > SEPARADOR_DE_PISOS_PARA_BD.length())
		{
			return new String(textoPisos).substring(0, textoPisos.length() - SEPARADOR_DE_PISOS_PARA_BD.length());
		}
		return "";
	}
	
	/**
	 * Joins phones with a bare comma, e.g. ["1111","2222"] gives "1111,2222"; an empty list gives
	 * "".
	 */
	public String getTelefonesParaBD()
	{
		StringBuffer textoTelefones = new StringBuffer();
		Iterator<String> iteravel = telefones.iterator();
		while(iteravel.hasNext())
		{
			textoTelefones.append(iteravel.next() + SEPARADOR_DE_TELEFONES_PARA_BD);
		}
		if(textoTelefones.length() > SEPARADOR_DE_TELEFONES_PARA_BD.length())
		{
			return new String(textoTelefones).substring(0, textoTelefones.length() - SEPARADOR_DE_TELEFONES_PARA_BD.length());
		}
		return "";
	}
	
	/**
	 * Reverses getPisosParaBD. A missing name becomes "" and a missing order becomes 0, so
	 * "3::Térreo::1,,4::L1" yields two floors, the second with order 0. A piece with an empty id
	 * is skipped, so "" yields an empty list. A non-numeric id or order makes Integer.parseInt
	 * throw NumberFormatException.
	 */
	public static ArrayList<Piso> parsearPisos(String pisosEmBd)
	{
		String[] array = pisosEmBd.split(",,");
		ArrayList<Piso> lista = new ArrayList<Piso>();
		for(int x = 0; x < array.length; x++)
		{
			String[] pisoArray = array[x].split("::");
			String id = pisoArray.length > 0 ? pisoArray[0]:"";
			String nome = pisoArray.length > 1 ? pisoArray[1]:"";
			int ordem = pisoArray.length > 2 ? Integer.parseInt(pisoArray[2]):0;
			if(!TextUtils.isEmpty(id))
			{
				Piso p = new Piso();
				p.setIdPiso(Integer.parseInt(id));
				p.setNome(nome);
				p.setOrdem(ordem);
				lista.add(p);
			}
		}
		return lista;
	}
	
	/**
	 * Empty pieces are dropped, so "1111,,2222" yields two phones and "" yields an empty list.
	 */
	public static ArrayList<String> parsearTelefones(String telefonesEmBd)
	{
		String[] array = telefonesEmBd.split(",");
		ArrayList<String> lista = new ArrayList<String>();
		for(int x = 0; x < array.length; x++)
		{
			if(!TextUtils.isEmpty(array[x]))
			{
				lista.add(array[x]);
			}
		}
		return lista;
	}

	public Onyo getOnyo() {
		return onyo;
	}

	public void setOnyo(Onyo onyo) {
		this.onyo = onyo;
	}

	public boolean isTemCupom() {
		return temCupom;
	}

	public void setTemCupom(boolean temCupom) {
		this.temCupom = temCupom;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
