/*
 * Extends the platform button so that a font file named by the customFont XML attribute is loaded
 * from the app assets and applied, with subpixel text rendering turned on. The XML constructors
 * read the attribute and pass it to the public setCustomFont. Code can also call setCustomFont
 * directly with an asset path. The single-argument constructor applies no font.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import br.com.ralratro.mobitsplaza.R;

public class ButtonCustomFont extends Button {

	private static final String TAG = "ButtonCustomFont";
	
	// ----------------------------------------------------------------------------------------------
	// -------------------------- Constructors
	// ----------------------------------------------------------------------------------------------

	public ButtonCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}
	
	public ButtonCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public ButtonCustomFont(Context context) {
		super(context);
	}

	/**
	 * Reads customFont through the TextViewCustomFont styleable and applies it. The TypedArray is
	 * recycled only afterwards, since its values must not be read once it is recycled.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		TypedArray attributeArray = ctx.obtainStyledAttributes(
				attrs,
		        R.styleable.TextViewCustomFont);
	
		String fontName = attributeArray.getString(R.styleable.TextViewCustomFont_customFont);
		
		setCustomFont(ctx, fontName);
		
		attributeArray.recycle();
	}

	/**
	 * Returns false and leaves the typeface unchanged when the name is null or the asset cannot be
	 * loaded, and logs the load failure. Returns true once the typeface is set.
	 */
	public boolean setCustomFont(Context ctx, final String fontName) {
		
		if(fontName == null) {
			return false;
			
		}
		
		Typeface tf;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), fontName);
			
		} catch (Exception e) {
			Log.e(TAG, "Fonte nao encontrada!");
			return false;
		}
		
		setTypeface(tf);
		// The flag is ORed in, so paint flags already set, such as underline, are kept.
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		
		return true;
	}
	
}
