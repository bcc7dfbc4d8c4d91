/*
 * Feeds a sectioned list of stores. Each Secao supplies a header title and its Loja rows, and
 * SectionAdapter asks for header views through getSectionView and row views through
 * getSectionItemView. A row shows the store name and a Picasso thumbnail inside a frame chosen by
 * the food flag. One selected Loja, set through setSelecionado, is compared with equals against
 * every bound row to pick its background.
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
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.Secao;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaFavoritosAdapter extends SectionAdapter {

    /**
     * Sections in display order; the count and item methods index straight into it, so every
     * sectionIndex and itemIndex must be in range of this list and of that section's getLojas().
     */
    protected List<Secao> secoes;
    /**
     * Null means no row is highlighted; it is matched with equals rather than by position.
     */
    protected Loja lojaSelecionada;
    protected LayoutInflater inflater;

    public ListaFavoritosAdapter(Context context, List<Secao> secoes) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.secoes = secoes;
        this.lojaSelecionada = null;
    }


    @Override
    protected int getSectionCount() {
        return secoes.size();
    }


    @Override
    protected int getItemCountForSection(int sectionIndex) {
        return secoes.get(sectionIndex).getLojas().size();
    }


    @Override
    protected Object getItemForSection(int sectionIndex, int itemIndex) {
        return secoes.get(sectionIndex).getLojas().get(itemIndex);
    }


    @Override
    protected long getItemIdForSection(int sectionIndex, int itemIndex) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }


    @Override
    protected View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new header; a recycled one is reused as a TextView.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }
        textView.setText(secoes.get(sectionIndex).getNome());
        return textView;
    }


    @Override
    protected View getSectionItemView(final int sectionIndex, final int itemIndex, View convertView, ViewGroup parent) {
        // Obter lista (reaproveitar view se possível)
        final ViewHolder holder;

        // A view without a ViewHolder tag is not a cell built here, so a fresh cell is inflated
        // instead of reading its tag.
        if (convertView == null || convertView.getTag() == null) {

            convertView = inflater.inflate(R.layout.lista_lojas_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Loja loja = secoes.get(sectionIndex).getLojas().get(itemIndex);

        preencherThumb(holder, loja);
        holder.texto.setText(loja.getNome());

        // Both branches run on every bind because a recycled cell may still carry the background
        // of the row it showed before.
        if (lojaSelecionada != null && lojaSelecionada.equals(loja)) {
            colorirFundo(convertView);
        } else {
            restaurarFundo(convertView);
        }

        return convertView;
    }


    protected class ViewHolder {

        public TextView texto;
        public ImageView imgThumb, bkgThumb;

        public ViewHolder(View v) {
            texto = (TextView) v.findViewById(android.R.id.text1);

            imgThumb = (ImageView) v.findViewById(R.id.lista_lojas_img_thumb);
            bkgThumb = (ImageView) v.findViewById(R.id.lista_lojas_bkg_thumb);
        }
    }


    protected void preencherThumb(final ViewHolder holder, final Loja loja) {

        // Cleared first so a recycled cell does not keep the fundo_imagem background from an
        // earlier successful load while this one is pending or fails.
        holder.imgThumb.setBackgroundResource(android.R.color.transparent);

        if (loja.isAlimentacao()) {
            holder.bkgThumb.setImageResource(R.drawable.moldura_foto_alimentacao);
        } else {
            holder.bkgThumb.setImageResource(R.drawable.moldura_foto_loja);
        }

        // The URL is the server base URL joined to the store's relative thumbnail path.
        Picasso.get()
            .load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + loja.getUrlThumb()))
            .into(holder.imgThumb, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imgThumb.setBackgroundColor(context.getResources().getColor(R.color.fundo_imagem));
                }

                @Override
                public void onError (Exception e){
                    holder.imgThumb.setBackgroundResource(android.R.color.transparent);
                }
            });
    }


    public List<Secao> getSecoes() {
        return secoes;
    }

    public void setSecoes(List<Secao> secoes) {
        // Replaces the list without notifyDataSetChanged, so the caller must notify before the
        // change shows.
        this.secoes = secoes;
    }

    public void setSelecionado(Loja lojaSelecionada) {
        this.lojaSelecionada = lojaSelecionada;
        // Redraws the visible rows so the old highlight is cleared and the new one applied.
        notifyDataSetChanged();
    }
}
