/*
 * Changes only the menu type: when the intent marks a push open, config_sem_menu is returned;
 * otherwise the parent's choice stands.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;

public class VerCupomActivityLand extends VerCupomActivity {

    @Override
    public int getTipoMenu() {
        Intent intent = getIntent();

        if (intent != null) {
            veioDePush = intent.getBooleanExtra(VEIO_DE_PUSH, false);
        }

        if (veioDePush) {
			return getResources().getInteger(R.integer.config_sem_menu);
        }

        return super.getTipoMenu();
    }

}
