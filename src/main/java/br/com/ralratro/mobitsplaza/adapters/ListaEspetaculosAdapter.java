/*
 * Lists shows with a Picasso-loaded image, name, genre and rating, screening period and up to
 * three lines of synopsis. The image URL is the server base URL followed by the show's image path.
 * The period reads the start date alone or a start-to-end range, depending on which dates are set.
 * The list is held by reference; addAll, clear and setEspetaculos change it without redrawing, so
 * notifyDataSetChanged must follow them.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Espetaculo;
import br.com.ralratro.mobitsplaza.util.UtilData;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaEspetaculosAdapter extends RalratroPlazaAdapter {
	
	protected class ViewHolder {
		
		public ImageView imagem;
		public TextView nome;
		public TextView generoClassificacao;
		public TextView periodoExibicao;
		public TextView sinopse;
		
		public ViewHolder(View view) {
			imagem = (ImageView) view.findViewById(R.id.espetaculo_lista_imagem);
			nome = (TextView) view.findViewById(R.id.espetaculo_lista_nome);
			generoClassificacao = (TextView) view.findViewById(R.id.espetaculo_lista_genero_classificacao);
			periodoExibicao = (TextView) view.findViewById(R.id.espetaculo_lista_periodo_exibicao);
			sinopse = (TextView) view.findViewById(R.id.espetaculo_lista_sinopse);
		}
		
	}
	
	/**
	 * Held by reference, so addAll and clear also modify the caller's list.
	 */
	protected List<Espetaculo> espetaculos;
	
	protected LayoutInflater inflater;
	
	/**
	 * Highlighted position; -1 highlights nothing.
	 */
	protected int selecionado;
	
	public ListaEspetaculosAdapter(Context context, List<Espetaculo> espetaculos) {
		super(context);
		this.espetaculos = espetaculos;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selecionado = -1;
	}
	
    @Override
	public int getCount() {
		return espetaculos.size();
	}

	@Override
	public Espetaculo getItem(int position) {
		return espetaculos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addAll(List<? extends Espetaculo> espetaculos) {
		this.espetaculos.addAll(espetaculos);
	}
	
	public void clear() {
		this.espetaculos.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			
			convertView = inflater.inflate(R.layout.lista_espetaculos_celula, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Espetaculo espetaculo = getItem(position);
		// A failed load leaves the image transparent, so a recycled cell does not keep the
		// previous show's picture.
		Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + espetaculo.getUrlImagem())).error(android.R.color.transparent).into(holder.imagem);
		holder.nome.setText(espetaculo.getNome());
		holder.generoClassificacao.setText(espetaculo.getGeneroClassificacao());
		// A null start or an epoch time of 0 or less hides the period even if an end date exists.
		// The end is appended through periodo_entre_datas only when it is valid and differs from
		// the start, so equal start and end show a single date.
		if (espetaculo.getIniciaEm() != null && espetaculo.getIniciaEm().getTime() > 0) {
			String periodoFormatado = UtilData.formatarDataParaExtenso(context, espetaculo.getIniciaEm());
			if (espetaculo.getTerminaEm() != null && espetaculo.getTerminaEm().getTime() > 0 && espetaculo.getIniciaEm().getTime() != espetaculo.getTerminaEm().getTime()) {
				periodoFormatado = context.getString(R.string.periodo_entre_datas, periodoFormatado, UtilData.formatarDataParaExtenso(context, espetaculo.getTerminaEm()));
			}
			holder.periodoExibicao.setText(periodoFormatado);
			holder.periodoExibicao.setVisibility(View.VISIBLE);
		} else {
			holder.periodoExibicao.setVisibility(View.GONE);
		}
		holder.sinopse.setText(espetaculo.getSinopse());
		holder.sinopse.setMaxLines(3);
		
		if (selecionado == position) {
			colorirFundo(convertView);
			
		} else {
			restaurarFundo(convertView);
		}
		
		return convertView;
	}

	public List<Espetaculo> getEspetaculos() {
		return espetaculos;
	}

	/**
	 * Replaces the list without redrawing; call notifyDataSetChanged afterwards.
	 */
	public void setEspetaculos(List<Espetaculo> espetaculos) {
		this.espetaculos = espetaculos;
	}

	/**
	 * Redraws so the highlight moves to the new position; -1 clears it.
	 */
	public void setSelecionado(int selecionado) {
		this.selecionado = selecionado;
		this.notifyDataSetChanged();
	}

}
