/*
 * Adds nothing and inherits all behavior from IntervencaoVaRapidoActivity.
 */
package br.com.ralratro.mobitsplaza;

public class IntervencaoVaRapidoActivityLand extends IntervencaoVaRapidoActivity {

	
}
