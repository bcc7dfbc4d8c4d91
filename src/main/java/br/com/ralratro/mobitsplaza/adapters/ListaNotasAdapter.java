/*
 * Renders a list of Nota items as rows showing an evaluation status, an evaluation date and a send
 * date. For each item getView picks one of three states: approved, rejected when it is not
 * approved but has an evaluation date, or the layout default when there is no evaluation date. The
 * ViewHolder records the status icon, text and color and the date field's text and visibility as
 * they were inflated. The default branch writes those values back, so a recycled row that last
 * showed an approved or rejected item returns to the layout's own look.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.model.Nota;

import java.util.List;
import java.util.Locale;

public class ListaNotasAdapter extends RalratroPlazaAdapter {

    private List<Nota> notas;
    protected LayoutInflater inflater;

    public ListaNotasAdapter(Context context, List<Nota> notas) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.notas = notas;
    }

    @Override
    public int getCount() {
        return notas.size();
    }

    @Override
    public Nota getItem(int position) {
        return notas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_notas_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Nota nota = getItem(position);

        // Index 1 of getCompoundDrawables is the top drawable, and its bounds are copied onto the
        // replacement icon because setCompoundDrawables draws with whatever bounds the drawable
        // already has. The layout must give status a top drawable, or this dereference fails.
        Rect bounds = holder.status.getCompoundDrawables()[1].getBounds();

        if (nota.isAprovado()) {
            Drawable aprovado =  RalratroPlazaApplication.getAppContext().getResources().getDrawable(R.drawable.ico_aprovado);
            aprovado.setBounds(bounds);
            holder.status.setCompoundDrawables(null, aprovado, null, null);
            holder.status.setText(RalratroPlazaApplication.getAppContext().getString(R.string.nota_aprovada));
            holder.status.setTextColor(RalratroPlazaApplication.getAppContext().getResources().getColor(R.color.nota_aprovada));
            holder.dataAvaliacao.setText(RalratroPlazaApplication.getAppContext().getString(R.string.aprovada_em, nota.getDataAvaliacao()));
            holder.dataAvaliacao.setVisibility(View.VISIBLE);
        } else {
            // An item that is not approved but has an evaluation date is shown as rejected;
            // without a date the row falls back to the values recorded at inflation.
            if (nota.getDataAvaliacao() != null) {
                Drawable reprovado =  RalratroPlazaApplication.getAppContext().getResources().getDrawable(R.drawable.ico_reprovado);
                reprovado.setBounds(bounds);
                holder.status.setCompoundDrawables(null, reprovado, null, null);
                // The rejection reason replaces the status text and is lowercased with the
                // device's default locale. It must be non-null whenever an evaluation date is
                // present and the item is not approved.
                holder.status.setText(nota.getMotivoReprovacao().toLowerCase(Locale.getDefault()));
                holder.status.setTextColor(RalratroPlazaApplication.getAppContext().getResources().getColor(R.color.nota_reprovada));
                holder.dataAvaliacao.setText(RalratroPlazaApplication.getAppContext().getString(R.string.reprovada_em, nota.getDataAvaliacao()));
                holder.dataAvaliacao.setVisibility(View.VISIBLE);
            } else {
                holder.status.setCompoundDrawables(null, holder.iconePadrao, null, null);
                holder.status.setText(holder.textoPadrao);
                holder.status.setTextColor(holder.corPadrao);
                holder.dataAvaliacao.setText(holder.textoDataPadrao);
                holder.dataAvaliacao.setVisibility(holder.visibilidadeDataPadrao);
            }
        }

        holder.status.setMaxLines(2);
        holder.dataEnvio.setText(RalratroPlazaApplication.getAppContext()
                .getString(R.string.enviada_em, nota.getDataEnvio()));
        return convertView;
    }

    class ViewHolder {
        TextView status;
        TextView dataAvaliacao;
        TextView dataEnvio;
        Drawable iconePadrao;
        CharSequence textoPadrao;
        ColorStateList corPadrao;
        CharSequence textoDataPadrao;
        /**
         * The visibility of dataAvaliacao as inflated. It is restored for items without an
         * evaluation date, because the other two branches force it to VISIBLE.
         */
        int visibilidadeDataPadrao;

        /**
         * Must run on a freshly inflated view, before any bind changes it, so the recorded values
         * are the layout's defaults and not another item's state.
         */
        ViewHolder(View convertView) {
            status = (TextView) convertView.findViewById(R.id.adapter_notas_status);
            dataAvaliacao = (TextView) convertView.findViewById(R.id.adapter_notas_data_avaliacao);
            dataEnvio = (TextView) convertView.findViewById(R.id.adapter_notas_data_envio);
            iconePadrao = status.getCompoundDrawables()[1];
            textoPadrao = status.getText();
            corPadrao = status.getTextColors();
            textoDataPadrao = dataAvaliacao.getText();
            visibilidadeDataPadrao = dataAvaliacao.getVisibility();
        }
    }
}
