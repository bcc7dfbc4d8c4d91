/*
 * Shows a flat list of ReciboWPS receipts. Each row shows a date reformatted by UtilData and a
 * value formatted with two decimals. Rows reuse views through a ViewHolder stored as the tag. The
 * position set with setSelecionado is coloured with colorirFundo, and the rest are reset by
 * restaurarFundo. addAll and clear edit the list object held by the adapter.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboWPS;
import br.com.ralratro.mobitsplaza.util.UtilData;

import java.util.List;

public class ExtratoWPSAdapter extends RalratroPlazaAdapter {
    protected List<ReciboWPS> extratos;
    protected LayoutInflater inflater;
    /**
     * -1 leaves every row unhighlighted until setSelecionado is called.
     */
    protected int selecionado;

    public ExtratoWPSAdapter(Context context, List<ReciboWPS> extratos) {
        super(context);
        this.extratos = extratos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionado = -1;
    }

    public int getCount() {
        return extratos.size();
    }

    public ReciboWPS getItem(int position) {
        return extratos.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they are not tied to a receipt.
        return position;
    }

    public void addAll(List<? extends ReciboWPS> extratoWpsList) {
        // Appends to the caller's own list, with no redraw triggered here.
        extratos.addAll(extratoWpsList);
    }

    public void clear() {
        // Empties that shared list; callers still need notifyDataSetChanged.
        extratos.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null || convertView.getTag() == null) {
            //noinspection ConstantConditions
            view = inflater.inflate(R.layout.extrato_wps_celula, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        ReciboWPS extrato = getItem(position);

        // getData is turned into day, month, year text by UtilData.
        holder.dataSaida.setText(UtilData.formatarDataParaDDMMYYYY(extrato.getData()));
        // The default-locale format turns 12.5 into "R$ 12,50" under a Brazilian locale and "R$
        // 12.50" under a US one.
        holder.valor.setText("R$ " + String.format("%.02f", extrato.getValorPago()));

        // Destaca o item selecionado
        if (selecionado == position) {
            // Both branches run on every bind, because recycled views can carry an old highlight.
            colorirFundo(view);
        } else {
            restaurarFundo(view);
        }

        return view;
    }

    public List<ReciboWPS> getExtratos() {
        return extratos;
    }

    public void setExtratos(List<ReciboWPS> extratos) {
        // Swaps the list without notifying the view.
        this.extratos = extratos;
    }

    public void setSelecionado(int selecionado) {
        this.selecionado = selecionado;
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
