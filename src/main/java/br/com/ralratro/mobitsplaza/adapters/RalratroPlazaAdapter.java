/*
 * Base for list adapters that keeps the context and offers helpers to give a row the selected
 * background drawable, paint it with a given color resource, or make it transparent again.
 * Subclasses supply all four BaseAdapter methods.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.ralratro.mobitsplaza.R;

public abstract class RalratroPlazaAdapter extends BaseAdapter {

	/**
	 * A value of -1, outside any valid row index.
	 */
	public static final int POSICAO_DEFAULT_MARCADA_PARA_INICIALIZAR_ADAPTER = -1;
	protected Context context;
	
	public RalratroPlazaAdapter(Context context) {
		
		this.context = context;
	}

	@Override
	public abstract int getCount();

	@Override
	public abstract Object getItem(int position);

	@Override
	public abstract long getItemId(int position);

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
	
	@SuppressWarnings("deprecation")
	public void colorirFundo(View view){
		view.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.lista_selector_selecionado));
	}

	public void colorirFundo(View view,int idColor){

		view.setBackgroundColor(this.context.getResources().getColor(idColor));

	}

	@SuppressWarnings("deprecation")
	public void restaurarFundo(View view){
		view.setBackgroundColor(this.context.getResources().getColor(android.R.color.transparent));
	}
}
