/*
 * Extends the neighbourhood services screen so it fills two containers, servicos_lista_frag with
 * the list and servicos_detalhes_frag with one service's detail. When the categories arrive,
 * criarFragmentsDeLista shows the first service of the first category and the list marked at
 * position 1, both in one transaction. Later taps replace the detail through the back stack.
 * marcarNaLista and limparMarcacaoNaLista are the FuncoesServicoListener callbacks that move or
 * clear the list marking. posicaoServicoSelecionadoAtualmente records which row the detail
 * currently shows.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaServicosAdapter;
import br.com.ralratro.mobitsplaza.model.CategoriaServico;
import br.com.ralratro.mobitsplaza.model.Servico;

import java.util.ArrayList;

public class ListarServicosDoBairroActivityLand extends ListarServicosDoBairroActivity implements ServicoFragment.FuncoesServicoListener{
	
	private int posicaoServicoSelecionadoAtualmente;
	
	@Override
	public void onServicoSelecionado(Servico servico, int pos, ListaServicosAdapter adapter) {
		// Tapping the row already shown does nothing, so repeated taps don't stack identical
		// details.
		if(pos!=posicaoServicoSelecionadoAtualmente){
			posicaoServicoSelecionadoAtualmente = pos;
		
			adapter.setSelecionado(servico);
			onServicoSelecionado(servico, pos);
		}
	}
	
	@Override
	public void marcarNaLista(int index, Servico servico) {
		ListarServicosDoBairroFragment fragLista = (ListarServicosDoBairroFragment)getSupportFragmentManager().findFragmentById(R.id.servicos_lista_frag);
		// The fragment is absent until the first download has built the list; until then the call
		// changes nothing.
		if(fragLista!=null){
			posicaoServicoSelecionadoAtualmente = index;
			
			fragLista.getAdapter().setSelecionado(servico);
			fragLista.setSelection(index);
		}
	}
	
	@Override
	public void limparMarcacaoNaLista(){
		ListarServicosDoBairroFragment fragLista = (ListarServicosDoBairroFragment)getSupportFragmentManager().findFragmentById(R.id.servicos_lista_frag);
		if(fragLista!=null){
			fragLista.getAdapter().setSelecionado(null);
		}
	}
	
	@Override
	protected void criarFragmentsDeLista(ArrayList<CategoriaServico> categorias){
		// The starting row is fixed at 1, while the detail shows
		// categorias.get(0).getServicos().get(0). Both the list scroll and the detail's posicao
		// argument receive 1. An empty first category would throw on the next line.
		posicaoServicoSelecionadoAtualmente = 1;
		
		Servico servico = categorias.get(0).getServicos().get(0);
        
        FragmentTransaction xact = getSupportFragmentManager().beginTransaction();
        if(servico != null){
        	// The detail and the list go into the same transaction, so both appear in a single
        	// commit.
        	xact.replace(R.id.servicos_detalhes_frag, gerarServicoFragment(servico, posicaoServicoSelecionadoAtualmente));
        }
		
		ListarServicosDoBairroFragment listaDeServicos = new ListarServicosDoBairroFragment();

		Bundle args = new Bundle();
		args.putParcelableArrayList(SERVICOS, categorias);
		args.putInt("posicaoInicial", posicaoServicoSelecionadoAtualmente);
		if(servico != null){
			args.putParcelable("servico", servico);
		}
		listaDeServicos.setArguments(args);

        xact.replace(R.id.servicos_lista_frag, listaDeServicos);
        xact.commitAllowingStateLoss();
	}
	
	private void onServicoSelecionado(Servico servico, int pos){
		ServicoFragment servicoFrag = gerarServicoFragment(servico, pos);
		
		FragmentTransaction xact = getSupportFragmentManager().beginTransaction();
        xact.replace(R.id.servicos_detalhes_frag, servicoFrag);
        // Each detail is added to the back stack, so back returns to the previous detail before it
        // leaves the activity.
        xact.addToBackStack(null);
        xact.commit();
	}
	
	private ServicoFragment gerarServicoFragment(Servico servico, int pos){
		// Obtains the detail fragment from the application router. The position argument tells it
		// which list row it belongs to.
		ServicoFragment servicoFrag = (ServicoFragment)RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ServicoFragment.class);
		Bundle args = new Bundle();
		args.putParcelable("servico", servico);
		args.putInt("posicao", pos);
		servicoFrag.setArguments(args);
		return servicoFrag;
	}

}
