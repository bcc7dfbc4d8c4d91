/*
 * Holds a loyalty notice with an id, a title and a text, filled through setters or from a JSON
 * object whose "id", "titulo" and "mensagem" keys map to those fields.
 */
package br.com.ralratro.mobitsplaza.model;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class AvisoFidelidade {
	
	public static final String VALUE_TEXTO			="mensagem";
	public static final String VALUE_TITULO 		="titulo";
	public static final String VALUE_ID 			="id";
	
	private int id;
	private String titulo;
	private String texto;
	
	public AvisoFidelidade() {
		
	}
	
	/**
	 * A missing or JSON-null key falls back to id 0 or an empty string, so neither string is left
	 * null. A present value of the wrong type throws JSONException.
	 */
	public AvisoFidelidade(JSONObject jo) throws JSONException, ParseException{
		//id
		if(!jo.isNull(VALUE_ID))
			setId(jo.getInt(VALUE_ID));
		else
			setId(0);
		
		//titulo
		if(!jo.isNull(VALUE_TITULO))
			setTitulo(jo.getString(VALUE_TITULO));
		else
			setTitulo("");
		
		//texto
		if(!jo.isNull(VALUE_TEXTO))
			setTexto(jo.getString(VALUE_TEXTO));
		else
			setTexto("");
	}
	
	public String getTexto() {
		return texto;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
}
