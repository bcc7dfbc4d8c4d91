/*
 * Shows FiltroDaPlanta entries as rows of a checkbox and a labelled icon. getView reuses a tagged
 * cell, checks the box from the filter's status, and takes the label string resource and the left
 * icon from the filter's tipo.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.FiltroDaPlanta;

import java.util.List;

public class ListaFiltrosDaPlantaAdapter extends RalratroPlazaAdapter {

    private LayoutInflater inflater;
    protected List<FiltroDaPlanta> filtros;


    public ListaFiltrosDaPlantaAdapter(Context context, List<FiltroDaPlanta> filtros) {
        super(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.filtros = filtros;
    }


    @Override
    public int getCount() {
        return filtros.size();
    }


    @Override
    public FiltroDaPlanta getItem(int position) {
        return filtros.get(position);
    }


    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null || convertView.getTag() == null) {

            convertView = inflater.inflate(R.layout.lista_filtro_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FiltroDaPlanta filtro = getItem(position);

        holder.checkBox.setChecked(filtro.isStatus());
        // A filter with no tipo clears both the text and the icon so a recycled cell shows nothing
        // left over from its previous filter.
        if (filtro.getTipo() != null) {
            holder.textView.setText(filtro.getTipo().getNomeRes());
            // The drawable goes on the left; the zeros mean no drawable on top, right or bottom.
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(filtro.getTipo().getImageRes(), 0, 0, 0);
        } else {
            holder.textView.setText(null);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The checkbox carries its own FiltroDaPlanta, so code holding only the CheckBox can reach
        // the filter it shows.
        holder.checkBox.setTag(filtro);

        return convertView;
    }


    private class ViewHolder {
        private CheckBox checkBox;
        private TextView textView;


        ViewHolder(View v) {
            checkBox = (CheckBox) v.findViewById(R.id.filtro_planta_check);

            textView = (TextView) v.findViewById(R.id.filtro_planta_texto);
        }
    }
}
