/*
 * Describes one floor level: its id, name, display order and, when present, a Google Maps block
 * with map ids, a centre point and a south-west/north-east bounding box. The JSON constructor
 * parses these fields and starts the store and point-of-interest lists empty; callers fill them
 * through the setters or the returned lists. Equality and hashing rely only on the floor id.
 */
package br.com.ralratro.mobitsplaza.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Piso implements Serializable {

	private static final String VALUE_ID = "id";
	private static final String VALUE_NOME = "nome";
	private static final String VALUE_GOOGLE_MAPS = "google_maps";
	private static final String VALUE_LIMITES = "limites";
	private static final String VALUE_CENTRO = "centro";
	private static final String VALUE_ORDEM = "ordem";
	private static final String VALUE_LATITUDE = "latitude";
	private static final String VALUE_LONGITUDE = "longitude";
	private static final String VALUE_PADRAO = "padrao";
	private static final String VALUE_NE_LATITUDE = "ne_latitude";
	private static final String VALUE_NE_LONGITUDE = "ne_longitude";
	private static final String VALUE_SW_LATITUDE = "sw_latitude";
	private static final String VALUE_SW_LONGITUDE = "sw_longitude";
	private static final String VALUE_PLANTA_ID = "planta_id";

	private ArrayList<Loja> lojas;
	private ArrayList<PontoInteresse> pontosDeInteresse;

	/**
	 * Fixed so serialized floors stay readable after compatible class changes; changing it makes
	 * earlier serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -759328460163454558L;

	private String nome;
	private int idPiso;
	// Centro e limites do piso no Google Maps
	private float longitudeCentro;
	private float latitudeCentro;
	private float longitudeSW;
	private float latitudeSW;
	private float longitudeNE;
	private float latitudeNE;
	// Google Maps
	private String idPlanta;
	private String idPisoGoogleMaps;
	private boolean padrao;
	// Ordem dos pavimentos
	private int ordem;

	/**
	 * Construtor Default
	 */
	public Piso() {
		// pontosDeInteresse is not created here, so getPontosDeInteresse returns null on a floor
		// built this way until it is set.
		lojas = new ArrayList<Loja>();
	}

	/**
	 * nome and id are required and throw JSONException when missing; ordem is optional and stays 0
	 * when missing or null.
	 */
	public Piso(JSONObject json) throws JSONException {
		setNome(json.getString(VALUE_NOME));
		setIdPiso(json.getInt(VALUE_ID));
		if (!json.isNull(VALUE_ORDEM)) {
			setOrdem(json.getInt(VALUE_ORDEM));
		}
		
		// Once the google_maps object is present, every inner key (id, planta_id, padrao, centro
		// and all four limites values) is required, and a missing one throws JSONException for the
		// whole floor.
		if (!json.isNull(Piso.VALUE_GOOGLE_MAPS)) {
			JSONObject googleMaps = json.getJSONObject(Piso.VALUE_GOOGLE_MAPS);
			idPisoGoogleMaps = googleMaps.getString(VALUE_ID);
			idPlanta = googleMaps.getString(VALUE_PLANTA_ID);
			
			padrao = googleMaps.getBoolean(VALUE_PADRAO);
			// Coordinates are narrowed from double to float, which keeps about seven significant
			// digits, around five decimal places for values with two-digit integer parts.
			longitudeCentro = (float) googleMaps.getJSONObject(
					Piso.VALUE_CENTRO).getDouble(Piso.VALUE_LONGITUDE);
			latitudeCentro = (float) googleMaps.getJSONObject(
					Piso.VALUE_CENTRO).getDouble(Piso.VALUE_LATITUDE);
			longitudeNE = (float) googleMaps.getJSONObject(
					Piso.VALUE_LIMITES).getDouble(Piso.VALUE_NE_LONGITUDE);
			latitudeSW = (float) googleMaps.getJSONObject(
					Piso.VALUE_LIMITES).getDouble(Piso.VALUE_SW_LATITUDE);
			latitudeNE = (float) googleMaps.getJSONObject(
					Piso.VALUE_LIMITES).getDouble(Piso.VALUE_NE_LATITUDE);
			longitudeSW = (float) googleMaps.getJSONObject(
					Piso.VALUE_LIMITES).getDouble(Piso.VALUE_SW_LONGITUDE);
		}
		// Both lists start empty; nothing in the JSON fills them.
		lojas = new ArrayList<Loja>();
		pontosDeInteresse = new ArrayList<PontoInteresse>();
	}

	@Override
	public int hashCode() {
		return idPiso;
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

		Piso other = (Piso) obj;

		// Only the id decides equality, matching hashCode, so two floors with the same id but
		// different names are equal.
		return idPiso == other.idPiso;
	}

	/**
	 * @return the pontosDeInteresse
	 */
	public ArrayList<PontoInteresse> getPontosDeInteresse() {
		return pontosDeInteresse;
	}

	/**
	 * @param pontosDeInteresse the pontosDeInteresse to set
	 */
	public void setPontosDeInteresse(ArrayList<PontoInteresse> pontosDeInteresse) {
		this.pontosDeInteresse = pontosDeInteresse;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public int getIdPiso() {
		return idPiso;
	}

	public void setIdPiso(int idPiso) {
		this.idPiso = idPiso;
	}

	public String numeroDoPiso() {
		// Returns the first character of the trimmed name, for example "2" for " 2º Piso"; the
		// name must be non-null and non-empty after trimming, or this throws.
		return nome.trim().substring(0, 1);
	}

	public ArrayList<Loja> getLojas() {
		return lojas;
	}

	public void setLojas(ArrayList<Loja> lojas) {
		this.lojas = lojas;
	}

	/**
	 * @return the idPisoGoogleMaps
	 */
	public String getIdPisoGoogleMaps() {
		return idPisoGoogleMaps;
	}

	/**
	 * @param idPisoGoogleMaps
	 *            the idPisoGoogleMaps to set
	 */
	public void setIdPisoGoogleMaps(String idPisoGoogleMaps) {
		this.idPisoGoogleMaps = idPisoGoogleMaps;
	}

	/**
	 * @return the idPlanta
	 */
	public String getIdPlanta() {
		return idPlanta;
	}

	/**
	 * @param idPlanta
	 *            the idPlanta to set
	 */
	public void setIdPlanta(String idPlanta) {
		this.idPlanta = idPlanta;
	}

	/**
	 * @return the longitudeCentro
	 */
	public float getLongitudeCentro() {
		return longitudeCentro;
	}

	/**
	 * @return the latitudeCentro
	 */
	public float getLatitudeCentro() {
		return latitudeCentro;
	}

	/**
	 * @return the longitudeNE
	 */
	public float getLongitudeNE() {
		return longitudeNE;
	}

	/**
	 * @return the latitudeSW
	 */
	public float getLatitudeSW() {
		return latitudeSW;
	}

	/**
	 * @return the latitudeNE
	 */
	public float getLatitudeNE() {
		return latitudeNE;
	}

	/**
	 * @return the longitudeSW
	 */
	public float getLongitudeSW() {
		return longitudeSW;
	}

	/**
	 * @return the padrao
	 */
	public boolean isPadrao() {
		return padrao;
	}

	/**
	 * @return the ordem
	 */
	public int getOrdem() {
		return ordem;
	}

	/**
	 * @param ordem the ordem to set
	 */
	public void setOrdem(int ordem) {
		this.ordem = ordem;
	}
}
