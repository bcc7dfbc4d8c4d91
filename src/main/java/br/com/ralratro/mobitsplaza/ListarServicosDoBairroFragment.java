/*
 * List fragment that shows service categories passed in its arguments and forwards each tapped
 * service to the host. Besides the categories, the arguments may carry posicaoInicial and servico.
 * The service marks its row through the adapter, and the position drives a single scroll on the
 * first resume. The host must implement OnServicoSelecionadoListener, which onAttach checks.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaServicosAdapter;
import br.com.ralratro.mobitsplaza.model.CategoriaServico;
import br.com.ralratro.mobitsplaza.model.Servico;

import java.util.ArrayList;

public class ListarServicosDoBairroFragment extends RalratroPlazaListFragment {


	public interface OnServicoSelecionadoListener {
		
		public void onServicoSelecionado(Servico servico, int pos, ListaServicosAdapter adapter);

	}

	private OnServicoSelecionadoListener mListener;
	/**
	 * This field is protected, so subclasses can reach the adapter directly.
	 */
	protected ListaServicosAdapter adapter;
	private ArrayList<CategoriaServico> categorias;
	private int posicaoInicial;
	private Servico servicoInicial;
	private boolean primeiraVezResume;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	Bundle arguments = getArguments();
		categorias = arguments.getParcelableArrayList(ListarServicosDoBairroActivity.SERVICOS);
		posicaoInicial = arguments.getInt("posicaoInicial", -1);
		// ListarServicosDoBairroActivity passes only the categories, so in that case no row is
		// marked and posicaoInicial stays -1.
		servicoInicial = (Servico) arguments.getParcelable("servico");

		adapter = new ListaServicosAdapter(getActivity(), categorias);
		if(servicoInicial != null){
			adapter.setSelecionado(servicoInicial);
		}

		primeiraVezResume = true;
		listar();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The scroll happens only on the first resume, so returning to the fragment keeps where
		// the user scrolled.
		if(primeiraVezResume){
			if(posicaoInicial != -1){
				setSelection(posicaoInicial);
			}
			primeiraVezResume = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.lista_servicos_frag, container, false);
		ListView listView = (ListView) v.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnServicoSelecionadoListener) activity;
		} catch (ClassCastException e) {
			// Rethrows the exception with a message naming the activity, so a host that lacks the
			// listener fails as soon as it attaches.
			throw new ClassCastException(activity.toString()
					+ " must implement OnServicoSelecionadoListener");
		}
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Servico servico = (Servico)adapter.getItem(position);
		// The adapter position goes out unchanged, so the host can store it and compare it with
		// later taps.
		mListener.onServicoSelecionado(servico, position, adapter);
	}
	
	public ListaServicosAdapter getAdapter(){
		return adapter;
	}

	public void listar(){
		setListAdapter(adapter);
	}

}
