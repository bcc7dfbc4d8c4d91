/*
 * Subclass of ListarServicosDoShoppingActivity that adds nothing; every behaviour is inherited.
 */
package br.com.ralratro.mobitsplaza;

public class ListarServicosDoShoppingActivityLand extends ListarServicosDoShoppingActivity {

}
