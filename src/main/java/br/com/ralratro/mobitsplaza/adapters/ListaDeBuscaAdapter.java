/*
 * Shows search results grouped into named sections, each with a header followed by its result
 * rows. The base SectionAdapter asks by section index and item index, and each answer is read from
 * the matching SecaoDeBusca in the list given to the constructor. Headers are plain TextViews and
 * result cells use a ViewHolder with a title and an optional subtitle.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ResultadoBusca;
import br.com.ralratro.mobitsplaza.model.SecaoDeBusca;

import java.util.List;

@SuppressWarnings("unused")
public class ListaDeBuscaAdapter extends SectionAdapter {
	
	private class ViewHolder {
		
		TextView titulo;
		TextView subtitulo;
		
		ViewHolder (View view) {
			titulo = (TextView) view.findViewById(R.id.busca_celula_titulo);
			subtitulo = (TextView) view.findViewById(R.id.busca_celula_subtitulo);
		}
		
	}

	private LayoutInflater inflater;
	
	private List<SecaoDeBusca> secoes;

	public ListaDeBuscaAdapter(Context context, List<SecaoDeBusca> secoes) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.secoes = secoes;
	}
	
	@Override
	protected int getSectionCount() {
		return secoes.size();
	}

	@Override
	protected int getItemCountForSection(int section) {
		return secoes.get(section).getResultados().size();
	}

	@Override
	protected Object getItemForSection(int section, int item) {
		return secoes.get(section).getResultados().get(item);
	}

	@Override
	protected long getItemIdForSection(int section, int position) {
		return 0;
	}

	@Override
	protected View getSectionView(int section, View reusableView, ViewGroup parent) {
		// The recycled header is used as a TextView directly; lista_secao is inflated only when
		// none is supplied.
		TextView secaoView = (TextView) reusableView;
		if (secaoView == null) {
			secaoView = (TextView) inflater.inflate(R.layout.lista_secao, null);
		}
		secaoView.setText(secoes.get(section).getNome());
		return secaoView;
	}

	@Override
	protected View getSectionItemView(int section, int position, View reusableView, ViewGroup parent) {
		ViewHolder holder = null;
		// A reused view without a ViewHolder tag is replaced by a freshly inflated cell.
		if (reusableView == null || reusableView.getTag() == null) {
			reusableView = inflater.inflate(R.layout.lista_busca_celula, null);
			holder = new ViewHolder(reusableView);
			reusableView.setTag(holder);
		}
		else {
			holder = (ViewHolder) reusableView.getTag();
		}
		
		ResultadoBusca resultado = (ResultadoBusca) secoes.get(section).getResultados().get(position);
		holder.titulo.setText(resultado.getTitulo());
		// The subtitle is compared with the literal text "null", ignoring case; "NULL" or "null"
		// hides the line, any other text is shown.
		if (!resultado.getSubtitulo().equalsIgnoreCase("null")) {
			holder.subtitulo.setText(resultado.getSubtitulo());
			holder.subtitulo.setVisibility(View.VISIBLE);
		} else {
			holder.subtitulo.setVisibility(View.GONE);
		}
		
		return reusableView;
	}

}
