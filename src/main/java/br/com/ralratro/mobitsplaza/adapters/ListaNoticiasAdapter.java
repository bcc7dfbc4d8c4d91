/*
 * Binds a mutable list of Noticia items to rows with a title, an optional date and an optional
 * description, and highlights at most one row, the one at position selecionada. addAll, clear and
 * setNoticias change or swap the backing list without calling notifyDataSetChanged, so the list
 * view refreshes only after the caller notifies. setSelecionada calls notifyDataSetChanged itself.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Noticia;

import java.util.List;

public class ListaNoticiasAdapter extends RalratroPlazaAdapter {

    private List<Noticia> noticias;
    protected LayoutInflater inflater;
    /**
     * Position of the highlighted row. The constructor sets it to -1, which matches no position,
     * so no row is highlighted until setSelecionada is called.
     */
    protected int selecionada;

    public ListaNoticiasAdapter(Context context, List<Noticia> noticias) {
        super(context);

        this.noticias = noticias;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionada = -1;
    }

    @Override
    public int getCount() {
        return noticias.size();
    }
    
    @Override
    public Noticia getItem(int position) {
        return noticias.get(position);
    }

    public void addAll(List<? extends Noticia> itens) {
        noticias.addAll(itens);
    }

    public void clear() {
        noticias.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_noticias_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Noticia item = getItem(position);
        holder.titulo.setText(item.getTitulo());

        // A date at or before the epoch is treated like a missing one and hides the field. For
        // example, new Date(0) has getTime() of 0 and is hidden, while any later date is shown
        // using getDataStringNormal.
        if (item.getData() != null && item.getData().getTime() > 0) {
            holder.data.setVisibility(View.VISIBLE);
            holder.data.setText(item.getDataStringNormal());
        } else {
            holder.data.setVisibility(View.GONE);
        }

        // TextUtils.isEmpty is true for both null and a zero-length string, so either one hides
        // the description.
        if (!TextUtils.isEmpty(item.getDescricao())) {
            holder.descricao.setVisibility(View.VISIBLE);
            holder.descricao.setText(item.getDescricao());
            holder.descricao.setMaxLines(3);
        } else {
            holder.descricao.setVisibility(View.GONE);
        }

        // One of the two background calls runs on every bind, so a recycled view gets the
        // treatment for its new position rather than the one it was last bound to.
        if (position == selecionada) {
            colorirFundo(convertView);
        } else {
            restaurarFundo(convertView);
        }
        return convertView;
    }

    public void setSelecionada(int selecionada) {
        this.selecionada = selecionada;
        notifyDataSetChanged();
    }

    public List<Noticia> getNoticias() {
        return noticias;
    }

    public void setNoticias(List<Noticia> noticias) {
        this.noticias = noticias;
    }

    protected class ViewHolder {
        public TextView titulo;
        public TextView descricao;
        public TextView data;

        public ViewHolder(View convertView) {
            titulo = (TextView) convertView.findViewById(R.id.noticia_lista_titulo);
            descricao = (TextView) convertView.findViewById(R.id.noticia_lista_descricao);
            data = (TextView) convertView.findViewById(R.id.noticia_lista_data);
        }
    }
}
