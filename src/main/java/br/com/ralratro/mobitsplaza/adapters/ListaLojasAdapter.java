/*
 * Feeds a sectioned store list with the same section structure as the favourites list, adding
 * badges to each row. getSectionItemView fills the name and the Picasso thumbnail, then shows or
 * hides a tags area with the showcase/menu and promotion icons, plus Onyo and coupon icons that
 * exist only if the cell layout defines them. ViewHolder resolves those optional views by name at
 * runtime. setSelecionado stores one Loja and redraws, and rows equal to it get the highlighted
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

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.Secao;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaLojasAdapter extends SectionAdapter {

    protected List<Secao> secoes;
    /**
     * Null means no row is highlighted; it is matched with equals rather than by position.
     */
    protected Loja lojaSelecionada;
    protected LayoutInflater inflater;


    public ListaLojasAdapter(Context context, List<Secao> secoes) {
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
        // Every row reports id 0.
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

        // A view without a ViewHolder tag is not a cell built here, so a fresh cell is inflated.
        if (convertView == null || convertView.getTag() == null) {

            convertView = inflater.inflate(R.layout.lista_lojas_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Loja loja = secoes.get(sectionIndex).getLojas().get(itemIndex);

        holder.texto.setText(loja.getNome());

        preencherThumb(holder, loja);

        ImageView imgPromo = new ImageView(context);
        imgPromo.setImageResource(R.drawable.tem_promocao);

        // True only when the store has an Onyo object and it is active; a null getOnyo() counts as
        // inactive.
        boolean temOnyo = loja.getOnyo() != null && loja.getOnyo().isAtivo();
        // The tags area shows if any of the four flags holds. For example, a store with only an
        // active Onyo shows the area with the showcase and promotion icons set to GONE.
        if (loja.isVitrine() || loja.isPromocao() || loja.isTemCupom() || temOnyo) {
            holder.tags.setVisibility(View.VISIBLE);

            if (loja.isVitrine()) {
                holder.imgVitrine.setVisibility(View.VISIBLE);
                // Food stores get the menu icon and other stores the showcase icon.
                if (secoes.get(sectionIndex).getLojas().get(itemIndex).isAlimentacao()) {
                    holder.imgVitrine.setBackgroundResource(R.drawable.tem_cardapio);
                } else {
                    holder.imgVitrine.setBackgroundResource(R.drawable.tem_vitrine);
                }
            } else {
                holder.imgVitrine.setVisibility(View.GONE);
            }

            if (loja.isPromocao()) {
                holder.imgPromo.setVisibility(View.VISIBLE);
            } else {
                holder.imgPromo.setVisibility(View.GONE);
            }
        } else {
            holder.tags.setVisibility(View.GONE);
        }

        // Null when the layout has no lista_lojas_img_onyo view, in which case the badge is
        // skipped.
        if (holder.imgOnyo != null) {
            if (loja.getOnyo() != null && loja.getOnyo().isAtivo()) {
                holder.imgOnyo.setVisibility(View.VISIBLE);
            } else {
                holder.imgOnyo.setVisibility(View.GONE);
            }
        }

        if (holder.imgTemCupom != null) {
            // The coupon badge needs both the store's coupon flag and the application-wide coupon
            // switch.
            if (loja.isTemCupom() && RalratroPlazaApplication.isCupomHabilitado()) {
                holder.imgTemCupom.setVisibility(View.VISIBLE);
            } else {
                holder.imgTemCupom.setVisibility(View.GONE);
            }
        }

        // Both branches run on every bind because a recycled cell may still carry the previous
        // row's background.
        if (lojaSelecionada != null && lojaSelecionada.equals(loja)) {
            colorirFundo(convertView);
        } else {
            restaurarFundo(convertView);
        }

        return convertView;
    }


    protected class ViewHolder {

        TextView texto;
        View tags;
        public ImageView imgVitrine, imgPromo, imgThumb, bkgThumb, imgOnyo, imgTemCupom;

        public ImageView getBkgThumb() {
            return bkgThumb;
        }

        public ImageView getImgThumb() {
            return imgThumb;
        }

        protected ViewHolder(View v) {
            texto = (TextView) v.findViewById(android.R.id.text1);

            tags = v.findViewById(R.id.lista_lojas_tags);
            imgVitrine = (ImageView) v.findViewById(R.id.lista_lojas_img_vitrine);
            imgPromo = (ImageView) v.findViewById(R.id.lista_lojas_img_promocao);

            imgThumb = (ImageView) v.findViewById(R.id.lista_lojas_img_thumb);
            bkgThumb = (ImageView) v.findViewById(R.id.lista_lojas_bkg_thumb);

            // getIdentifier returns 0 when no id of that name exists, so imgOnyo stays null for
            // layouts without the view.
            int resOnyo = context.getResources().getIdentifier("lista_lojas_img_onyo", "id", context.getPackageName());
            if (resOnyo > 0) {
                imgOnyo = (ImageView) v.findViewById(resOnyo);
            }

            // This lookup has no id check; the null test at the bind step is what guards layouts
            // that lack the coupon view.
            int resTemCupom = context.getResources().getIdentifier("lista_lojas_img_cupom", "id", context.getPackageName());
            imgTemCupom = (ImageView) v.findViewById(resTemCupom);
        }
    }

    protected void preencherThumb(final ViewHolder holder, final Loja loja) {

        // Cleared first so a recycled cell does not keep an earlier success background while the
        // new load is pending or fails.
        holder.imgThumb.setBackgroundResource(android.R.color.transparent);

        if (loja.isAlimentacao()) {
            holder.bkgThumb.setImageResource(R.drawable.moldura_foto_alimentacao);
        } else {
            holder.bkgThumb.setImageResource(R.drawable.moldura_foto_loja);
        }

        // This list uses the store's full image path, where the favourites list uses its thumbnail
        // path.
        Picasso.get()
            .load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + loja.getUrlImagem()))
            .into(holder.imgThumb, new Callback() {
                @Override
                public void onSuccess() {
                    holder.imgThumb.setBackgroundColor(context.getResources().getColor(R.color.fundo_imagem));
                }

                @Override
                public void onError(Exception e) {
                    holder.imgThumb.setBackgroundResource(android.R.color.transparent);
                }
            });
    }


    public List<Secao> getSecoes() {
        return secoes;
    }

    public void setSecoes(List<Secao> secoes) {
        // Replaces the list without notifyDataSetChanged, so the caller must notify.
        this.secoes = secoes;
    }

    public void setSelecionado(Loja lojaSelecionada) {
        this.lojaSelecionada = lojaSelecionada;
        // Redraws the visible rows so the old highlight is cleared and the new one applied.
        notifyDataSetChanged();
    }
}
