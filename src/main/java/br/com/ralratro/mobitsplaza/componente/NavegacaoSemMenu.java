/*
 * Navigation with no menu. It installs the layout's toolbar as the action bar when present, locks
 * any drawer closed, then runs the base setup for the title and hidden home icons.
 */
package br.com.ralratro.mobitsplaza.componente;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;

public class NavegacaoSemMenu extends Navegacao {
	
	protected NavegacaoSemMenu(RalratroPlazaFragmentActivity activity) {
		super(activity);
	}

	@Override
	public void configurar() {
		
		// Ids are looked up by name, so any layout defining toolbar or drawer_layout works. The
		// null checks allow layouts that define neither.
		int toolbarId = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());
		Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
		if(toolbar != null) {
			activity.setSupportActionBar(toolbar);
		}
		
		int drawerLayoutId = activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName());
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutId);
		if(drawerLayout != null) {
			// A drawer locked closed cannot be opened by a swipe.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		
		super.configurar();
		
	}


}
