/*
 * Checked exception whose getMessage always returns the fixed text "Erro ao excluir".
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoExcluirEntidadeException extends Exception {

	private static final long serialVersionUID = 912175500181095223L;
	
	@Override
	public String getMessage() {
		return "Erro ao excluir";
	}

}
