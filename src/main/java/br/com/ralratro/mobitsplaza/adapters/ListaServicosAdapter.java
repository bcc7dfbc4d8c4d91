/*
 * Presents services grouped by category. Each CategoriaServico is a section whose header shows the
 * category name, and its getServicos() list supplies the rows of that section. The inherited
 * SectionAdapter calls the section and item callbacks below, and this class maps those section and
 * item indexes onto the category list. The highlighted row is tracked by its Servico object rather
 * than by its position, so the highlight follows the service for as long as equals matches it.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.CategoriaServico;
import br.com.ralratro.mobitsplaza.model.Servico;

import java.util.List;

public class ListaServicosAdapter extends SectionAdapter {

    private LayoutInflater inflater;
    private List<CategoriaServico> categorias;
    private Servico servicoSelecionado;

    public ListaServicosAdapter(Context context, List<CategoriaServico> categorias) {
        super(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.categorias = categorias;
        servicoSelecionado = null;
    }

    @Override
    protected int getSectionCount() {
        return categorias.size();
    }

    @Override
    protected int getItemCountForSection(int section) {
        return categorias.get(section).getServicos().size();
    }

    @Override
    protected Object getItemForSection(int section, int item) {
        return categorias.get(section).getServicos().get(item);
    }

    @Override
    protected long getItemIdForSection(int section, int item) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    protected View getSectionView(int section, View convertView, ViewGroup parent) {
        // The recycled view is cast straight to TextView, which relies on convertView being a
        // header produced by this method. The root of lista_secao is inflated and cast the same
        // way.
        TextView v = (TextView) convertView;
        if (v == null) {
            v = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }
        v.setText(categorias.get(section).getNome());
        return v;
    }

    @Override
    protected View getSectionItemView(int section, int item, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_servicos_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Servico servico = categorias.get(section).getServicos().get(item);
        holder.textView.setText(servico.getNome());

        // The row is highlighted when it equals the stored service. A null selection, as set in
        // the constructor, highlights nothing.
        if (servicoSelecionado != null && servicoSelecionado.equals(servico)) {
            colorirFundo(convertView);
        } else {
            restaurarFundo(convertView);
        }
        return convertView;
    }

    public void setSelecionado(Servico servico) {
        servicoSelecionado = servico;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        public TextView textView;

        ViewHolder(View v) {
            // The row layout must contain a TextView with the platform id android.R.id.text1.
            this.textView = (TextView) v.findViewById(android.R.id.text1);
        }
    }
}
