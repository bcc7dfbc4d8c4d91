/*
 * Binds Oferta items to rows with a remote thumbnail, a name, an optional price and a description,
 * and highlights the row whose position is in selecionado. getView fills the text fields directly
 * and hands the image to preencherThumb, which starts an asynchronous Picasso load. addAll, clear
 * and setOfertas change or replace the backing list without notifying. setSelecionado stores the
 * position and triggers a rebind itself.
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
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Oferta;
import br.com.ralratro.mobitsplaza.util.UtilNumero;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaOfertasAdapter extends RalratroPlazaAdapter {

    private List<Oferta> ofertas;
    protected LayoutInflater inflater;
    /**
     * -1 matches no position, so no row is highlighted.
     */
    protected int selecionado;

    public ListaOfertasAdapter(Context context, List<Oferta> ofertas) {
        super(context);

        this.ofertas = ofertas;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionado = -1;
    }

    @Override
    public int getCount() {
        return ofertas.size();
    }

    @Override
    public Oferta getItem(int position) {
        return ofertas.get(position);
    }

    public void addAll(List<? extends Oferta> itens) {
        ofertas.addAll(itens);
    }

    public void clear() {
        ofertas.clear();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_ofertas_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Oferta oferta = getItem(position);

        preencherThumb(holder, oferta);

        holder.nome.setText(oferta.getNome());

        // A null price hides the field instead of showing an empty one. The value is converted
        // with floatValue() before formatting, so it passes through float precision.
        if (oferta.getPreco() != null) {
            holder.preco.setText(UtilNumero.formatarValorParaPreco(oferta.getPreco().floatValue()));
            holder.preco.setVisibility(View.VISIBLE);
        } else {
            holder.preco.setVisibility(View.GONE);
        }

        holder.descricao.setText(oferta.getDescricao());
        holder.descricao.setMaxLines(2);

        if (selecionado == position) {
            colorirFundo(convertView);
        } else {
            restaurarFundo(convertView);
        }
        return convertView;
    }

    /**
     * Resets the background to transparent before each load, so a recycled row does not keep the
     * backdrop left by its previous image while the new one loads. The URL is the base URL from
     * ConexaoRalratroPlaza joined by plain string concatenation with the offer's getThumbSafe
     * value. The method is protected, so a subclass can replace how the thumbnail is filled.
     */
    protected void preencherThumb(final ViewHolder holder, Oferta oferta) {
        holder.imagem.setBackgroundResource(android.R.color.transparent);
        Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + oferta.getThumbSafe())).into(holder.imagem, new
                Callback() {
                    @Override
                    public void onSuccess() {
                        // The fundo_imagem color is placed behind the image only once loading
                        // succeeds. context is the field inherited from the base adapter through
                        // super(context).
                        holder.imagem.setBackgroundColor(context.getResources().getColor(R.color.fundo_imagem));
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.imagem.setBackgroundResource(android.R.color.transparent);
                    }


                });
    }


    public List<Oferta> getOfertas() {
        return ofertas;
    }

    public void setOfertas(List<Oferta> ofertas) {
        this.ofertas = ofertas;
    }

    /**
     * Storing the position and calling notifyDataSetChanged makes both the previously highlighted
     * row and the newly highlighted row rebind.
     */
    public void setSelecionado(int selecionado) {
        this.selecionado = selecionado;
        notifyDataSetChanged();
    }

    protected class ViewHolder {
        public ImageView imagem;
        public TextView nome;
        public TextView preco;
        public TextView descricao;

        public ViewHolder(View convertView) {
            imagem = (ImageView) convertView.findViewById(R.id.oferta_lista_imagem);
            nome = (TextView) convertView.findViewById(R.id.oferta_lista_nome);
            preco = (TextView) convertView.findViewById(R.id.oferta_lista_preco);
            descricao = (TextView) convertView.findViewById(R.id.oferta_lista_descricao);
        }
    }
}
