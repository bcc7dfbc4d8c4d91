/*
 * Landscape version of the coupons screen, showing the list and the chosen coupon's details side
 * by side. It reuses the parent's loading flow but overrides criarFragmentsDeLista. Once the
 * sections arrive, it finds the coupon passed in the "cupom" extra, or else takes the first
 * coupon, and builds a CupomFragment and the list fragment in a single transaction. Taps in the
 * list swap the detail fragment. CupomFragment calls back through FuncoesCupomListener to mark or
 * clear the list row and to toggle podeUsarMenu. Positions count section header rows as well as
 * coupon rows.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.adapters.ListaMeusCuponsAdapter;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.SecaoCuponsEmitidos;

import java.util.ArrayList;

public class ListarMeusCuponsActivityLand extends ListarMeusCuponsActivity implements CupomFragment.FuncoesCupomListener {

	/**
	 * Coupon to preselect. It is replaced by the equal instance from the downloaded list, or by
	 * the first coupon when no extra was given.
	 */
	private CupomEmitido meuCupomInicial;
	/**
	 * Adapter position of the shown coupon: one row for each section header plus one for each
	 * coupon before it.
	 */
	private int posicaoCupomAtualmenteSelecionado;
	
	/**
	 * Toggled by atualizarMenu and limparMenu just before the options menu is rebuilt.
	 */
	private boolean podeUsarMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		podeUsarMenu = false;

		
		Intent intent = getIntent();
		if (intent != null) {
			// Read after super.onCreate but used only in criarFragmentsDeLista, when the download
			// result is listed.
			meuCupomInicial = (CupomEmitido) intent.getParcelableExtra("cupom");
		}
	}
	
	// ListarMeusCuponsFragment.OnCupomSelecionadoListener

	public void onCupomSelecionado(CupomEmitido cupomEmitido, int position,
			ListaMeusCuponsAdapter adapter) {
		
		// Tapping the row that is already shown does nothing, so no duplicate detail fragment is
		// pushed onto the back stack.
		if (position == posicaoCupomAtualmenteSelecionado) {
			return;
		}
		
		posicaoCupomAtualmenteSelecionado = position;
		
		adapter.setSelecionado(cupomEmitido);
		// Calls the private two-argument overload, which replaces the detail pane and adds it to
		// the back stack.
		onCupomSelecionado(cupomEmitido, position);
	}
	
	// CupomFragment.FuncoesCupomListener
	
	public void marcarNaLista(int position, CupomEmitido cupomEmitido) {
		// If the list fragment is not attached yet, nothing is marked and the stored position
		// stays unchanged.
		ListarMeusCuponsFragment lista = (ListarMeusCuponsFragment) getSupportFragmentManager().findFragmentById(R.id.meus_cupons_lista_frag);
		if (lista != null) {
			posicaoCupomAtualmenteSelecionado = position;
			lista.getAdapter().setSelecionado(cupomEmitido);
			lista.setSelection(position);
		}
	}
	
	public void limparMarcacaoNaLista() {
		ListarMeusCuponsFragment lista = (ListarMeusCuponsFragment) getSupportFragmentManager().findFragmentById(R.id.meus_cupons_lista_frag);
		if (lista != null) {
			lista.getAdapter().setSelecionado(null);
		}
	}
	
	public void atualizarMenu() {
		podeUsarMenu = true;
		supportInvalidateOptionsMenu();
	}
	
	public void limparMenu() {
		podeUsarMenu = false;
		supportInvalidateOptionsMenu();
	}
	
	public void verMeusCupons() {
		
	}
	
	// Métodos privados
    
	protected void criarFragmentsDeLista(ArrayList<SecaoCuponsEmitidos> secoesCuponsEmitidos) {
	
		// Posições contam os cabeçalhos de seção da lista
		posicaoCupomAtualmenteSelecionado = -1;
		
		// Trace for sections [A: c1, c2] and [B: c3], looking for c3: start at -1, header A makes
		// 0, c1 1, c2 2, header B 3, c3 4, so the match is at 4. With no match, the counter ends
		// on the last row and the coupon from the extra is kept.
		if (meuCupomInicial != null) {
			boolean achou = false;
			for (SecaoCuponsEmitidos secaoCuponsEmitidos : secoesCuponsEmitidos) {
				posicaoCupomAtualmenteSelecionado++;
				for (CupomEmitido cupomEmitido : secaoCuponsEmitidos.getCuponsEmitidos()) {
					posicaoCupomAtualmenteSelecionado++;
					// Matching uses equals; the list's own instance then replaces the one from the
					// extra.
					if (cupomEmitido.equals(meuCupomInicial)) {
						achou = true;
						meuCupomInicial = cupomEmitido;
						break;
					}
				}
				if (achou) {
					break;
				}
			}
		} else {
			// Row 1 is the first coupon, just under the first section header.
			posicaoCupomAtualmenteSelecionado = 1;
			// Each level is checked so an empty or null first section leaves meuCupomInicial null,
			// and then no detail fragment is added.
			if (secoesCuponsEmitidos != null && secoesCuponsEmitidos.size() > 0 && secoesCuponsEmitidos.get(0) != null && secoesCuponsEmitidos.get(0).getCuponsEmitidos().size() > 0 && secoesCuponsEmitidos.get(0).getCuponsEmitidos().get(0) != null) {
				meuCupomInicial = secoesCuponsEmitidos.get(0).getCuponsEmitidos().get(0);
			} else {
				meuCupomInicial = null;
			}
		}
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		
		if (meuCupomInicial != null) {
			CupomFragment cupomFragment = gerarCupomFragment(meuCupomInicial, posicaoCupomAtualmenteSelecionado);
			transaction.replace(R.id.meus_cupons_detalhes_frag, cupomFragment);
		}
		
		ListarMeusCuponsFragment listaFragment = (ListarMeusCuponsFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarMeusCuponsFragment.class);
    	Bundle bundle = new Bundle();
    	bundle.putParcelableArrayList(SECOES_CUPONS, secoesCuponsEmitidos);
    	// Position 1 is left out, so the fragment falls back to its default of 0 and shows the top
    	// row with the first header.
    	if (posicaoCupomAtualmenteSelecionado != 1) {
    		bundle.putInt("posicaoInicial", posicaoCupomAtualmenteSelecionado);
    	}
    	if (meuCupomInicial != null) {
    		bundle.putParcelable("cupomEmitido", meuCupomInicial);
    	}
    	listaFragment.setArguments(bundle);
		transaction.replace(R.id.meus_cupons_lista_frag, listaFragment);
		
		// One commit replaces both panes together, so the list and the details are never out of
		// step.
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * The coupon and its list position go to the fragment as "cupomEmitido" and "posicao".
	 */
	private CupomFragment gerarCupomFragment(CupomEmitido cupomEmitido, int position) {
		
		CupomFragment cupomFragment = (CupomFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(CupomFragment.class);
		Bundle bundle = new Bundle();
		bundle.putParcelable("cupomEmitido", cupomEmitido);
		bundle.putInt("posicao", position);
		cupomFragment.setArguments(bundle);
		
		return cupomFragment;
	}
	
	private void onCupomSelecionado(CupomEmitido cupomEmitido, int position) {
		
		CupomFragment cupomFragment = gerarCupomFragment(cupomEmitido, position);
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.meus_cupons_detalhes_frag, cupomFragment);
		// On the back stack, Back returns to the detail shown before the tap.
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
