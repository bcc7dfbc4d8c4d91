/*
 * Two string keys that name the parking connection types, ticket payment and ticket lookup.
 */
package br.com.ralratro.mobitsplaza.conexao;

public class TiposConexaoEstacionamento {

	public final static String PAGAMENTO_TICKET = "pagamento_ticket";
	public final static String CONSULTA_TICKET = "consulta_ticket";

}
