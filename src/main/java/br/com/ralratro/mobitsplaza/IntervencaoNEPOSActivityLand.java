/*
 * Adds nothing and inherits all behavior from IntervencaoNEPOSActivity.
 */
package br.com.ralratro.mobitsplaza;

public class IntervencaoNEPOSActivityLand extends IntervencaoNEPOSActivity{

	
}
