/*
 * Shows a flat list of ReciboNTK receipts, one row each with the payment date and value. Rows
 * reuse views through a ViewHolder kept in the view tag. setSelecionado picks one position to
 * colour with colorirFundo, while every other row goes through restaurarFundo. addAll and clear
 * change the same list object the adapter was given.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.ReciboNTK;

import java.util.List;

public class ExtratoNTKAdapter extends RalratroPlazaAdapter {
    protected List<ReciboNTK> extratos;
    protected LayoutInflater inflater;
    /**
     * Highlighted position. -1 means none, since positions start at 0.
     */
    protected int selecionado;

    public ExtratoNTKAdapter(Context context, List<ReciboNTK> extratos) {
        super(context);
        this.extratos = extratos;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionado = -1;
    }

    public int getCount() {
        return extratos.size();
    }

    public ReciboNTK getItem(int position) {
        return extratos.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids move when rows are inserted or removed.
        return position;
    }

    public void addAll(List<? extends ReciboNTK> extratosNtk) {
        // Mutates the caller's list in place and does not call notifyDataSetChanged.
        extratos.addAll(extratosNtk);
    }

    public void clear() {
        // Clearing also empties the caller's list; a redraw must be requested separately.
        extratos.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null || convertView.getTag() == null) {
            //noinspection ConstantConditions
            view = inflater.inflate(R.layout.extrato_ntk_celula, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }


        ReciboNTK extrato = getItem(position);

        holder.dataSaida.setText(extrato.getDataPagamento());
        // The value is appended as returned, with no rounding or locale formatting applied here.
        holder.valor.setText("R$ " + extrato.getValorPago());

        // Destaca o item selecionado
        if (selecionado == position) {
            // A reused view must be reset, or it would keep the highlight of the row it last
            // showed.
            colorirFundo(view);
        } else {
            restaurarFundo(view);
        }

        return view;
    }

    public List<ReciboNTK> getExtratos() {
        return extratos;
    }

    public void setExtratos(List<ReciboNTK> extratos) {
        // Replaces the list reference only; the view updates on the next notifyDataSetChanged.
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
