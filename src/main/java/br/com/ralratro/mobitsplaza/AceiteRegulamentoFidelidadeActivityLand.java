/*
 * Empty subclass that reuses all behaviour of AceiteRegulamentoFidelidadeActivity under a separate
 * activity class.
 */
package br.com.ralratro.mobitsplaza;

public class AceiteRegulamentoFidelidadeActivityLand extends AceiteRegulamentoFidelidadeActivity {

}
