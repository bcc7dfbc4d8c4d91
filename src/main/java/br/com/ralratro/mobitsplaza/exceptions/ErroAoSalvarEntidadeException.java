/*
 * Checked exception whose getMessage always returns the fixed text "Erro ao salvar".
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoSalvarEntidadeException extends Exception {

	private static final long serialVersionUID = -3872338965991508176L;

	@Override
	public String getMessage() {
		return "Erro ao salvar";
	}

}
