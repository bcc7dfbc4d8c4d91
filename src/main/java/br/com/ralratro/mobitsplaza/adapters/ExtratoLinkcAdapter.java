/*
 * Shows a flat list of ReciboLinkc receipts, one row each with the payment date and amount. At
 * most one row is highlighted, chosen through setSelecionado. Rows reuse views through a
 * ViewHolder kept in the view tag, and highlighting goes through colorirFundo and restaurarFundo
 * from RalratroPlazaAdapter.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboLinkc;

import java.util.List;

public class ExtratoLinkcAdapter extends RalratroPlazaAdapter {
    protected List<ReciboLinkc> extratos;
    protected LayoutInflater inflater;
    /**
     * Position of the highlighted row. -1 matches no position, so nothing is highlighted at the
     * start.
     */
    protected int selecionado;

    public ExtratoLinkcAdapter(Context context, List<ReciboLinkc> extratos) {
        super(context);
        this.extratos = extratos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionado = -1;
    }

    public int getCount() {
        return extratos.size();
    }

    public Object getItem(int position) {
        return extratos.get(position);
    }

    public long getItemId(int position) {
        // Ids are just positions, so a given receipt's id shifts when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null || convertView.getTag() == null) {
            //noinspection ConstantConditions
            view = inflater.inflate(R.layout.extrato_linkc_celula, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        ReciboLinkc linkc = (ReciboLinkc) getItem(position);

        holder.dataPagamento.setText(linkc.getDataPagamento());
        // String.format uses the default locale, so 3.5 shows as "R$ 3,50" under a Brazilian
        // locale and "R$ 3.50" under a US one.
        holder.valor.setText("R$ " + String.format("%.02f",linkc.getValorPago()));

        // Destaca o item selecionado
        if (selecionado == position) {
            // Both branches are needed because a recycled view may still carry the highlight of
            // the row it showed before.
            colorirFundo(view);
        } else {
            restaurarFundo(view);
        }

        return view;
    }

    public List<ReciboLinkc> getExtratos() {
        return extratos;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
     * redraw.
     */
    public void setExtrato(List<ReciboLinkc> extratos) {
        this.extratos = extratos;
    }

    public void setSelecionado(int selecionado) {
        this.selecionado = selecionado;
        // The redraw repaints both the previously highlighted row and the new one.
        notifyDataSetChanged();
    }

    protected class ViewHolder {
        public TextView dataPagamento, valor;

        public ViewHolder(View view) {
            dataPagamento = (TextView) view.findViewById(R.id.extrato_lista_celula_data_pagamento);
            valor = (TextView) view.findViewById(R.id.extrato_lista_celula_tarifa);
        }
    }
}
