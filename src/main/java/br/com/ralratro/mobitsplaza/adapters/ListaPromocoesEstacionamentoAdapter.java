/*
 * Binds PromocaoEstacionamento items to rows with an image and a title, and highlights the row at
 * position selecionada. The image address is taken straight from getImagem() and parsed as the
 * complete URI, with no base URL prepended. addAll and clear change the backing list without
 * notifying. setSelecionada triggers the rebind itself.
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
import br.com.ralratro.mobitsplaza.model.PromocaoEstacionamento;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaPromocoesEstacionamentoAdapter extends RalratroPlazaAdapter {

    /**
     * Shared with subclasses. getCount and getItem read this list directly, so the list view shows
     * changes to it only after notifyDataSetChanged.
     */
    protected List<PromocaoEstacionamento> promocoesEstacionamento;
    protected LayoutInflater inflater;
    protected int selecionada;

    public ListaPromocoesEstacionamentoAdapter(Context context, List<PromocaoEstacionamento> promocoesEstacionamento) {
        super(context);

        this.promocoesEstacionamento = promocoesEstacionamento;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionada = -1;
    }

    @Override
    public int getCount() {
        return promocoesEstacionamento.size();
    }

    @Override
    public PromocaoEstacionamento getItem(int position) {
        return promocoesEstacionamento.get(position);
    }

    public void addAll(List<? extends PromocaoEstacionamento> itens) {
        promocoesEstacionamento.addAll(itens);
    }

    public void clear() {
        promocoesEstacionamento.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_promocoes_estacionamento_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PromocaoEstacionamento item = getItem(position);

        // Cleared before each load so a recycled row does not show the previous item's backdrop
        // while the new image is loading.
        holder.imagem.setBackgroundResource(android.R.color.transparent);
        // holder is assigned in both branches above, so it is not effectively final. This final
        // copy lets the anonymous Callback capture it.
        final ViewHolder finalHolder = holder;
        Picasso.get().load(Uri.parse(item.getImagem())).into(holder.imagem, new Callback() {
            @Override
            public void onSuccess() {
                // The fundo_imagem color goes behind the image only after a successful load. It
                // uses the context inherited from the base adapter.
                finalHolder.imagem.setBackgroundColor(context.getResources().getColor(R.color.fundo_imagem));
            }

            @Override
            public void onError(Exception e) {
                finalHolder.imagem.setBackgroundResource(android.R.color.transparent);
            }


        });
        holder.titulo.setText(item.getTitulo());
        // The highlight follows the index, not the item, so if the list is reordered the highlight
        // stays on the same position.
        if (selecionada == position) {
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

    protected class ViewHolder {
        public ImageView imagem;
        public TextView titulo;
        public TextView descricao;

        public ViewHolder(View convertView) {
            imagem = (ImageView)convertView.findViewById(R.id.promocao_estacionamento_imagem);
            titulo = (TextView)convertView.findViewById(R.id.promocao_estacionamento_titulo);
        }
    }
}
