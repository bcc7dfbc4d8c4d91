/*
 * Shows the details of one espetaculo and lets the user buy or share it. onCreate reads the
 * "espetaculo" parcelable and list position from the arguments, and onCreateView fills every text
 * view from that object, using the "indisponivel" string for empty values. It also starts an
 * asynchronous Picasso image load and wires the buy button. The lifecycle callbacks drive the host
 * activity through FuncoesEspetaculoListener: the menu is refreshed on start and cleared on stop,
 * the list mark is restored after a return from background, and it is cleared on destroy.
 * compartilhar opens a chooser that logs an analytics event and shares either the loaded bitmap or
 * a text with a link.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * A fragment to show details about an espetaculo
 */
public class EspetaculoFragment extends RalratroPlazaFragment {

	/**
	 * Set from the arguments in onCreate; the fill and share steps dereference it without a null
	 * check, so the "espetaculo" argument is required.
	 */
	protected Espetaculo espetaculo;
	/**
	 * Kept in a field because Picasso holds a Target only weakly; a target referenced only locally
	 * could be collected before the bitmap arrives.
	 */
	private Target target;
	/**
	 * Stays null until the download succeeds, and also after a failure; the share path uses that
	 * null to fall back to a link.
	 */
	private Bitmap imagemEspetaculo;
	/**
	 * The host activity, cast in onAttach; every lifecycle callback below calls into it.
	 */
	protected FuncoesEspetaculoListener mListener;

	/**
	 * False until the first onStop, so onStart can tell the first start from a return to
	 * foreground.
	 */
	private boolean foiParaBackground;
	/**
	 * Defaults to -1 when there is no "posicao" argument; it is passed unchanged to marcarNaLista.
	 */
	private int posicaoNaLista;

	/**
	 * Contract the host activity must implement; onAttach throws ClassCastException otherwise.
	 */
	public interface FuncoesEspetaculoListener {
		void atualizarMenu();
		void limparMenu();
		void irParaCompra();
		void marcarNaLista(int posicao);
		void limparMarcacaoNaLista();
	}

	public EspetaculoFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments() must be non-null here; there is no fallback when the fragment is created
		// without arguments.
		espetaculo = getArguments().getParcelable("espetaculo");
		posicaoNaLista = getArguments().getInt("posicao", -1);
		foiParaBackground = false;

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a return to this screen is counted again.
		AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication()
				.getString(R.string.ga_espetaculo));
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		return preencherTelaComEspetaculo(inflater.inflate(R.layout.espetaculo_frag, container, false));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (FuncoesEspetaculoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar FuncoesEspetaculoListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with limparMenu in onStop, so the host's menu reflects this fragment only while
		// it is started.
		mListener.atualizarMenu();

		// se foi marcada, após voltar para o foreground
		if (foiParaBackground) {
			// Skipped on the first start because the flag is only set in onStop.
			mListener.marcarNaLista(posicaoNaLista);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mListener.limparMenu();
		// Never reset to false, so every later start re-marks the list.
		foiParaBackground = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mListener.limparMarcacaoNaLista();
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike, so a missing field shows the placeholder.
	 * Returns the same view, so onCreateView can return it directly. Subclasses may override it.
	 */
	protected View preencherTelaComEspetaculo(View v) {

		if (!TextUtils.isEmpty(espetaculo.getNome())) {
			((TextView) v.findViewById(R.id.espetaculo_nome)).setText(espetaculo.getNome());
		} else {
			((TextView) v.findViewById(R.id.espetaculo_nome)).setText(R.string.indisponivel);
		}

		// genero e classificaçao
		TextView textoGeneroClassificacao = (TextView) v.findViewById(R.id.espetaculo_genero_classificacao);
		textoGeneroClassificacao.setText(espetaculo.getGeneroClassificacao());
		if (TextUtils.isEmpty(espetaculo.getGeneroClassificacao())) {
			// Unlike the other fields, an empty genre line is hidden rather than filled with the
			// placeholder.
			textoGeneroClassificacao.setVisibility(View.GONE);
		}

		// horário
		if (!TextUtils.isEmpty(espetaculo.getHorarios())) {
			((TextView) v.findViewById(R.id.espetaculo_horario)).setText(espetaculo.getHorarios());
		} else {
			((TextView) v.findViewById(R.id.espetaculo_horario)).setText(R.string.indisponivel);
		}

		// sinopse
		if (!TextUtils.isEmpty(espetaculo.getSinopse())) {
			((TextView) v.findViewById(R.id.espetaculo_sinopse)).setText(espetaculo.getSinopse());
		} else {
			((TextView) v.findViewById(R.id.espetaculo_sinopse)).setText(R.string.indisponivel);
		}

		// elenco
		if (!TextUtils.isEmpty(espetaculo.getElenco())) {
			((TextView) v.findViewById(R.id.espetaculo_elenco)).setText(espetaculo.getElenco());
		} else {
			((TextView) v.findViewById(R.id.espetaculo_elenco)).setText(R.string.indisponivel);
		}

		// direção
		if (!TextUtils.isEmpty(espetaculo.getDirecao())) {
			((TextView) v.findViewById(R.id.espetaculo_direcao)).setText(espetaculo.getDirecao());
		} else {
			((TextView) v.findViewById(R.id.espetaculo_direcao)).setText(R.string.indisponivel);
		}

		// duração
		if (!TextUtils.isEmpty(espetaculo.getDuracao())) {
			try {
				// A numeric value such as "120" is formatted through duracao_min. A value like
				// "2h" throws, and the catch shows it raw.
				int duracao = Integer.parseInt(espetaculo.getDuracao());
				((TextView) v.findViewById(R.id.espetaculo_duracao)).setText(getString(R.string.duracao_min,
						duracao));
			} catch (NumberFormatException e) {
				((TextView) v.findViewById(R.id.espetaculo_duracao)).setText(espetaculo.getDuracao());
			}
		} else {
			((TextView) v.findViewById(R.id.espetaculo_duracao)).setText(R.string.indisponivel);
		}

		// periodo de exibiçao
		if (((TextView) v.findViewById(R.id.espetaculo_periodo_exibicao)).getVisibility() == View.VISIBLE) {
			// This block runs only when the layout shows the view as visible. A start date that is
			// null, or at or before the epoch (getTime() <= 0), hides the line.
			if (espetaculo.getIniciaEm() != null && espetaculo.getIniciaEm().getTime() > 0) {

				String periodoExibicao = UtilData.formatarDataParaExtenso(getActivity(), espetaculo.getIniciaEm());

				// The end date is appended only when it is positive and differs from the start. If
				// both hold the same instant, only the start date is shown.
				if (espetaculo.getTerminaEm() != null && espetaculo.getTerminaEm().getTime() > 0
						&& espetaculo.getIniciaEm().getTime() != espetaculo.getTerminaEm().getTime()) {
					periodoExibicao = getString(R.string.periodo_entre_datas, periodoExibicao,
							UtilData.formatarDataParaExtenso(getActivity(), espetaculo.getTerminaEm()));
				}

				((TextView) v.findViewById(R.id.espetaculo_periodo_exibicao)).setText(periodoExibicao);
				v.findViewById(R.id.espetaculo_periodo_exibicao).setVisibility(View.VISIBLE);
			} else {
				v.findViewById(R.id.espetaculo_periodo_exibicao).setVisibility(View.GONE);
			}
		}

		v.findViewById(R.id.espetaculo_bt_comprar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mListener.irParaCompra();
			}
		});

		inicializarImagem(v);

		return v;
	}

	protected void inicializarImagem(View v) {
		// carrega a imagem
		if (!TextUtils.isEmpty(espetaculo.getUrlImagem())) {

			final ImageView viewImagem = (ImageView) v.findViewById(R.id.espetaculo_imagem);
			final ProgressBar progress = (ProgressBar) v.findViewById(R.id.espetaculo_imagem_progress);

			target = new Target() {
				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					progress.setVisibility(View.GONE);
					imagemEspetaculo = bitmap;
					viewImagem.setImageBitmap(imagemEspetaculo);
				}

				@Override
				public void onBitmapFailed(Exception e, Drawable errorDrawable) {
					progress.setVisibility(View.GONE);
				}

				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}
			};

			// The image path is relative and is prefixed with the base URL. On error, the
			// transparent color is used and onBitmapFailed only hides the progress bar.
			Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + espetaculo.getUrlImagem()))
					.error(android.R.color.transparent).into(target);

		} else {
			// With no image URL, the whole image block is hidden, target stays null and
			// imagemEspetaculo is never set.
			v.findViewById(R.id.espetaculo_imagem_layout).setVisibility(View.GONE);
		}
	}

	public void compartilhar() {
		escolherCompartilhamento();
	}

	private void escolherCompartilhamento() {
		// The dialog options come from this array in this order; index 0 takes the first branch
		// below and any other index takes the text branch.
		final String[] appsCompartilhamento = getResources().getStringArray(R.array.escolher_compartilhamento);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.compartilhar);

		builder.setItems(appsCompartilhamento, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String nomeShopping = getString(R.string.nome_extenso_shopping);
				String pecaEmCartaz = getString(R.string.peca_em_cartaz_no, nomeShopping);
				// A non-null share URL on the espetaculo replaces this default, even when it is
				// empty.
				String url = getString(R.string.url_shopping) + "/teatro";

				if (espetaculo.getUrlCompartilhamento() != null) {
					url = espetaculo.getUrlCompartilhamento();
				}

				if (which == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
					bundle.putString("meio", truncarFirebase(getString(R.string.ga_facebook)));
					bundle.putString("item_nome", truncarFirebase(espetaculo.getNome()));
					getmFirebaseAnalytics().logEvent("compartilhar", bundle);

					// The bitmap is shared only if the image URL is non-empty and the download has
					// already finished; otherwise the link is shared.
					if (!espetaculo.getUrlImagem().equalsIgnoreCase("") && imagemEspetaculo != null) {
						compartilharImagemNoFacebook(imagemEspetaculo);
					} else {
						compartilharNoFacebook(url);
					}

				} else {
					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_espetaculo)));
					bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
					bundle.putString("item_nome", truncarFirebase(espetaculo.getNome()));
					getmFirebaseAnalytics().logEvent("compartilhar", bundle);

					// Builds "<nome> - <peca em cartaz text> <hashtag> <url>", with the name
					// repeated as the share subject.
					String texto = String.format("%s - %s %s %s", espetaculo.getNome(), pecaEmCartaz,
							getString(R.string.hashtagappshopping), url);

					compartilhar(espetaculo.getNome(), texto);
				}
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
}
