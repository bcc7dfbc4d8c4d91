/*
 * Page indicator made of radio buttons, one per page, inside the RadioGroup of the inflated
 * page_control layout. Callers set the page count, which rebuilds the buttons and checks the
 * first, then report the current page with setPageSelected. Because the buttons share one
 * RadioGroup, checking one unchecks the previous.
 */
package br.com.ralratro.mobitsplaza.componente;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import br.com.ralratro.mobitsplaza.R;

public class PageControl extends RelativeLayout {

	private Context context;
	private View view;
	private RadioGroup paginacaoRadioGroup;
	/**
	 * Number of buttons created by the last setPageCount call. It bounds setPageSelected.
	 */
	private int total;
	
	public PageControl(Context context) {
		super(context);
		this.context = context;
		
		// In the layout editor nothing is inflated, so view and paginacaoRadioGroup stay null.
		if(!this.isInEditMode()) {
			criar();
		}
	}

	public PageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		if(!this.isInEditMode()) {
			criar();
		}
	}

	public PageControl(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		
		if(!this.isInEditMode()) {
			criar();
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PageControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		
		if(!this.isInEditMode()) {
			criar();
		}
	}


	/**
	 * Because inflate attaches to this and returns the root, view is this control, so the resource
	 * becomes its own background.
	 */
	public void setBackground(int resid) {
		view.setBackgroundResource(resid);
	}
	
	public void setPageCount(int total) {
		this.total = total;
		
		// Old buttons are removed first, so calling again with a new count replaces them instead
		// of appending.
		paginacaoRadioGroup.removeAllViews();
		
		for (int i = 0; i < total; i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setButtonDrawable(R.drawable.ico_st_viewpager);
			
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(context, null);
			
			// A left margin of 8 pixels, not dp, separates adjacent dots.
			layoutParams.setMargins(8, 0, 0, 0);
			radioButton.setLayoutParams(layoutParams);
			
			paginacaoRadioGroup.addView(radioButton);
		}
		
		// With a total of 0, nothing is checked, because 0 < 0 fails in setPageSelected.
		setPageSelected(0);
	}
	
	public void setPageSelected(int position) {
		// Positions at or past total are ignored. For example, a total of 3 accepts positions 0 to
		// 2.
		if(position < total) {
			((RadioButton) paginacaoRadioGroup.getChildAt(position)).setChecked(true);
		}
	}
	
	private void criar() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		view = inflater.inflate(R.layout.page_control, this, true);

	    paginacaoRadioGroup = (RadioGroup) this.findViewById(R.id.paginacaoRadioGroup);
	    
	}
	
}
