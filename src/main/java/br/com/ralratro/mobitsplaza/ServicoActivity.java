/*
 * Hosts the detail fragment for one service, received as a Parcelable under the SERVICO key. On
 * first creation it gets the fragment instance from the application router and hands the service
 * on as the fragment's arguments. It then adds the fragment to the servicos_detalhes_frag
 * container. It also satisfies the fragment's listener contract with no-op methods, because this
 * screen has no list to mark.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.model.Servico;

public class ServicoActivity extends RalratroPlazaFragmentActivity implements ServicoFragment.FuncoesServicoListener {
	
	public static final String SERVICO = "servico";
	private Servico servico;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servico);
		
		Intent intent = getIntent();
		if (intent != null) {
			servico = intent.getParcelableExtra(SERVICO);
			
			// The fragment is added only on first creation; after recreation, savedInstanceState
			// is non-null and the FragmentManager restores the fragment itself, so adding it again
			// would stack a second copy. No "posicao" argument is set here, so the fragment's
			// position falls back to -1.
			if (servico != null && savedInstanceState == null) {
				ServicoFragment fragmentoServico = (ServicoFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ServicoFragment.class);
				Bundle args = new Bundle();
				args.putParcelable(SERVICO, servico);
				fragmentoServico.setArguments(args);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.add(R.id.servicos_detalhes_frag, fragmentoServico);
				fragmentTransaction.commit();
			}
		}
	}

	@Override
	public void marcarNaLista(final int posicao, final Servico servico) {
		// esta tela não tem lista para marcar
	}

	@Override
	public void limparMarcacaoNaLista() {
		// esta tela não tem lista para desmarcar
	}
}
