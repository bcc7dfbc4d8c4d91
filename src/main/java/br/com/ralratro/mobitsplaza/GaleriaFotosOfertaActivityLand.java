package br.com.ralratro.mobitsplaza;

/**
 * Tablet variant that the router picks when ehTablet is true; same behaviour as GaleriaFotosOfertaActivity.
 */
public class GaleriaFotosOfertaActivityLand extends GaleriaFotosOfertaActivity {

}
