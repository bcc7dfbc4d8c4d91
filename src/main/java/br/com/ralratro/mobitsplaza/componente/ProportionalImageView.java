/*
 * Image view that sizes itself to keep the drawable's aspect ratio. By default it takes the width
 * from the parent's measure spec and derives the height. With the fixed_height XML attribute, it
 * takes the height and derives the width. Without a drawable it measures normally.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import br.com.ralratro.mobitsplaza.R;

public class ProportionalImageView extends ImageView {
	
	/**
	 * Set only from XML by init, so the single-argument constructor leaves it false.
	 */
	boolean fixedHeight = false;

	public ProportionalImageView(Context context) {
		super(context);
	}
	
	public ProportionalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, attrs);
	}

	public ProportionalImageView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, attrs);
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		
		final Drawable d = getDrawable();
		if (d != null) {
			
			int width;
	        int height;
	        
	        try {
	        	
	        	if(fixedHeight) {
	        		// The spec size is used whatever the spec mode.
	        		height = View.MeasureSpec.getSize(heightMeasureSpec);
	        		// Integer math truncates. For example, a height of 100 with a 400 by 200
	        		// drawable gives a width of 100 * 400 / 200 = 200.
	        		width = height * d.getIntrinsicWidth() / d.getIntrinsicHeight();
	        		
	        	} else {
			        width = View.MeasureSpec.getSize(widthMeasureSpec);
			        // For example, a width of 300 with a 400 by 200 drawable gives a height of 300
			        // * 200 / 400 = 150. A zero intrinsic width divides by zero and lands in the
			        // catch.
			        height = width * d.getIntrinsicHeight() / d.getIntrinsicWidth();
	        	}
		        
	        	setMeasuredDimension(width, height);
	        	
	        } catch (ArithmeticException ae) {
	        	// Drawable sem dimensão intrínseca: usa a medição padrão
	        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	        }
	        
        } else{
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
		
	}

	private void init(Context context, AttributeSet attrs) {
		
		TypedArray attributeArray = context.obtainStyledAttributes(
				attrs,
		        R.styleable.ProportionalImageView);
	
		// The attribute defaults to false, which means width-driven sizing.
		fixedHeight = attributeArray.getBoolean(R.styleable.ProportionalImageView_fixed_height, false);
		
		attributeArray.recycle();
	}
	
}
