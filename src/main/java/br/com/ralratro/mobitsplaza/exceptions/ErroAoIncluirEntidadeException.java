/*
 * Checked exception whose getMessage always returns the fixed text "Erro ao incluir.".
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoIncluirEntidadeException extends Exception {

	private static final long serialVersionUID = -2270541162861747189L;

	@Override
	public String getMessage() {
		return "Erro ao incluir.";
	}

}
