/*
 * Drawer navigation whose drawer is opened from an options-menu button rather than the toggle
 * indicator. It adds that button when the toggle's indicator is off and opens or closes
 * navigationView when the button is tapped. It uses the drawerToggle, drawerLayout and
 * navigationView fields inherited from NavegacaoDrawer.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.view.Menu;
import android.view.MenuItem;

import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.R;

/**
 * Configurações para o menu Drawable na direita da activity
 */
public class NavegacaoDrawerDireita extends NavegacaoDrawer {
	
	protected NavegacaoDrawerDireita(RalratroPlazaFragmentActivity activity) {
		super(activity);
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// The button is inflated only while the indicator is disabled, so the two do not show
		// together.
		if(!drawerToggle.isDrawerIndicatorEnabled()) {
			activity.getMenuInflater().inflate(R.menu.menu_bt_menu_lateral, menu);
		} 
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		
		// Tapping the button flips the drawer between open and closed and consumes the event.
		// Other items, including home, go to the parent.
		if(item.getItemId() == R.id.menu_bt_menu_lateral) {
			if(drawerLayout.isDrawerOpen(navigationView)) {
				drawerLayout.closeDrawer(navigationView);
				
			} else {
				drawerLayout.openDrawer(navigationView);
			}
		
			return true;
		}
		
		
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * { @inheritDoc }
	 */
	@Override
	protected boolean isDrawerIndicatorEnabled() {
		return false;
	}
	
	

}
