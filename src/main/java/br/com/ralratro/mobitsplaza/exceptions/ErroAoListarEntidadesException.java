/*
 * Checked exception whose getMessage always returns the fixed text "Erro ao listar".
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoListarEntidadesException extends Exception {

	private static final long serialVersionUID = -9048234591984747969L;
	
	@Override
	public String getMessage() {
		return "Erro ao listar";
	}

}
