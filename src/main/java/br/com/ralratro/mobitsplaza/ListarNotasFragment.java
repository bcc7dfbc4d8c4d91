/*
 * Shows the notes received in its arguments under ListarNotasActivity.NOTAS as a grid. Tapping an
 * item opens the activity the router matches to NotaActivity. The list is read in onCreate, the
 * grid is found in onCreateView, and the adapter is attached in onActivityCreated, so this
 * lifecycle order is what connects the three fields.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.ralratro.mobitsplaza.adapters.ListaNotasAdapter;
import br.com.ralratro.mobitsplaza.componente.ExpandableHeightGridView;
import br.com.ralratro.mobitsplaza.model.Nota;

import java.util.ArrayList;

public class ListarNotasFragment extends RalratroPlazaFragment {
	
	/**
	 * Bundle key for the index of the tapped note sent to the detail screen.
	 */
	protected static final String POSICAO = "posicao";
	private ArrayList<Nota> notas;	
	private ExpandableHeightGridView gridview;
	private ListaNotasAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// With no arguments, notas stays null and the adapter is built with null.
		if (args != null) {
			notas = args.getParcelableArrayList(ListarNotasActivity.NOTAS);
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater,container,savedInstanceState);
		
		View view = inflater.inflate(R.layout.lista_notas_frag, container, false);
		gridview = (ExpandableHeightGridView) view.findViewById(R.id.gridview);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ListaNotasAdapter(getActivity(), notas);
		gridview.setAdapter(adapter);
		gridview.setExpanded(true);	
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posicao, long arg3) {
				Intent intent = new Intent(getActivity(), RalratroPlazaApplication.getRoteador().
						encontrarActivityQueCorrespondeA(NotaActivity.class, true).getClass());
				Bundle bundle = new Bundle();
				// The detail screen gets the whole list plus the tapped index under POSICAO, not
				// just the single note.
				bundle.putParcelableArrayList(ListarNotasActivity.NOTAS, notas);
				bundle.putInt(POSICAO, posicao);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
}
