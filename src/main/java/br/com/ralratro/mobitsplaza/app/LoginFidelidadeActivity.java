/*
 * On creation, blurs a bundled photo and sets it on the foto_shopping view when the layout has
 * one. The options menu is suppressed.
 */
package br.com.ralratro.mobitsplaza.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import br.com.ralratro.mobitsplaza.util.BlurBuilder;

public class LoginFidelidadeActivity extends
		br.com.ralratro.mobitsplaza.LoginFidelidadeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The photo is decoded and blurred even when the layout has no foto_shopping view.
		Bitmap bitmap = BlurBuilder.blur(this,
				BitmapFactory.decodeResource(getResources(), R.drawable.foto_destaque));
		ImageView imagemShopping = (ImageView) findViewById(R.id.foto_shopping);
		if (imagemShopping != null) {
			imagemShopping.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being displayed.
		return false;
	}
}
