/*
 * Feeds offer photos to an adapter view from a list of relative image paths. Each cell holds an
 * ImageView that Picasso loads from the server base URL joined to the path, plus a ProgressBar
 * hidden once loading ends. getView reuses cells through a ViewHolder in the tag and passes the
 * path to preencherImagem, which does all the image work.
 */
package br.com.ralratro.mobitsplaza.adapters;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GaleriaFotosOfertaAdapter extends RalratroPlazaAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> fotos;
	
	public GaleriaFotosOfertaAdapter(Context context, ArrayList<String> fotos) {
		super(context);
		
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fotos = fotos;
	}

	@Override
	public int getCount() {
		return fotos.size();
	}

	@Override
	public Object getItem(int position) {
		return fotos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are unique only within the current list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View itemView;
		
		// A convertView without a ViewHolder tag is replaced by a newly inflated cell.
		if (convertView == null || convertView.getTag() == null) {

			//noinspection ConstantConditions
			itemView = inflater.inflate(R.layout.galeria_fotos_oferta_celula, null);
			holder = new ViewHolder(itemView);
			itemView.setTag(holder);

		} else {

			itemView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The cast holds because the backing list is an ArrayList<String>.
		preencherImagem(holder, (String) getItem(position));	        
		
		return itemView;
	}
	
	protected void preencherImagem(final ViewHolder holder, String caminho) {
		
		// TextUtils.isEmpty covers both null and "", and in either case nothing is loaded; any
		// pending request is cancelled, the image is cleared and the spinner is hidden.
		if (!TextUtils.isEmpty(caminho)) {

			// Stops any animation left on the reused ImageView before the new image is bound.
			holder.imagem.clearAnimation();
			
			// Binding a new request to the same ImageView makes Picasso drop the earlier one, so a
			// quickly recycled cell ends with the latest photo. On failure, the transparent error
			// drawable is shown.
			Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + caminho))
					.error(android.R.color.transparent)
					.into(holder.imagem, new Callback() {
						@Override
						public void onSuccess() {
							// The spinner is hidden in both callbacks, so a failed load does not
							// leave it spinning. This method never shows it again; its visible
							// state comes only from the inflated layout.
							holder.progress.setVisibility(View.GONE);
						}

						@Override
						public void onError(Exception e) {
							holder.progress.setVisibility(View.GONE);
						}
					});

		} else {

			Picasso.get().cancelRequest(holder.imagem);
			holder.imagem.setImageDrawable(null);
			holder.progress.setVisibility(View.GONE);
		}
	}
	
    protected class ViewHolder {

        public ImageView imagem;
        public ProgressBar progress;
        
        public ViewHolder(View view) {
            imagem = (ImageView) view.findViewById(R.id.oferta_galeria_foto);
            progress = (ProgressBar) view.findViewById(R.id.oferta_galeria_foto_progress);
        }
    }
}
