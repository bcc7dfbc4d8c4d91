/*
 * Fetches the loyalty-benefit sections for the signed-in account and shows them in a list.
 * onCreateView must run first, because the later steps use listView and progressBarLayout.
 * onActivityCreated starts a ConexaoBeneficiosFidelidade only when the feature is enabled, and the
 * progress layout replaces the list while it runs. The connection then calls back either
 * conexaoRetornouComSucesso, which binds an adapter, or conexaoRetornouComErro, which shows a
 * toast. onDestroy cancels a request that is still held.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.adapters.BeneficiosFidelidadeAdapter;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoBeneficiosFidelidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.SecaoBeneficios;

import java.util.ArrayList;

public class BeneficiosFidelidadeFragment extends RalratroPlazaFragment
	implements ConexaoListener {

	private RelativeLayout progressBarLayout;

	private ConexaoBeneficiosFidelidade conexao;

	private ListView listView;
	private ArrayList<SecaoBeneficios> listaDeBeneficios;

	public static BeneficiosFidelidadeFragment newInstance() {
		return new BeneficiosFidelidadeFragment();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.lista_beneficios_frag, container, false);
		listView = (ListView)view.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);

		progressBarLayout = (RelativeLayout) view.findViewById(R.id.beneficios_fidelidade_progressbar);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_beneficios_fidelidade));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Starts empty, so the list is never null even when no request is made; a successful
		// response replaces it.
		listaDeBeneficios = new ArrayList<SecaoBeneficios>();

		// When the feature is disabled no request is sent and the list stays as inflated.
		if (RalratroPlazaApplication.isBeneficiosFidelidadeHabilitado())
			baixarBeneficios();
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao c) {
		// A reply can arrive after the activity is gone or finishing; returning here avoids
		// touching views or building an adapter without a context.
		if (getActivity() == null || getActivity().isFinishing())
			return;

		esconderCarregando();
		
		listaDeBeneficios = (ArrayList)c.getResultado();

		// esconderCarregando has just made the list visible, so this check hides it again when the
		// response holds zero sections.
		if (listaDeBeneficios.size() > 0)
			listView.setVisibility(View.VISIBLE);
		else
			listView.setVisibility(View.GONE);

		BeneficiosFidelidadeAdapter adapter = new BeneficiosFidelidadeAdapter(getActivity(), listaDeBeneficios);
		listView.setAdapter(adapter);
	}

	@Override
	public void conexaoRetornouComErro(Conexao c) {
		if (getActivity() == null || getActivity().isFinishing())
			return;

		esconderCarregando();
		listView.setVisibility(View.GONE);
		Toast.makeText(getActivity(), R.string.nao_possivel_obter_beneficios_fidelidade, Toast.LENGTH_SHORT).show();
	}

	private void baixarBeneficios() {
		mostrarCarregando();
		// The account cookie goes with the request, and the connection is kept in a field so
		// onDestroy can cancel it.
		conexao = new ConexaoBeneficiosFidelidade(this, ContaUtil.getCookie(getActivity()));
		conexao.iniciar();
	}

	private void mostrarCarregando()
	{
		progressBarLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	private void esconderCarregando()
	{
		progressBarLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDestroy() {
		// The field is cleared after cancelling so a second onDestroy does not cancel the same
		// connection again.
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}

		super.onDestroy();
	}
}
