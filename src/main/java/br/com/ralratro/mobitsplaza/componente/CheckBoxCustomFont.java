/*
 * Checkbox that applies the font asset named by the customFont XML attribute at construction and
 * enables subpixel text. Only the two-argument constructor exists, so it is meant to be built from
 * layouts.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import br.com.ralratro.mobitsplaza.R;

public class CheckBoxCustomFont extends AppCompatCheckBox {


    public CheckBoxCustomFont(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor preview, attribute reading and asset loading are skipped.
        if (this.isInEditMode()) {
            return;
        }

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewCustomFont);
        String fontName = typedArray.getString(R.styleable.TextViewCustomFont_customFont);
        // Recycling here is fine because the font name was already read out as a string.
        typedArray.recycle();

        if (fontName != null) {
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(myTypeface);
            // ORing keeps any paint flags already set.
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

}
