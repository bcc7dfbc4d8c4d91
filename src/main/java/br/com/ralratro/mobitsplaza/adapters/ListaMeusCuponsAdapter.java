/*
 * Lists the user's issued coupons in sections titled by a status string resource. Each row shows
 * the coupon image, store name, description, a status date and an obtained date, with text colours
 * and clickability chosen from the coupon's status string. The values "cancelado", "expirado" and
 * "consumido" mark a coupon as no longer usable, and any other value is treated as valid. One
 * selected CupomEmitido, set through setSelecionado, is compared with equals to pick the
 * highlighted background.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.util.SecaoCuponsEmitidos;
import br.com.ralratro.mobitsplaza.util.UtilData;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaMeusCuponsAdapter extends SectionAdapter {

    /**
     * Sections in display order; every sectionIndex and itemIndex must be in range of this list
     * and of that section's getCuponsEmitidos().
     */
    protected List<SecaoCuponsEmitidos> secoes;
    protected CupomEmitido cupomSelecionado;
    protected LayoutInflater inflater;
    /**
     * Kept here for the string, style and colour lookups while binding rows.
     */
    protected Context context;

    public ListaMeusCuponsAdapter(Context context, List<SecaoCuponsEmitidos> secoes) {
        super(context);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.secoes = secoes;
        this.cupomSelecionado = null;
        this.context = context;
    }




    @Override
    protected int getSectionCount() {
        return secoes.size();
    }

    @Override
    protected int getItemCountForSection(int sectionIndex) {
        return secoes.get(sectionIndex).getCuponsEmitidos().size();
    }

    @Override
    protected Object getItemForSection(int sectionIndex, int itemIndex) {
        return secoes.get(sectionIndex).getCuponsEmitidos().get(itemIndex);
    }

    @Override
    protected long getItemIdForSection(int sectionIndex, int itemIndex) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    protected View getSectionView(int sectionIndex, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if(textView == null) {
            textView = (TextView) inflater.inflate(R.layout.lista_secao, null);
        }
        // getStatusTemporal on a section is a string resource id, resolved here into the header
        // text.
        textView.setText(this.context.getString(secoes.get(sectionIndex).getStatusTemporal()));
        return textView;
    }

    @Override
    protected View getSectionItemView(final int sectionIndex, final int itemIndex, View convertView, ViewGroup parent) {
        // Obter lista (reaproveitar view se possível)
        final ViewHolder holder;

        // A view without a ViewHolder tag is not a cell built here, so a fresh cell is inflated.
        if(convertView == null || convertView.getTag() == null) {

            convertView = inflater.inflate(R.layout.lista_meus_cupons_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        CupomEmitido cupomEmitido = (CupomEmitido) secoes.get(sectionIndex).getCuponsEmitidos().get(itemIndex);

        preencherThumb(holder, cupomEmitido);

        //Loja
        if(cupomEmitido.getCupom().getLoja() != null
                && cupomEmitido.getCupom().getLoja().getNome() != null
                && !cupomEmitido.getCupom().getLoja().getNome().isEmpty()){
            // The store name is shown only when a store exists and its name is non-empty;
            // otherwise the line is hidden.
            holder.loja.setText(cupomEmitido.getCupom().getLoja().getNome());
            holder.loja.setVisibility(View.VISIBLE);
        }else{
            holder.loja.setVisibility(View.GONE);
        }

        //Data valida
        String dataStatus = "";
        // "expirado" formats expirado_em_cupom with the end date, "consumido" formats
        // utilizado_em_cupom with the used date, and any other status formats expira_em_cupom with
        // the end date. A cancelled coupon also takes this last branch, but its line is hidden
        // further down.
        if(cupomEmitido.getStatusTemporal().equals("expirado")){
            dataStatus = String.format(this.context.getString(R.string.expirado_em_cupom),
                    UtilData.formatarDataParaDDMMYYYY(cupomEmitido.getDataFim()));
        }else if(cupomEmitido.getStatusTemporal().equals("consumido")){
            dataStatus = String.format(this.context.getString(R.string.utilizado_em_cupom),
                         UtilData.formatarDataParaDDMMYYYY(cupomEmitido.getDataUtilizado()));
        }else{
            dataStatus = String.format(this.context.getString(R.string.expira_em_cupom),
                    UtilData.formatarDataParaDDMMYYYY(cupomEmitido.getDataFim()));
        }
        // Dates go through UtilData.formatarDataParaDDMMYYYY before being placed into the format
        // string.
        holder.dataStatus.setText(dataStatus);

        //Titulo
        if(cupomEmitido.getCupom().getDescricao() != null
                && !cupomEmitido.getCupom().getDescricao().isEmpty()){
            // The title view shows the coupon description and is hidden when the description is
            // null or empty.
            holder.titulo.setText(cupomEmitido.getCupom().getDescricao());
            holder.titulo.setVisibility(View.VISIBLE);
        }else{
            holder.titulo.setVisibility(View.GONE);
        }

        //Obter cupom
        String obter = "";
        // With no issue date the text stays empty, which also clears text left in a recycled cell.
        if(cupomEmitido.getDataEmitido() != null){
            obter = String.format(this.context.getString(R.string.obtido_em_cupom),
                    UtilData.formatarDataParaDDMMYYYY(cupomEmitido.getDataEmitido()));
        }
        holder.dataResgate.setText(obter);

        //Cores para itens invalidos
        if(!cupomEmitido.getStatusTemporal().equals("cancelado") &&
           !cupomEmitido.getStatusTemporal().equals("expirado") &&
           !cupomEmitido.getStatusTemporal().equals("consumido")) {
            // Valid coupons read each line's colour from the textColor attribute of its list
            // style; getColor(0, 0) returns 0 if a style does not set that attribute.
            final int[] attributecolor = {android.R.attr.textColor};
            TypedArray temaTitulo = this.context.obtainStyledAttributes(R.style.TituloStyleLista, attributecolor);
            TypedArray temaSobretitulo = this.context.obtainStyledAttributes(R.style.SobretituloStyleLista, attributecolor);
            TypedArray temaSobretituloInferior = this.context.obtainStyledAttributes(R.style.SobretituloInferiorStyle, attributecolor);
            TypedArray temaData = this.context.obtainStyledAttributes(R.style.DataStyleLista, attributecolor);

            holder.loja.setTextColor(temaSobretitulo.getColor(0, 0));
            holder.titulo.setTextColor(temaTitulo.getColor(0, 0));
            holder.dataStatus.setTextColor(temaSobretituloInferior.getColor(0, 0));
            holder.dataResgate.setTextColor(temaData.getColor(0, 0));

            // The two conditions are exact complements, so every row gets its colours and
            // clickability reset from one branch or the other.
            convertView.setClickable(false);
        }else if(cupomEmitido.getStatusTemporal().equals("cancelado")||
                cupomEmitido.getStatusTemporal().equals("expirado")||
                cupomEmitido.getStatusTemporal().equals("consumido")){
            // All four text lines of a cancelled, expired or used coupon take the cupom_invalido
            // colour.
            holder.loja.setTextColor(this.context.getResources().getColor(R.color.cupom_invalido));
            holder.dataStatus.setTextColor(this.context.getResources().getColor(R.color.cupom_invalido));
            holder.titulo.setTextColor(this.context.getResources().getColor(R.color.cupom_invalido));
            holder.dataResgate.setTextColor(this.context.getResources().getColor(R.color.cupom_invalido));

            // Marked clickable here and not clickable in the valid branch, so valid and invalid
            // rows differ in whether the row view handles its own clicks.
            convertView.setClickable(true);
        }

        //Ocultar a string de estado do cupom cancelado
        if(cupomEmitido.getStatusTemporal().equals("cancelado")){
            // Cancelled coupons show no status date line; every other status shows it again, since
            // a recycled cell may have hidden it.
            holder.dataStatus.setVisibility(View.GONE);
        }else{
            holder.dataStatus.setVisibility(View.VISIBLE);
        }

        //Colorir dados selecionados
        if(cupomSelecionado != null && cupomSelecionado.equals(cupomEmitido)){
            // Both branches run on every bind because a recycled cell may still carry the previous
            // row's background.
            colorirFundo(convertView);
        }else{
            restaurarFundo(convertView);
        }

        return convertView;
    }


    protected class ViewHolder {

        public ImageView imagem, imagemFundo;
        public TextView loja,dataStatus, dataResgate, titulo;

        public ViewHolder (View v){
            imagem = (ImageView) v.findViewById(R.id.imagem);
            imagemFundo = (ImageView) v.findViewById(R.id.imagem_fundo);
            dataStatus = (TextView) v.findViewById(R.id.data_status);
            titulo = (TextView) v.findViewById(R.id.titulo);
            loja = (TextView) v.findViewById(R.id.loja);
            dataResgate = (TextView) v.findViewById(R.id.data_resgate);
        }
    }

    protected void preencherThumb(final ListaMeusCuponsAdapter.ViewHolder holder, final CupomEmitido cupomEmitido) {
        // Cleared first so a recycled cell does not keep an earlier success background while the
        // new load is pending or fails.
        holder.imagem.setBackgroundResource(android.R.color.transparent);

        // The URL is the server base URL joined to the coupon's relative image path.
        Picasso.get()
                .load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + cupomEmitido.getCupom().getUrlImagem()))
                .into(holder.imagem, new Callback() {
                    @Override
                    public void onSuccess() {
                        // After a successful load the image background is set to fundo_imagem.
                        holder.imagem.setBackgroundResource(R.color.fundo_imagem);
                    }

                    @Override
                    public void onError (Exception e){
                        holder.imagem.setBackgroundResource(android.R.color.transparent);
                    }
                });
    }

    public List<SecaoCuponsEmitidos> getSecoesCuponsEmitidos() {
        return secoes;
    }

    public void setSecoesCuponsEmitidos(List<SecaoCuponsEmitidos> secoes) {
        // Replaces the list without notifyDataSetChanged, so the caller must notify.
        this.secoes = secoes;
    }

    public void setSelecionado(CupomEmitido cupomSelecionado){
        this.cupomSelecionado = cupomSelecionado;
        // Redraws the visible rows so the old highlight is cleared and the new one applied.
        notifyDataSetChanged();
    }

}
