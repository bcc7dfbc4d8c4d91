package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant picked by the router; everything comes from ListarPromocoesEstacionamentoWPSActivity.
 */
public class ListarPromocoesEstacionamentoWPSActivityLand extends ListarPromocoesEstacionamentoWPSActivity {

}
