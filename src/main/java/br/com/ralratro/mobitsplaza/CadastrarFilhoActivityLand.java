/*
 * Reuses CadastrarFilhoActivity unchanged under its own class name, adding no behaviour.
 */
package br.com.ralratro.mobitsplaza;

public class CadastrarFilhoActivityLand extends CadastrarFilhoActivity {

}
