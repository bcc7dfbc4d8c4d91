/*
 * Looks up a coupon by its key instead of its id and reuses the parent's parsing and error
 * handling; the id of 0 passed up is never read, since getUrl is overridden.
 */
package br.com.ralratro.mobitsplaza.conexao;

public class ConexaoVerCupomComChave extends ConexaoVerCupom {

	private String chaveCupom;

	public ConexaoVerCupomComChave(ConexaoListener callback, String loja, String chaveCupom) {
		super(callback, loja, 0);
		this.chaveCupom = chaveCupom;
	}

	@Override
	protected String getUrl() {
		return "/api/v1/cupons/chave/" + chaveCupom + ".json";
	}
}
