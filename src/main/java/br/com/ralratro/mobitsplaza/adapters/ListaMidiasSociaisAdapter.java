/*
 * Backs a list of social media entries, inflating each row from lista_midias_sociais_celula and
 * filling it with the entry's image resource and name. getView reuses recycled rows through a
 * ViewHolder kept in the view tag, so findViewById runs once per inflated row instead of on every
 * bind.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.ListarMidiasSociaisActivity;
import br.com.ralratro.mobitsplaza.R;

import java.util.ArrayList;

public class ListaMidiasSociaisAdapter extends RalratroPlazaAdapter {

    private LayoutInflater inflater;
    private ArrayList<ListarMidiasSociaisActivity.MidiaSocial> midiasSociais;

    public ListaMidiasSociaisAdapter(Context context, ArrayList<ListarMidiasSociaisActivity.MidiaSocial> midiasSociais) {
        super(context);
        this.midiasSociais = midiasSociais;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return midiasSociais.size();
    }

    public Object getItem(int position) {
        return midiasSociais.get(position);
    }

    /**
     * The position doubles as the id, so an id stays tied to an index, not to an entry, if the
     * list is reordered or changed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view that carries no tag is handled like no view at all and inflated again,
        // so a holder is created whenever the recycled view has none.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.lista_midias_sociais_celula, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns Object here, so the entry is cast back to MidiaSocial before its image
        // resource and name are read.
        ListarMidiasSociaisActivity.MidiaSocial midiaSocial = (ListarMidiasSociaisActivity.MidiaSocial) getItem(position);

        holder.imagem.setImageResource(midiaSocial.resourceImagem);
        holder.nome.setText(midiaSocial.nome);
        return convertView;
    }

    private class ViewHolder {
        ImageView imagem;
        TextView nome;

        public ViewHolder(View v) {
            imagem = (ImageView) v.findViewById(R.id.social_lista_foto);
            nome = (TextView) v.findViewById(R.id.social_lista_nome);
        }
    }
}
