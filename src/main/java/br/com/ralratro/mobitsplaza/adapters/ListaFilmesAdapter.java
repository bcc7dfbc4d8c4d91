/*
 * Backs a flat list of Filme rows. getView reuses or inflates a lista_filmes_celula cell, loads
 * the poster with Picasso from the server base URL plus the film's image path, and fills the name,
 * synopsis and genre/rating text. The selection is a row position kept in selecionado, where -1
 * means none, and setSelecionado redraws the list so the matching row gets the highlighted
 * background.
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
import br.com.ralratro.mobitsplaza.model.Filme;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaFilmesAdapter extends RalratroPlazaAdapter {

    protected List<Filme> filmes;
    protected LayoutInflater inflater;
    protected int selecionado;


    public ListaFilmesAdapter(Context context, List<Filme> filmes) {
        super(context);
        this.filmes = filmes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selecionado = -1;
    }

    @Override
    public int getCount() {
        return filmes.size();
    }

    @Override
    public Filme getItem(int position) {
        return filmes.get(position);
    }

    /**
     * addAll and clear change the list in place without notifyDataSetChanged; callers must notify
     * afterwards.
     */
    public void addAll(List<? extends Filme> collection) {
        filmes.addAll(collection);
    }

    public void clear() {
        filmes.clear();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot rather than a film and shifts when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A view without a ViewHolder tag is not a cell built here, so a fresh cell is inflated.
        if (convertView == null || convertView.getTag() == null) {

            convertView = inflater.inflate(R.layout.lista_filmes_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Filme item = getItem(position);

        // Preencher campos
        Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + item.getUrlImagem())).error(android.R.color.transparent).into(holder.imagem);
        holder.nome.setText(item.getNome());
        holder.nome.setMaxLines(3);

        // Layouts may hide the synopsis or genre views; a view that is GONE is left unfilled.
        if (holder.sinopse.getVisibility() != View.GONE) {
            holder.sinopse.setText(item.getSinopse());
            holder.sinopse.setMaxLines(3);
        }

        if (holder.generoClassificacao.getVisibility() != View.GONE) {
            preencherGeneroClassificacao(holder, item);
        }


        // Compared by position: after addAll or clear the same index may point at another film.
        if (selecionado == position) {
            colorirFundo(convertView);
        } else {
            restaurarFundo(convertView);
        }

        return convertView;
    }


    /**
     * Protected hook, so a subclass can format the genre/rating line differently while getView
     * keeps the visibility check.
     */
    protected void preencherGeneroClassificacao(ViewHolder holder, Filme item) {
        holder.generoClassificacao.setText(item.getGeneroClassificacao());
    }


    protected class ViewHolder {

        public ImageView imagem;
        public TextView nome, sinopse, generoClassificacao;

        public ViewHolder(View v) {
            imagem = (ImageView) v.findViewById(R.id.filme_lista_imagem);
            nome = (TextView) v.findViewById(R.id.filme_lista_nome);
            sinopse = (TextView) v.findViewById(R.id.filme_lista_sinopse);
            generoClassificacao = (TextView) v.findViewById(R.id.filme_lista_genero_classificacao);
        }

    }

    public List<Filme> getFilmes() {
        return filmes;
    }

    public void setFilmes(List<Filme> filmes) {
        this.filmes = filmes;
    }

    public void setSelecionado(int selecionado) {
        this.selecionado = selecionado;
        notifyDataSetChanged();
    }
}
