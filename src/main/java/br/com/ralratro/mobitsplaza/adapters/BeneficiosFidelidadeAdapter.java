/*
 * Feeds a sectioned list of loyalty benefits. Each SecaoBeneficios in the list becomes a header
 * row showing its name, followed by one row per Beneficio it holds. The SectionAdapter overrides
 * read counts, items and names straight from the secoes list given at construction, so later
 * changes to that list appear on the next redraw. Item rows keep their child views in a ViewHolder
 * stored as the view tag. Each row loads the benefit image with Picasso from the server base URL
 * joined to the benefit's relative image path.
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
import br.com.ralratro.mobitsplaza.model.Beneficio;
import br.com.ralratro.mobitsplaza.util.SecaoBeneficios;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BeneficiosFidelidadeAdapter extends SectionAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<SecaoBeneficios> secoes;

    public BeneficiosFidelidadeAdapter(Context context, List<SecaoBeneficios> secoes) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.secoes = secoes;
    }

    @Override
    protected int getSectionCount() {
        return secoes.size();
    }

    @Override
    protected int getItemCountForSection(int secao) {
        return secoes.get(secao).getBeneficios().size();
    }

    @Override
    protected Beneficio getItemForSection(int secao, int posicao) {
        // The cast requires every element of getBeneficios() to be a Beneficio; any other element
        // fails here with a ClassCastException.
        return (Beneficio) secoes.get(secao).getBeneficios().get(posicao);
    }

    @Override
    protected long getItemIdForSection(int secao, int posicao) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    protected View getSectionView(int secao, View view, ViewGroup parent) {

        // A recycled header is cast directly, so the root of lista_beneficios_secao must be a
        // TextView.
        TextView titulo = (TextView) view;

        if (titulo == null) {

            titulo = (TextView) inflater.inflate(R.layout.lista_beneficios_secao, null);
        }

        titulo.setText(secoes.get(secao).getNome());

        return titulo;
    }

    @Override
    protected View getSectionItemView(int secao, int posicao, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled view without a tag gets a freshly inflated cell instead of a ViewHolder cast
        // from a null tag.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.lista_beneficios_celula, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }

        Beneficio beneficio = (Beneficio) getItemForSection(secao, posicao);

        // Cleared first because a recycled cell may still carry the fundo_imagem background from
        // the previous benefit's successful load.
        holder.imagem.setBackgroundResource(android.R.color.transparent);

        Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + beneficio.getUrlImagem()))
                .into(holder.imagem, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.imagem.setBackgroundResource(R.color.fundo_imagem);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.imagem.setBackgroundResource(android.R.color.transparent);
                    }
                });

        // Preencher nome do beneficio
        holder.titulo.setText(beneficio.getNome());

        // Preencher pontos do beneficio
        if (holder.subtitulo.getVisibility() == View.VISIBLE) {
            // Points are written only when the layout shows the subtitle, and this method never
            // changes that visibility. If the cell inflates with subtitulo GONE, the points text
            // is simply not filled.
            holder.subtitulo.setText(context.getString(R.string.por_pontos, String.valueOf(beneficio.getPontos())));
        }

        // Visibility is set in both branches because a reused cell may have been hidden for an
        // earlier benefit with no description. An empty but non-null description still makes the
        // view visible, showing blank text.
        if (beneficio.getDescricao() != null) {
            holder.descricao.setText(beneficio.getDescricao());
            holder.descricao.setVisibility(View.VISIBLE);
        } else {
            holder.descricao.setVisibility(View.GONE);
        }

        return view;
    }

    private class ViewHolder {
        TextView titulo, subtitulo, descricao;
        ImageView imagem;

        ViewHolder(View view) {
            titulo = (TextView) view.findViewById(R.id.beneficio_celula_titulo);
            subtitulo = (TextView) view.findViewById(R.id.beneficio_celula_subtitulo);
            descricao = (TextView) view.findViewById(R.id.beneficio_celula_descricao);
            imagem = (ImageView) view.findViewById(R.id.beneficio_celula_imagem);
        }
    }
}
