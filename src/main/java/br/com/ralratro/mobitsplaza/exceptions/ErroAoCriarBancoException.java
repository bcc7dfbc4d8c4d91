/*
 * Checked exception whose getMessage always returns one fixed text about failing to create the
 * favourites list.
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class ErroAoCriarBancoException extends Exception {

	private static final long serialVersionUID = -7725754031692628445L;
	
	@Override
	public String getMessage() {
		return "Erro ao criar lista de favoritos. Tente cadastrar manualmente.";
	}

}
