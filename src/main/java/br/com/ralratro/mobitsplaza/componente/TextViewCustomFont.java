package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import br.com.ralratro.mobitsplaza.R;

/**
 * TextView whose typeface is loaded from the asset named by its customFont attribute, the
 * attribute the other custom-font widgets share.
 */
public class TextViewCustomFont extends AppCompatTextView {

	private static final String TAG = "TextViewCustomFont";

	// ----------------------------------------------------------------------------------------------
	// -------------------------- Constructors
	// ----------------------------------------------------------------------------------------------

	public TextViewCustomFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	public TextViewCustomFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public TextViewCustomFont(Context context) {
		super(context);
	}

	/**
	 * The layout editor preview keeps the default typeface. Without the attribute, or when the
	 * asset cannot be loaded, the current typeface stays.
	 */
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		if (isInEditMode()) {
			return;
		}

		TypedArray attributeArray = ctx.obtainStyledAttributes(
				attrs,
				R.styleable.TextViewCustomFont);

		String fontName = attributeArray.getString(R.styleable.TextViewCustomFont_customFont);
		attributeArray.recycle();

		if (fontName == null) {
			return;
		}

		Typeface tf;
		try {
			tf = Typeface.createFromAsset(ctx.getAssets(), fontName);
		} catch (Exception e) {
			Log.e(TAG, "Fonte nao encontrada!");
			return;
		}

		setTypeface(tf);
		setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

}
