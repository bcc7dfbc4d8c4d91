/*
 * Lists wishlist entries from stored DesejoBDModel records. Each row shows a thumbnail decoded
 * from stored bytes, the product name on one line, the price prefixed with the RS string, and up
 * to three lines of description. addAll and clear change the held list in place without notifying,
 * so the caller must call notifyDataSetChanged afterwards. setSelecionado highlights one row and
 * redraws.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.bd.DesejoBDModel;

import java.util.List;

public class ListaDesejosAdapter extends RalratroPlazaAdapter {
	
	@SuppressWarnings("unused")
	protected class ViewHolder {
		
		public ImageView imagem;
		TextView nome;
		TextView preco;
		TextView descricao;
		
		public ViewHolder (View view) {
			imagem = (ImageView) view.findViewById(R.id.desejos_lista_imagem);
			nome = (TextView) view.findViewById(R.id.desejos_lista_nome);
			preco = (TextView) view.findViewById(R.id.desejos_lista_preco);
			descricao = (TextView) view.findViewById(R.id.desejos_lista_descricao);
		}
		
	}
	
	/**
	 * Held by reference, so addAll and clear also change the caller's list.
	 */
	private List<DesejoBDModel> desejos;

	private LayoutInflater inflater;
	
	/**
	 * Highlighted position; -1 highlights nothing.
	 */
	private int selecionado;

	public ListaDesejosAdapter(Context context, List<DesejoBDModel> desejos) {
		super(context);
		this.desejos = desejos;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selecionado = -1;
	}

	@Override
	public int getCount() {
		return desejos.size();
	}

	@Override
	public DesejoBDModel getItem(int position) {
		return desejos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Does not redraw; call notifyDataSetChanged after it.
	 */
	public void addAll(List<? extends DesejoBDModel> items) {
		this.desejos.addAll(items);
	}
	
	public void clear() {
		this.desejos.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {		
			convertView = inflater.inflate(R.layout.lista_desejos_celula, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		DesejoBDModel desejo = getItem(position);
		preencherThumb(holder, desejo);
		holder.nome.setText(desejo.getNomeProduto());
		holder.nome.setMaxLines(1);
		// TextUtils.isEmpty covers both null and "", so either one hides the price line.
		if (!TextUtils.isEmpty(desejo.getPrecoProduto())) {
            holder.preco.setText(context.getResources().getString(R.string.RS) + desejo.getPrecoProduto());
			holder.preco.setVisibility(View.VISIBLE);
		} else {
			holder.preco.setVisibility(View.GONE);
		}
		holder.preco.setMaxLines(1);
		holder.descricao.setText(desejo.getDescricao());
		holder.descricao.setMaxLines(3);
		
		if (selecionado == position) {
			colorirFundo(convertView);
			
		} else {
			restaurarFundo(convertView);
		}
		
		return convertView;
	}
	
	
	/**
	 * Decodes the bytes on the calling thread every time the row is bound; with no bytes the image
	 * is set to transparent so a recycled cell shows no old picture.
	 */
	protected void preencherThumb(ViewHolder holder, DesejoBDModel desejo) {
		byte[] bytes = imagemProduto(desejo);
        if (bytes != null) {
			holder.imagem.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
		} else {
			holder.imagem.setImageResource(android.R.color.transparent);
		}
	}
	
	
	/**
	 * Prefers the thumbnail and falls back to the full photo, treating empty arrays as missing: a
	 * 0-length thumbnail with a 5000-byte photo returns the photo.
	 */
	protected byte[] imagemProduto(DesejoBDModel desejo) {
        if (desejo.getThumbProduto() != null && desejo.getThumbProduto().length > 0) {
            return desejo.getThumbProduto();
        } else if (desejo.getFotoProduto() != null && desejo.getFotoProduto().length > 0) {
            return desejo.getFotoProduto();
        } else {
            return null;
        }
    }

	public void setSelecionado(int selecionado) {
		this.selecionado = selecionado;
		this.notifyDataSetChanged();
	}

}
