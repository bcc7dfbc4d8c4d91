/*
 * Groups a named search section with its list of ResultadoBusca results. Each constructor first
 * runs the no-argument one, so the list starts empty, but the list-taking constructor replaces it
 * with the given list object itself, which may be null.
 */
package br.com.ralratro.mobitsplaza.model;

import java.util.ArrayList;

public class SecaoDeBusca {
	private String nome;
	private ArrayList<ResultadoBusca> resultados;
	
	public SecaoDeBusca() {
		resultados = new ArrayList<>();
	}
	
	public SecaoDeBusca(String nome) {
		this();
		this.nome = nome;
	}
	
	public SecaoDeBusca(String nome, ArrayList<ResultadoBusca> resultados) {
		this();
		this.nome = nome;
		this.resultados = resultados;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public ArrayList<ResultadoBusca> getResultados() {
		return resultados;
	}

	public void setResultados(ArrayList<ResultadoBusca> resultados) {
		this.resultados = resultados;
	}	
}
