/*
 * Callback pair for a finished request; each method receives the Conexao instance that completed.
 */
package br.com.ralratro.mobitsplaza.conexao;

public interface ConexaoListener {

	public void conexaoRetornouComSucesso(Conexao conexao);
	
	public void conexaoRetornouComErro(Conexao conexao);
}
