/*
 * Picks and drives the action-bar navigation style of a RalratroPlazaFragmentActivity. The static
 * factory compares the activity's menu type with integer resources and returns one of the
 * subclasses, falling back to the no-menu variant. The activity forwards configurar, options-menu
 * creation, item selection and back presses to the returned object. The base versions set the
 * title from the activity label, finish on the home button and otherwise report events as not
 * handled. Subclasses that install a toolbar do so before calling super.configurar, because the
 * base method works on whatever getSupportActionBar returns.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.R;

public abstract class Navegacao {

	// ----------------------------------------------------------------------------------------------
	// -------------------------- Private Members
	// ----------------------------------------------------------------------------------------------
	
	/**
	 * Activity aonde será embutido o menu
	 */
	protected RalratroPlazaFragmentActivity activity;
	
	private boolean temIconeActionBar = false;
	
	// ----------------------------------------------------------------------------------------------
	// -------------------------- Factory
	// ----------------------------------------------------------------------------------------------
	
	public static Navegacao getNavegacao(RalratroPlazaFragmentActivity activity) {
			
		// A menu type matching none of the four configured resource values yields
		// NavegacaoSemMenu.
		int tipoMenu = activity.getTipoMenu();
		
		if(tipoMenu == activity.getResources().getInteger(R.integer.config_sem_menu_com_up)) {
			return new NavegacaoSemMenuComUp(activity);
		
		} else if(tipoMenu == activity.getResources().getInteger(R.integer.config_menu_drop_down)) {
			return new NavegacaoDropDown(activity);
		
		} else if(tipoMenu == activity.getResources().getInteger(R.integer.config_menu_lateral)) {
			return new NavegacaoDrawer(activity);
		
		} else if(tipoMenu == activity.getResources().getInteger(R.integer.config_menu_lateral_direita)) {
			return new NavegacaoDrawerDireita(activity);
			
		} else {
			return new NavegacaoSemMenu(activity);
		}
		
	}
	
	// ----------------------------------------------------------------------------------------------
	// -------------------------- Constructors
	// ----------------------------------------------------------------------------------------------
	
	protected Navegacao() {}
	
	protected Navegacao(RalratroPlazaFragmentActivity activity) {
		this.activity = activity;
	}

	
	// ----------------------------------------------------------------------------------------------
	// -------------------------- Métodos
	// ----------------------------------------------------------------------------------------------
	
	
	public void configurar() {
		
		// Any exception, such as the package manager not finding the activity or a missing support
		// action bar, is printed and ignored, so the bar keeps whatever state it had reached.
		try {
			ActivityInfo activityInfo = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			
			
			// The home icon and up arrow start hidden. NavegacaoSemMenuComUp turns the arrow back
			// on after calling this.
			activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			
			// labelRes is zero when the activity has no label resource, and then the title is
			// hidden.
			if(activityInfo.labelRes != 0) {
				setActionBarTitle(activity.getString(activityInfo.labelRes));
				
			} else {
				activity.getSupportActionBar().setDisplayShowTitleEnabled(false);	
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void atualizar() {
		
	}
	
	
	public boolean onBackPressed() {
		return false;
	}
	
	
	/**
	 * Only the home/up item is handled here: it closes the activity and returns true so the event
	 * is consumed. Any other item returns false for the caller to handle.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getItemId() == android.R.id.home) {				
			activity.finish();
			return true;
		}
		
		return false;
	}
	
	public void setActionBarTitle(String titulo) {
		
		String fonte = activity.getString(R.string.fonte_titulo_actionbar);
		
		// When fonte_titulo_actionbar is empty, the plain title text is set.
		if(!TextUtils.isEmpty(fonte)) {
			
			// Uppercasing happens only when a title font is configured. For example, with
			// capitalize_title_actionbar true, "Lojas" becomes "LOJAS".
			if(activity.getResources().getBoolean(R.bool.capitalize_title_actionbar)) {
				titulo = titulo.toUpperCase();
			}
			
			SpannableString text = new SpannableString(titulo);
			// The span runs from 0 to the full length, so every character uses the font asset
			// named by fonte.
			text.setSpan(new TypefaceSpan(activity, fonte), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			activity.getSupportActionBar().setTitle(text);
		} else {
			activity.getSupportActionBar().setTitle(titulo);
		}
	}
	
	
	/**
	 * The base version adds no items and returns false. NavegacaoDrawerDireita overrides it to add
	 * its button.
	 */
	public boolean onCreateOptionsMenu (Menu menu) {
		return false;
	}
	
	protected boolean getTemIconeActionBar() {
		return this.temIconeActionBar;
	}
	
	
}
