/*
 * No-menu navigation with an up arrow. It sets the toolbar, locks the drawer closed and runs the
 * base setup. Only then does it enable the up arrow, because the base method turns the arrow off.
 */
package br.com.ralratro.mobitsplaza.componente;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;

public class NavegacaoSemMenuComUp extends Navegacao {
	
	protected NavegacaoSemMenuComUp(RalratroPlazaFragmentActivity activity) {
		super(activity);
	}

	@Override
	public void configurar() {
		
		int toolbarId = activity.getResources().getIdentifier("toolbar", "id", activity.getPackageName());
		Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
		// There is no null check here, so the layout must define a view with id toolbar.
		activity.setSupportActionBar(toolbar);
		
		int drawerLayoutId = activity.getResources().getIdentifier("drawer_layout", "id", activity.getPackageName());
		DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(drawerLayoutId);
		if(drawerLayout != null) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		
		super.configurar();
		
		// Order matters: placed before super.configurar, this would be undone. Tapping the arrow
		// reaches the base onOptionsItemSelected, which finishes the activity.
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
		
	}

}
