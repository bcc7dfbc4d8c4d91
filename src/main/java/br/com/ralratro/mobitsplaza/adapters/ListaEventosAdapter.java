/*
 * Lists events with name, up to three lines of description, an end date in day-month form, and
 * optionally a start date joined by a connector. Dates are formatted by UtilData, and a
 * ParseException from either date hides the start date and connector. setSelecionado highlights a
 * row, while addAll, clear and setEventos change the list without redrawing.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.util.UtilData;

import java.text.ParseException;
import java.util.List;

public class ListaEventosAdapter extends RalratroPlazaAdapter {
	
	protected class ViewHolder {
		
		protected TextView conector;
		protected TextView dataInicio;
		protected TextView dataFim;
		protected TextView nome;
		protected TextView descricao;
		
		public ViewHolder(View view){
			conector = (TextView) view.findViewById(R.id.evento_lista_conector);
			dataInicio = (TextView) view.findViewById(R.id.evento_lista_data_inicio);
			dataFim = (TextView) view.findViewById(R.id.evento_lista_data_fim);
			nome = (TextView) view.findViewById(R.id.evento_lista_nome);
			descricao = (TextView) view.findViewById(R.id.evento_lista_descricao);
		}
		
	}
	
	/**
	 * Held by reference, so addAll and clear also modify the caller's list.
	 */
	private List<Evento> eventos;
	
	protected LayoutInflater inflater;
	
	protected int selecionado;
	
	public ListaEventosAdapter(Context context, List<Evento> eventos) {
		super(context);
		this.eventos = eventos;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selecionado = -1;
	}
	
	@Override
	public int getCount() {
		return eventos.size();
	}

	@Override
	public Evento getItem(int position) {
		return eventos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void addAll(List<? extends Evento> eventos) {
		this.eventos.addAll(eventos);
	}
	
	public void clear() {
		this.eventos.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			
			convertView = inflater.inflate(R.layout.lista_eventos_celula, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		Evento evento = getItem(position);
		
		holder.nome.setText(evento.getNome());
		holder.descricao.setText(evento.getDescricao());
		holder.descricao.setMaxLines(3);
		// If formatting a date throws, the start date and connector are hidden for this
		// row.
		holder.dataFim.setText("");
		try {
			holder.dataFim.setText(UtilData.formatarDataParaDDMMSemBarra(evento.getTerminaEm()));
			// The end date is formatted first, so a failure there hides the start date even when
			// it alone could be formatted. A start day of exactly "?" leaves only the end date
			// visible.
			if (evento.getDiaInicio().equals("?")) {
				holder.conector.setVisibility(View.GONE);
				holder.dataInicio.setVisibility(View.GONE);
			} else {
				holder.conector.setVisibility(View.VISIBLE);
				holder.dataInicio.setVisibility(View.VISIBLE);
				holder.dataInicio.setText(UtilData.formatarDataParaDDMMSemBarra(evento.getIniciaEm()));
			}
		} catch (ParseException e) {
			//Datas que não podem ser formatadas são ignoradas
			holder.conector.setVisibility(View.GONE);
			holder.dataInicio.setVisibility(View.GONE);
		}

		if (selecionado == position) {
			colorirFundo(convertView);
			
		} else {
			restaurarFundo(convertView);
		}

		return convertView;
	}

	public List<Evento> getEventos() {
		return eventos;
	}

	/**
	 * Replaces the list without redrawing; call notifyDataSetChanged afterwards.
	 */
	public void setEventos(List<Evento> eventos) {
		this.eventos = eventos;
	}

	/**
	 * Redraws so the highlight moves; -1 clears it.
	 */
	public void setSelecionado(int selecionado) {
		this.selecionado = selecionado;
		this.notifyDataSetChanged();
	}

}
