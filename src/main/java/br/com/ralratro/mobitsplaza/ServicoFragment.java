/*
 * Shows the details of one service: its photo, name, category, description, map address, e-mail,
 * phone list and site. The service and an optional list position come from the fragment arguments,
 * and the host activity must implement FuncoesServicoListener. When the fragment restarts after a
 * stop, it asks the host to mark its list position again. When it is destroyed, it asks the host
 * to clear that mark. Each contact button logs a Firebase event before opening the map, e-mail,
 * dialer or browser.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Servico;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class ServicoFragment extends RalratroPlazaFragment {
	
	protected Servico servico;
	private FuncoesServicoListener mListener;
	/**
	 * Position of this service in the host's list, or -1 when the arguments carry no "posicao"
	 * key.
	 */
	private int posicaoNaLista;
	/**
	 * Starts false in onCreate and is set by onStop, so that onStart can tell the first start from
	 * a return from the background.
	 */
	private boolean foiParaBackground;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		servico = getArguments().getParcelable(ServicoActivity.SERVICO);
		// The arguments bundle must contain the service under ServicoActivity.SERVICO; the
		// position is optional.
		posicaoNaLista = getArguments().getInt("posicao", -1);
		foiParaBackground = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_servico_do_bairro));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.servico_frag, container, false);
		
		return preencherTelaComServico(rootView, inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails fast at attach time with a clear message, instead of failing later at the
			// first listener call.
			mListener = (FuncoesServicoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar FuncoesServicoListener");
		}
	}
	
	/**
	 * Host callbacks used to keep a list highlight in step with the fragment's lifecycle.
	 */
	public interface FuncoesServicoListener {
		public void marcarNaLista(final int posicao, final Servico servico);
		public void limparMarcacaoNaLista();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// On the first start the flag is still false and no call is made; after any stop, the host
		// is asked to re-mark the saved position.
		if (foiParaBackground) {
			mListener.marcarNaLista(posicaoNaLista, servico);
		}
	}
	
	@Override
	public void onStop() {
		foiParaBackground = true;
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy, so the host drops its highlight whenever this fragment
		// goes away.
		mListener.limparMarcacaoNaLista();
	}
	
	protected View preencherTelaComServico(View rootView, LayoutInflater inflater) {
		// foto
		final ImageView foto = (ImageView) rootView.findViewById(R.id.servico_imagem);
		final ProgressBar spinner = (ProgressBar) rootView.findViewById(R.id.servico_imagem_progress);

		// se tiver imagem, apresenta-a no imageview e permite que ela seja visualizada em tela cheia
		if (!TextUtils.isEmpty(servico.getUrlImagem())) {
			// The image URL is relative and is joined to the connection base URL; on a load error
			// a transparent colour is shown instead of a broken image.
			Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + servico.getUrlImagem()))
			.error(android.R.color.transparent)
			.into(foto, new Callback() {

				@Override
				public void onSuccess() {
					// The spinner is hidden on both success and error, so it never stays spinning.
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onError(Exception e) {
					spinner.setVisibility(View.GONE);
				}
			});
			
			foto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
					// Passes the relative path as it stands, not the joined URL.
					intent.putExtra("urlFoto", servico.getUrlImagem());
					startActivity(intent);
				}
			});
		} else {
			// Without an image URL, the whole image wrapper is hidden, so there is no empty frame
			// and no zoom click.
			rootView.findViewById(R.id.servico_wrapper_img).setVisibility(View.GONE);
		}
		
		// nome do serviço
		((TextView) rootView.findViewById(R.id.servico_bairro_nome)).setText(servico.getNome()); 

		// categoria
		((TextView) rootView.findViewById(R.id.servico_bairro_categoria)).setText(servico.getCategoria());
		
		// descrição (se houver)
		TextView descricao = (TextView) rootView.findViewById(R.id.servico_bairro_descricao); 
		if (!TextUtils.isEmpty(servico.getDescricao())) {
			descricao.setText(servico.getDescricao());
		} else {
			descricao.setVisibility(View.GONE);
		}

		// mapa
		final Button mapa = (Button) rootView.findViewById(R.id.servico_bairro_bt_mapa);
		mapa.setText(servico.getEndereco());
		// A coordinate that is null or exactly 0.0 counts as missing; the button still shows the
		// address but is disabled.
		if (servico.getLongitude() == null || servico.getLatitude() == null || servico.getLongitude().equals(0.0) || servico.getLatitude().equals(0.0)) {
			mapa.setEnabled(false);
		} else {
			mapa.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_servicos_do_bairro)));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_mapa)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
					
					abrirMapa(servico.getLatitude(), servico.getLongitude(), servico.getNome());			
				}
			});
		}
		
		// e-mail
		Button email = (Button) rootView.findViewById(R.id.servico_bairro_bt_email);
		if (!TextUtils.isEmpty(servico.getEmail())) {
			email.setText(servico.getEmail()); 
			email.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_servicos_do_bairro)));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
					
					enviarEmail(servico.getEmail());			
				}
			});
		
		} else {
			email.setVisibility(View.GONE);
		}
		// The divider copies the e-mail button's visibility, so both are VISIBLE or both are GONE.
		rootView.findViewById(R.id.servico_bairro_divisor_email).setVisibility(email.getVisibility());
		
		// lista de telefones
		if (servico.getTelefones().size() > 0) {
			preencherTelefones(rootView, inflater);
		}

		// site
		Button site = (Button) rootView.findViewById(R.id.servico_bairro_bt_site);
		if (!TextUtils.isEmpty(servico.getUrl())) {
			site.setText(servico.getUrl());
			site.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_servicos_do_bairro)));
					params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
					getmFirebaseAnalytics().logEvent("abrir_navegador", params);
					
					abrirUrl(servico.getUrl());			
				}
			});

		
		} else {
			site.setVisibility(View.GONE);
		}
		// Same pairing as the e-mail divider: the site divider follows the site button's
		// visibility.
		rootView.findViewById(R.id.servico_bairro_divisor_site).setVisibility(site.getVisibility());
		return rootView;
	}
	
	private void preencherTelefones (View rootView, LayoutInflater inflater) {
		LinearLayout listaTelefones = (LinearLayout) rootView.findViewById(R.id.servico_bairro_lista_telefones);
		listaTelefones.setVisibility(View.VISIBLE);
		// Each number gets its own inflated row, added in list order, and its click handler
		// captures that row's number.
		for (final String telefone:servico.getTelefones()) {
			View item = inflater.inflate(R.layout.item_telefone, null);
			Button botaoTelefone = (Button) item.findViewById(R.id.bt_ir_telefone);
			botaoTelefone.setText(telefone);
			botaoTelefone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_servicos_do_bairro)));
					params.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
					getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
					
					ligarParaNumero(telefone);			
				}
			});
			listaTelefones.addView(item);
		}	
	}
	
	/**
     * Envia e-mail sem assunto e corpo
     * @param para e-mail destinatário
     */
	private void enviarEmail(final String para) {
		// Delegates to the inherited three-argument overload with empty strings.
		enviarEmail(para, "", "");
	}

}
