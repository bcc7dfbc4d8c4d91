/*
 * Binds Promocao items to rows with a remote thumbnail, a title, the store name as a subtitle when
 * there is a store, and a description. It highlights the row at position selecionada.
 * preencherThumb starts an asynchronous Picasso load and changes the image background from its
 * callback. This class has no method to add, clear or replace items; the list passed to the
 * constructor is the one it reads.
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
import br.com.ralratro.mobitsplaza.model.Promocao;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaPromocoesAdapter extends RalratroPlazaAdapter {

    private List<Promocao> promocoes;
    protected LayoutInflater inflater;
    protected int selecionada;

    public ListaPromocoesAdapter(Context context, List<Promocao> promocoes) {
        super(context);

        this.promocoes = promocoes;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selecionada = -1;
    }

    public int getCount() {
        return promocoes.size();
    }

    /**
     * Declared to return Object, so getView casts the result back to Promocao.
     */
    public Object getItem(int position) {
        return promocoes.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_promocoes_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Promocao promocao = (Promocao) getItem(position);

        preencherThumb(holder, promocao);

        holder.titulo.setText(promocao.getNome());

        // Promotions without a store hide the subtitle entirely. A recycled row that showed a
        // store has it hidden again here, and a hidden one is made visible again.
        if (promocao.getLoja() != null) {
            holder.subtitulo.setText(promocao.getLoja().getNome());
            holder.subtitulo.setVisibility(View.VISIBLE);
        } else {
            holder.subtitulo.setVisibility(View.GONE);
        }

        // The description is filled only when the layout leaves it visible. Nothing in this class
        // changes its visibility, so the inflated layout alone decides whether descriptions
        // appear.
        if (holder.descricao.getVisibility() != View.GONE) {
            holder.descricao.setText(promocao.getDescricao());
            holder.descricao.setMaxLines(2);
        }

        if (position == selecionada) {
            colorirFundo(convertView);
        } else {
            restaurarFundo(convertView);
        }

        return convertView;
    }

    /**
     * The background becomes transparent before the load. On success it is set to the fundo_imagem
     * color resource, and on error it stays transparent. The URL is the base URL concatenated with
     * getThumbSafe.
     */
    protected void preencherThumb(final ViewHolder holder, Promocao promocao) {
        holder.imagem.setBackgroundResource(android.R.color.transparent);
        Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + promocao.getThumbSafe())).into(holder.imagem, new Callback() {
            @Override
            public void onSuccess() {
                holder.imagem.setBackgroundResource(R.color.fundo_imagem);
            }

            @Override
            public void onError(Exception e) {
                holder.imagem.setBackgroundResource(android.R.color.transparent);
            }


        });
    }

    /**
     * Passing -1 clears the highlight, since no position matches it. notifyDataSetChanged makes
     * the affected rows rebind.
     */
    public void setSelecionada(int selecionada) {
        this.selecionada = selecionada;
        notifyDataSetChanged();
    }

    protected class ViewHolder {
        public ImageView imagem;
        public ImageView imagemFundo;
        public TextView titulo;
        public TextView subtitulo;
        public TextView descricao;

        public ViewHolder(View convertView) {
            imagem = (ImageView) convertView.findViewById(R.id.promocao_imagem);
            imagemFundo = (ImageView)convertView.findViewById(R.id.promocao_imagem_fundo);
            titulo = (TextView) convertView.findViewById(R.id.promocao_titulo);
            subtitulo = (TextView) convertView.findViewById(R.id.promocao_subtitulo);
            descricao = (TextView) convertView.findViewById(R.id.promocao_descricao);
        }
    }
}
