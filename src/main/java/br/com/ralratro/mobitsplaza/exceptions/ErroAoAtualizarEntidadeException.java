/*
 * Checked exception whose getMessage always returns the fixed text "Erro ao atualizar.".
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoAtualizarEntidadeException extends Exception {

	private static final long serialVersionUID = 4696563586129557571L;

	@Override
	public String getMessage() {
		return "Erro ao atualizar.";
	}

}
