/*
 * Shows onboarding pages built from Instrucao items in a ViewPager, with a PageControl dot row and
 * next and skip buttons under it. The page list and final-button text come from the intent extras,
 * or from the overridable defaults when the extras are missing or blank. Both are set before any
 * view is built, and the adapter and button logic read them. Each page change moves the
 * PageControl and relabels the buttons. The screen ends through concluir, pular or back, each of
 * which sets the result and logs an analytics event.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import br.com.ralratro.mobitsplaza.componente.PageControl;
import br.com.ralratro.mobitsplaza.model.Instrucao;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

/**
 * Páginas de instrução (onboarding) num ViewPager com o PageControl embaixo.
 *
 * Extras: INSTRUCOES, um ArrayList de Instrucao (imagem, título, descrição e cor de fundo são ids
 * de recurso; 0 esconde o item), e CUSTOM_STRING_CONCLUIR, o texto do botão da última página.
 *
 * Resultado: RESULT_OK quando o cliente chega ao fim e toca no botão de concluir ("seguir",
 * por exemplo criar a conta ou abrir a câmera); RESULT_CANCELED quando pula (botão "pular", que só
 * aparece nas páginas com isCancelavel) ou volta da primeira página.
 *
 * Subclasses: InstrucoesContaActivity e InstrucoesMigracaoActivity.
 */
public class InstrucoesActivity extends RalratroPlazaFragmentActivity {

	public static final String INSTRUCOES = "instrucoes";
	public static final String CUSTOM_STRING_CONCLUIR = "custom_string_concluir";

	protected ArrayList<Instrucao> instrucoes;
	protected String textoConcluir;

	private ViewPager viewPager;
	private PageControl pageControl;
	private Button botaoProximo;
	private Button botaoPular;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent() != null) {
			// Either extra may be absent, leaving the field null until the fallbacks below fill
			// it.
			instrucoes = getIntent().getParcelableArrayListExtra(INSTRUCOES);
			textoConcluir = getIntent().getStringExtra(CUSTOM_STRING_CONCLUIR);
		}
		if (instrucoes == null || instrucoes.isEmpty()) {
			// The base criarInstrucoesPadrao returns an empty list, so the base screen opened
			// without INSTRUCOES finishes at once with RESULT_OK.
			instrucoes = criarInstrucoesPadrao();
		}
		if (textoConcluir == null || textoConcluir.trim().equalsIgnoreCase("")) {
			textoConcluir = getTextoConcluirPadrao();
		}

		setContentView(R.layout.instrucoes);

		// Returning here leaves viewPager and the buttons null, which is why onSaveInstanceState
		// and onBackPressed check viewPager.
		if (instrucoes.isEmpty()) {
			// Nothing to show: the caller goes on as if the pages had been seen.
			concluir();
			return;
		}

		viewPager = (ViewPager) findViewById(R.id.instrucoes_pager);
		pageControl = (PageControl) findViewById(R.id.instrucoes_page_control);
		botaoProximo = (Button) findViewById(R.id.instrucoes_proximo);
		botaoPular = (Button) findViewById(R.id.instrucoes_pular);

		viewPager.setAdapter(new InstrucoesAdapter());
		pageControl.setPageCount(instrucoes.size());
		// INVISIBLE rather than GONE keeps the layout's space when there is a single page.
		pageControl.setVisibility(instrucoes.size() > 1 ? View.VISIBLE : View.INVISIBLE);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				pageControl.setPageSelected(position);
				atualizarBotoes(position);
			}
		});

		botaoProximo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int atual = viewPager.getCurrentItem();
				// With 3 pages, taps on pages 0 and 1 advance, and a tap on page 2 (the last)
				// calls concluir.
				if (atual < instrucoes.size() - 1) {
					viewPager.setCurrentItem(atual + 1, true);
				} else {
					concluir();
				}
			}
		});

		botaoPular.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pular();
			}
		});

		// The saved page is used only when it is inside the current list, 1 to size-1; page 0 is
		// already the pager's default.
		int inicial = savedInstanceState != null ? savedInstanceState.getInt("pagina", 0) : 0;
		if (inicial > 0 && inicial < instrucoes.size()) {
			viewPager.setCurrentItem(inicial, false);
			pageControl.setPageSelected(inicial);
		}
		// onPageSelected does not fire for the initial item, so the labels and skip button are set
		// here by hand.
		atualizarBotoes(viewPager.getCurrentItem());

		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getCategoriaAnalytics()));
		getmFirebaseAnalytics().logEvent("exibir_tutorial_iniciado", params);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (viewPager != null) {
			// Read back in onCreate under the same "pagina" key.
			outState.putInt("pagina", viewPager.getCurrentItem());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getNomeTelaAnalytics());
	}

	/**
	 * Back walks the pages backwards; on the first page it leaves with RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		// Each back press moves one page to the left; only on page 0, or when no pager was built,
		// does it reach setResult.
		if (viewPager != null && viewPager.getCurrentItem() > 0) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
			return;
		}
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/* *****************************************************************************************
	 * Pontos de extensão
	 * ***************************************************************************************** */

	/**
	 * Páginas usadas quando o chamador não manda INSTRUCOES.
	 */
	protected ArrayList<Instrucao> criarInstrucoesPadrao() {
		// An empty list makes onCreate call concluir without showing anything.
		return new ArrayList<Instrucao>();
	}

	/**
	 * Texto do botão da última página quando não vem CUSTOM_STRING_CONCLUIR.
	 */
	protected String getTextoConcluirPadrao() {
		return getString(R.string.instrucoes_concluir);
	}

	protected String getNomeTelaAnalytics() {
		return getString(R.string.ga_instrucoes);
	}

	protected String getCategoriaAnalytics() {
		return getString(R.string.ga_instrucoes);
	}

	/**
	 * "Seguir": RESULT_OK.
	 */
	protected void concluir() {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getCategoriaAnalytics()));
		params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		getmFirebaseAnalytics().logEvent("exibir_tutorial_concluido", params);

		// The result must be set before finish so the caller receives it.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * "Pular": RESULT_CANCELED.
	 */
	protected void pular() {
		Bundle params = new Bundle();
		params.putString("categoria", truncarFirebase(getCategoriaAnalytics()));
		getmFirebaseAnalytics().logEvent("cancelar_tutorial", params);

		setResult(RESULT_CANCELED);
		finish();
	}

	/* *****************************************************************************************
	 * Auxiliares
	 * ***************************************************************************************** */

	private void atualizarBotoes(int posicao) {
		// ">=" treats the last index as final: with 3 pages, posicao 2 gives true and the button
		// shows textoConcluir.
		boolean ultima = posicao >= instrucoes.size() - 1;
		botaoProximo.setText(ultima ? textoConcluir : getString(R.string.instrucoes_proximo));

		Instrucao instrucao = instrucoes.get(posicao);
		// Skip visibility is decided per page, so a list can allow skipping on some pages only.
		botaoPular.setVisibility(instrucao.isCancelavel() ? View.VISIBLE : View.INVISIBLE);
	}

	private class InstrucoesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return instrucoes.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// instantiateItem returns the page view itself as its key, so identity is the match.
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			Instrucao instrucao = instrucoes.get(position);
			View pagina = LayoutInflater.from(InstrucoesActivity.this)
					.inflate(R.layout.instrucoes_pagina, container, false);

			// A value of 0 keeps the background from the instrucoes_pagina layout.
			if (instrucao.getCorFundo() != 0) {
				// Works for a color or a drawable resource alike.
				pagina.setBackgroundResource(instrucao.getCorFundo());
			}

			ImageView imagem = (ImageView) pagina.findViewById(R.id.instrucoes_pagina_imagem);
			if (instrucao.getImagem() != 0) {
				imagem.setImageResource(instrucao.getImagem());
				imagem.setVisibility(View.VISIBLE);
			} else {
				imagem.setVisibility(View.GONE);
			}

			TextView titulo = (TextView) pagina.findViewById(R.id.instrucoes_pagina_titulo);
			if (instrucao.getTitulo() != 0) {
				titulo.setText(instrucao.getTitulo());
				titulo.setVisibility(View.VISIBLE);
			} else {
				titulo.setVisibility(View.GONE);
			}

			TextView descricao = (TextView) pagina.findViewById(R.id.instrucoes_pagina_descricao);
			if (instrucao.getDescricao() != 0) {
				descricao.setText(instrucao.getDescricao());
				descricao.setVisibility(View.VISIBLE);
			} else {
				descricao.setVisibility(View.GONE);
			}

			// The page must be added to the container before it is returned, or the pager has
			// nothing to show.
			container.addView(pagina);
			return pagina;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			// The key object is the page view, so it can be removed directly.
			container.removeView((View) object);
		}
	}
}
