package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, when expanded, is as tall as all its rows, so it can sit inside a ScrollView
 * without scrolling on its own.
 */
public class ExpandableHeightGridView extends GridView {

	private boolean expandido = false;

	public ExpandableHeightGridView(Context context) {
		super(context);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setExpanded(boolean expandido) {
		this.expandido = expandido;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expandido) {
			// With an AT_MOST limit GridView measures every row. The size has only 30 bits, hence
			// the shift.
			int alturaTotal = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, alturaTotal);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
