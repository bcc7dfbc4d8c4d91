/*
 * List fragment that shows the social networks passed in its arguments under
 * ListarMidiasSociaisActivity.SOCIAIS. onCreate builds the adapter from that list and sets it.
 * Each tap goes to the host activity, which must implement OnMidiaSocialSelecionadaListener.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity.MidiaSocial;
import br.com.ralratro.mobitsplaza.adapters.ListaMidiasSociaisAdapter;

import java.util.ArrayList;

public class ListarMidiasSociaisFragment extends RalratroPlazaListFragment {
	
	private ListaMidiasSociaisAdapter adapter;

	// The on-click listener for all devices.
	private OnMidiaSocialSelecionadaListener mListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        ArrayList<MidiaSocial> midiasSociais = bundle.getParcelableArrayList(ListarMidiasSociaisActivity.SOCIAIS);
		adapter = new ListaMidiasSociaisAdapter(getActivity(), midiasSociais);
		listar();
	}
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		return inflater.inflate(R.layout.lista_midias_sociais_frag, container, false);
		 
	 }
	 
	 @Override
	 public void onAttach(Activity activity) {
	     // A host that does not implement the listener fails here with a ClassCastException naming
	     // it.
	     super.onAttach(activity);
	     try {
	         mListener = (OnMidiaSocialSelecionadaListener) activity;
	     } catch (ClassCastException e) {
	         throw new ClassCastException(activity.toString() + " must implement OnMidiaSocialSelecionadaListener");
	     }
	 }

	 @Override
	 public void onListItemClick(ListView l, View v, int position, long id) {
		 super.onListItemClick(l, v, position, id);
		 // The adapter's item at the tapped position is cast to MidiaSocial and passed to the host
		 // together with the position and the adapter.
		 MidiaSocial midiaSocial = (MidiaSocial) adapter.getItem(position);
		 mListener.onMidiaSocialSelecionada(midiaSocial ,position, adapter);
	 }
	
	// Métodos privados
	
	private void listar() {
		setListAdapter(adapter);
	}
	
	public interface OnMidiaSocialSelecionadaListener {
        public void onMidiaSocialSelecionada(MidiaSocial midiaSocial, int position, ListaMidiasSociaisAdapter adapter);
    }
	
}
