/*
 * Holds a benefit entry with a name, description, category, points and image URL, built empty or
 * from a JSON object. The category is never read from JSON and is set only through its setter.
 */
package br.com.ralratro.mobitsplaza.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Beneficio{
	private String nome;
	private String descricao;
	private String categoria;
	private double pontos;
	private String urlImagem;
	
	public Beneficio() {}
	
	/**
	 * "titulo" is required, and its absence throws JSONException. "texto", "pontos" and "imagem"
	 * are optional, and a missing one leaves its field at the default: null for strings, 0.0 for
	 * points.
	 */
	public Beneficio(JSONObject jo) throws JSONException {
		//Nome
		nome = jo.getString("titulo");
		
		//Descricao
		if ( !jo.isNull("texto") ){
			descricao = jo.getString("texto");
		}
		
		//Pontos
		if ( !jo.isNull("pontos") ){
			pontos = jo.getDouble("pontos");
		}
		
		//Url da imagem
		if ( !jo.isNull("imagem") ){
			urlImagem = jo.getString("imagem");
		}
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getCategoria() {
		return categoria;
	}

	public void setCategoria(String categoria) {
		this.categoria = categoria;
	}

	public double getPontos() {
		return pontos;
	}

	public void setPontos(double pontos) {
		this.pontos = pontos;
	}

	public String getUrlImagem() {
		return urlImagem;
	}

	public void setUrlImagem(String urlImagem) {
		this.urlImagem = urlImagem;
	}
	
	
}
