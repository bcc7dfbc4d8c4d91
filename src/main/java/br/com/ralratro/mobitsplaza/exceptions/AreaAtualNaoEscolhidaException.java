/*
 * Checked exception for when no current application area was chosen; the no-argument constructor
 * uses a fixed default message and the other constructor takes a custom one.
 */
package br.com.ralratro.mobitsplaza.exceptions;

public class AreaAtualNaoEscolhidaException extends Exception {

	public static final String STRING_ESCOLHA_AREA_MENU = "Voce deve escolher uma area atual da aplicacao antes de chamar o metodo onCreate de BPSListActivity.";

	private static final long serialVersionUID = 2078041192235611560L;

	public AreaAtualNaoEscolhidaException(String message) {
		super(message);
	}

	public AreaAtualNaoEscolhidaException() {
		super(STRING_ESCOLHA_AREA_MENU);
	}

}
