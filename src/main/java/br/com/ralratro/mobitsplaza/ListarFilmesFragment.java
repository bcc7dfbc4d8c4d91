/*
 * List fragment for films. It builds a ListaFilmesAdapter from the films in its arguments, can
 * highlight and scroll to an initial row, and forwards each tap to the host activity, which must
 * implement OnFilmeSelecionadoListener. The adapter is exposed so the host can change the
 * highlighted row later.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.ralratro.mobitsplaza.adapters.ListaFilmesAdapter;
import br.com.ralratro.mobitsplaza.model.Filme;

import java.util.ArrayList;

public class ListarFilmesFragment extends RalratroPlazaListFragment
{

	private ListaFilmesAdapter adapter;
	private OnFilmeSelecionadoListener mListener;
	/**
	 * -1 when the arguments carry no initial row, which means nothing is preselected.
	 */
	private int posicaoInicial;
	/**
	 * Limits the initial scroll to the first onResume, so coming back to the screen keeps the
	 * user's position.
	 */
	private boolean primeiraVezResume;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Arguments are required; the film list is read with the key shared with
		// ListarFilmesActivity.
		Bundle extras = this.getArguments();

		ArrayList<Filme> filmes = extras.getParcelableArrayList(ListarFilmesActivity.FILMES);
		this.posicaoInicial = extras.getInt("posicaoInicial", -1);

		this.adapter = this.getFilmesAdapter(filmes);

		if (this.posicaoInicial != -1)
		{
			this.adapter.setSelecionado(this.posicaoInicial);
		}

		this.primeiraVezResume = true;

		this.listar();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (this.primeiraVezResume)
		{
			if (this.posicaoInicial != -1)
			{
				this.setSelection(this.posicaoInicial);
			}
			this.primeiraVezResume = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.lista_filmes_frag, container, false);
		ListView lista = (ListView)v.findViewById(android.R.id.list);
		lista.setScrollingCacheEnabled(false);

		return v;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host without the listener fails at attach time with a message that names it.
			this.mListener = (OnFilmeSelecionadoListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement OnFilmeSelecionadoListener");
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Filme filme = this.adapter.getItem(position);

		// The adapter goes along so the host can update the highlight directly.
		this.mListener.onFilmeSelecionado(filme, position, this.adapter);

	}

	public void listar()
	{
		this.setListAdapter(this.adapter);
	}

	public ListaFilmesAdapter getAdapter()
	{
		return this.adapter;
	}

	public interface OnFilmeSelecionadoListener
	{
		public void onFilmeSelecionado(Filme filme, int posicao,
				ListaFilmesAdapter adapter);
	}

	/**
	 * Adapter factory that subclasses can override.
	 */
	protected ListaFilmesAdapter getFilmesAdapter(ArrayList<Filme> filmes)
	{
		return new ListaFilmesAdapter(getActivity(), filmes);
	}
}
