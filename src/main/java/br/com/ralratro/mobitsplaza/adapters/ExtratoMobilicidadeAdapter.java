/*
 * Shows ReciboMobilicidade receipts grouped into sections. Each SecaoReciboMobilicidade supplies a
 * header with its period text, followed by one row per receipt showing the entry date and paid
 * value. The SectionAdapter overrides read straight from the extratoPorData list passed in. Item
 * rows reuse views through a ViewHolder in the view tag. The index set through setSelecionado is
 * coloured with colorirFundo, and every other row is reset with restaurarFundo.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboMobilicidade;
import br.com.ralratro.mobitsplaza.util.SecaoReciboMobilicidade;
import br.com.ralratro.mobitsplaza.util.UtilData;

import java.util.ArrayList;

public class ExtratoMobilicidadeAdapter extends SectionAdapter {

    protected ArrayList<SecaoReciboMobilicidade> extratoPorData;
    protected LayoutInflater inflater;
    /**
     * Compared against the in-section position of each row. -1 highlights nothing.
     */
    protected int selecionado;

    public ExtratoMobilicidadeAdapter(Context context, ArrayList<SecaoReciboMobilicidade> extratoPorData) {
        super(context);
        this.extratoPorData = extratoPorData;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionado = -1;
    }

    @Override
    protected int getSectionCount() {
        return extratoPorData.size();
    }

    @Override
    protected int getItemCountForSection(int secao) {
        return extratoPorData.get(secao).getRecibos().size();
    }

    @Override
    protected Object getItemForSection(int secao, int posicao) {
        return extratoPorData.get(secao).getRecibos().get(posicao);
    }

    @Override
    protected long getItemIdForSection(int secao, int posicao) {
        // All items share id 0.
        return 0;
    }

    @Override
    protected View getSectionView(int secao, View view, ViewGroup parent) {

        // Reused header views are cast directly, so lista_secao must have a TextView root.
        TextView titulo = (TextView) view;

        if (titulo == null) {

            titulo = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }

        titulo.setText(extratoPorData.get(secao).getPeriodo());

        return titulo;
    }

    @Override
    protected View getSectionItemView(int secao, int posicao, View view, ViewGroup parent) {

        ViewHolder holder;

        if (view == null || view.getTag() == null) {

            view = inflater.inflate(R.layout.extrato_mobilicidade_celula, null);
            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {

            holder = (ViewHolder) view.getTag();
        }


        ReciboMobilicidade reciboMobilicidade = (ReciboMobilicidade) getItemForSection(secao, posicao);

        // The dataSaida field shows getDataEntrada, reformatted by UtilData into day, month, year
        // order.
        holder.dataSaida.setText(UtilData.formatarDataParaDDMMYYYY(reciboMobilicidade.getDataEntrada()));
        // The paid value is set exactly as returned, with no currency prefix added here.
        holder.valor.setText(reciboMobilicidade.getValorPago());

        // Destaca o item selecionado
        if (selecionado == posicao) {
            // posicao counts from zero inside each section, so selecionado set to 1 highlights the
            // second receipt of every section that has at least two.
            colorirFundo(view);
        } else {
            restaurarFundo(view);
        }

        return view;
    }

    public void setSelecionado(int selecionado) {
        this.selecionado = selecionado;
        // The redraw lets both the old and the new selection repaint.
        notifyDataSetChanged();
    }

    protected class ViewHolder {
        public TextView dataSaida, valor;

        public ViewHolder(View view) {
            dataSaida = (TextView) view.findViewById(R.id.extrato_lista_celula_data_saida);
            valor = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
        }
    }
}
