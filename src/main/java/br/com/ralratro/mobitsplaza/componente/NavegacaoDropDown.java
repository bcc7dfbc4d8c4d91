/*
 * Drop-down navigation. After the base setup it hides the home icon, up arrow and title, then gets
 * from the application object the menu for this activity class and starts it.
 */
package br.com.ralratro.mobitsplaza.componente;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.util.RalratroPlazaMenu;

public class NavegacaoDropDown extends Navegacao {

	private RalratroPlazaMenu menu;
	
	protected NavegacaoDropDown(RalratroPlazaFragmentActivity activity) {
		super(activity);
	}
	
	@Override
	public void configurar() {
		
		super.configurar();
		
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// This runs after super.configurar, so it hides a title the base method may have just set.
		activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		
		// The cast requires the app's Application to be a RalratroPlazaApplication, otherwise it
		// throws ClassCastException.
		RalratroPlazaApplication application = (RalratroPlazaApplication) activity.getApplication();
		this.menu = application.getMenu(activity, activity.getClass());
		this.menu.iniciar();
	}
	

}
