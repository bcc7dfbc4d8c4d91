/*
 * Shows a flat list of ReciboNEPOS receipts, one row each with the payment date and value. Rows
 * reuse views through a ViewHolder stored as the view tag. The row at the index given to
 * setSelecionado is coloured with colorirFundo, and all others are reset with restaurarFundo.
 * addAll and clear act directly on the list reference held by the adapter.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboNEPOS;

import java.util.List;

public class ExtratoNEPOSAdapter extends RalratroPlazaAdapter {
    protected List<ReciboNEPOS> extratos;
    protected LayoutInflater inflater;
    /**
     * -1 matches no position, so no row starts highlighted.
     */
    protected int selecionado;

    public ExtratoNEPOSAdapter(Context context, List<ReciboNEPOS> extratos) {
        super(context);
        this.extratos = extratos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionado = -1;
    }

    public int getCount() {
        return extratos.size();
    }

    public ReciboNEPOS getItem(int position) {
        return extratos.get(position);
    }

    public long getItemId(int position) {
        // Ids equal positions and are not stable when items are added or cleared.
        return position;
    }

    public void addAll(List<? extends ReciboNEPOS> extratosNepos) {
        // Appends to the very list object received in the constructor or setExtratos, so the
        // caller's list grows too. No redraw is requested here.
        extratos.addAll(extratosNepos);
    }

    public void clear() {
        // Empties that shared list as well; the caller must still notify the view to redraw.
        extratos.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null || convertView.getTag() == null) {
            //noinspection ConstantConditions
            view = inflater.inflate(R.layout.extrato_nepos_celula, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        ReciboNEPOS extrato = getItem(position);

        holder.dataSaida.setText(extrato.getDataPagamento());
        // The value is concatenated as returned, without the two-decimal formatting used by
        // ExtratoWPSAdapter.
        holder.valor.setText("R$ " + extrato.getValorPago());

        // Destaca o item selecionado
        if (selecionado == position) {
            // The else branch matters because a recycled view may keep the colour of a previously
            // selected row.
            colorirFundo(view);
        } else {
            restaurarFundo(view);
        }

        return view;
    }

    public List<ReciboNEPOS> getExtratos() {
        return extratos;
    }

    public void setExtratos(List<ReciboNEPOS> extratos) {
        // Swaps the list reference without a redraw.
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
