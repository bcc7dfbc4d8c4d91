/*
 * Checked exception whose getMessage always returns the fixed text "Erro ao buscar.".
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoBuscarEntidadeException extends Exception {

	private static final long serialVersionUID = 2072335775687547975L;

	@Override
	public String getMessage() {
		return "Erro ao buscar.";
	}

}
