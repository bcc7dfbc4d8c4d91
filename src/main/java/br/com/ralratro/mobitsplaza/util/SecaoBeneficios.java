package br.com.ralratro.mobitsplaza.util;

import br.com.ralratro.mobitsplaza.model.Beneficio;

import java.util.ArrayList;

/**
 * Seção de benefícios do programa de fidelidade: o nome da categoria e os benefícios dela, na
 * ordem em que chegaram do servidor.
 */
public class SecaoBeneficios {

	private String nome;
	private ArrayList<Beneficio> beneficios;

	public SecaoBeneficios(String nome) {
		this.nome = nome;
		this.beneficios = new ArrayList<Beneficio>();
	}

	public String getNome() {
		return nome;
	}

	/**
	 * The list itself, not a copy: ConexaoBeneficiosFidelidade fills the section through it.
	 */
	public ArrayList<Beneficio> getBeneficios() {
		return beneficios;
	}

}
