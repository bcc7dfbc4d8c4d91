package br.com.ralratro.mobitsplaza.componente;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import br.com.ralratro.mobitsplaza.RalratroPlazaListFragment;

/**
 * Horizontal row of filter buttons over a list fragment that behave like radio buttons: exactly
 * one is selected at a time, drawn with the "selected" background and text colour. Tapping a
 * button selects it, registers the event and filters the list. Subclasses supply the look, the
 * analytics event and the filtering itself.
 */
public abstract class RadioButtonListFilterAdapter extends RecyclerView.Adapter<RadioButtonListFilterAdapter.ViewHolder> {

	/**
	 * The "all" item, when the list has one, is the first.
	 */
	private static final int POSICAO_TODOS = 0;
	private static final int NENHUMA_SELECIONADA = -1;

	private static final int PADDING_HORIZONTAL_DP = 16;
	private static final int PADDING_VERTICAL_DP = 6;
	private static final int MARGEM_DP = 4;
	private static final float TAMANHO_FONTE_SP = 14f;

	protected String[] itens;
	protected RalratroPlazaListFragment listaFragment;

	private final float density;

	/**
	 * NENHUMA_SELECIONADA until the first tap. Then the "all" item is shown selected, when there is
	 * one, because the list starts unfiltered.
	 */
	private int posicaoSelecionada = NENHUMA_SELECIONADA;

	public RadioButtonListFilterAdapter(String[] itens, RalratroPlazaListFragment listaFragment, float density) {
		this.itens = itens != null ? itens : new String[0];
		this.listaFragment = listaFragment;
		this.density = density;
	}

	/**
	 * Called with the text of the tapped item, before filtering.
	 */
	protected abstract void registrarEventoSelecao(String itemSelecionado);

	protected abstract Drawable getFundoBotaoSelecionado();

	protected abstract int getCorFonteBotaoSelecionada();

	protected abstract Drawable getFundoBotao();

	protected abstract int getCorFonteBotao();

	/**
	 * The adapter of the list being filtered. After a filter the list goes back to its first row
	 * when it has any.
	 */
	protected abstract BaseAdapter getListaFragmentAdapter();

	/**
	 * Filters the list by the item at this position.
	 */
	protected abstract void filtrar(int position);

	/**
	 * Whether the item at getPosicaoTodos() means "no filter".
	 */
	protected boolean hasTodos() {
		return false;
	}

	protected int getPosicaoTodos() {
		return POSICAO_TODOS;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		Button botao = new Button(parent.getContext());
		botao.setAllCaps(false);
		botao.setSingleLine(true);
		botao.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAMANHO_FONTE_SP);
		// Without these the button keeps the platform's 48dp touch size and its pressed shadow.
		botao.setMinHeight(0);
		botao.setMinimumHeight(0);
		botao.setMinWidth(0);
		botao.setMinimumWidth(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			botao.setStateListAnimator(null);
		}
		botao.setPadding(dp(PADDING_HORIZONTAL_DP), dp(PADDING_VERTICAL_DP), dp(PADDING_HORIZONTAL_DP), dp(PADDING_VERTICAL_DP));

		RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(dp(MARGEM_DP), dp(MARGEM_DP), dp(MARGEM_DP), dp(MARGEM_DP));
		botao.setLayoutParams(params);

		final ViewHolder holder = new ViewHolder(botao);
		botao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int posicao = holder.getBindingAdapterPosition();
				if (posicao != RecyclerView.NO_POSITION) {
					selecionar(posicao);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		holder.botao.setText(itens[position]);

		if (estaSelecionado(position)) {
			holder.botao.setBackground(getFundoBotaoSelecionado());
			holder.botao.setTextColor(getCorFonteBotaoSelecionada());
		} else {
			holder.botao.setBackground(getFundoBotao());
			holder.botao.setTextColor(getCorFonteBotao());
		}
	}

	@Override
	public int getItemCount() {
		return itens.length;
	}

	/**
	 * Tapping the button already selected filters again; the analytics event is sent again too.
	 */
	private void selecionar(int posicao) {
		int anterior = getPosicaoSelecionadaVisivel();
		posicaoSelecionada = posicao;

		if (anterior != NENHUMA_SELECIONADA && anterior != posicao) {
			notifyItemChanged(anterior);
		}
		notifyItemChanged(posicao);

		registrarEventoSelecao(itens[posicao]);
		filtrar(posicao);

		BaseAdapter adapterLista = getListaFragmentAdapter();
		if (listaFragment != null && listaFragment.getView() != null
				&& adapterLista != null && adapterLista.getCount() > 0) {
			listaFragment.setSelection(0);
		}
	}

	private boolean estaSelecionado(int posicao) {
		return posicao == getPosicaoSelecionadaVisivel();
	}

	private int getPosicaoSelecionadaVisivel() {
		if (posicaoSelecionada == NENHUMA_SELECIONADA && hasTodos()) {
			return getPosicaoTodos();
		}
		return posicaoSelecionada;
	}

	private int dp(int valor) {
		return Math.round(valor * density);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		final Button botao;

		ViewHolder(Button botao) {
			super(botao);
			this.botao = botao;
		}
	}
}
