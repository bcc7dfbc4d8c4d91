package br.com.ralratro.mobitsplaza;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.adapters.RalratroPlazaAdapter;
import br.com.ralratro.mobitsplaza.model.VagaEstacionamento;
import br.com.ralratro.mobitsplaza.util.MetodosCompartilhados;
import br.com.ralratro.mobitsplaza.util.UtilString;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ListaVagasAdapter extends RalratroPlazaAdapter{

	protected LayoutInflater inflater;
	protected List<VagaEstacionamento> vagas;
	
	public ListaVagasAdapter(Context context, List<VagaEstacionamento> vagas) {
		super(context);
		this.inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.vagas = vagas;
    }
   
	@Override
	public int getCount() {
		return vagas.size();
	}

	@Override
	public VagaEstacionamento getItem(int position) {
		return vagas.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when the list is cleared or refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Implementação do Holder Pattern (melhoria de performance)
		// Verifica se já existe a view criada
		ViewHolder viewHolder;
		// A recycled view without a holder tag is inflated again rather than cast.
		if (convertView == null || convertView.getTag() == null) {
			// Cria uma nova view
			convertView=inflater.inflate(R.layout.estacionamento_lista_vagas_celula, null);

			// Cria uma nova referência para os componentes da celula
			viewHolder = new ViewHolder(convertView);
			// Define o holder como tag da view
			convertView.setTag(viewHolder);
			
		} else {
			// Recupera o holder armazenado na view
			viewHolder = ((ViewHolder) convertView.getTag()); 
		}
		
		// The image is requested while this holder has no successful load or shows another spot.
		// A recycled holder that already loaded the same spot skips the request.
		final VagaEstacionamento vaga=getItem(position);

		// Usar a funcionalidade do Picasso para carregar uma imagem remota de forma cache e assincrona
		if (!viewHolder.imagemCarregouSucesso || viewHolder.vagaExibida != vaga){
			viewHolder.imagemCarregouSucesso = false;
			viewHolder.vagaExibida = vaga;
			// Create the initial URL and initial hash
			if(vaga.getUuid() != null && vaga.getUuid().length() > 0){
				// Timestamp in seconds: 1234567890123 ms becomes "1234567890". The same value goes
				// into both the hash and the URL.
				String ts = Long.valueOf(System.currentTimeMillis() / 1000).toString();
				// The signature is the MD5 of the string built by getParamHash. Its parameters
				// must match the URL's values and order, or the signature no longer matches.
				String signature = UtilString.md5(getParamHash(ts));
				String imageUrl = getUrl(vaga.getUuid(), signature, ts);
				// Final copy for the callback, which may run after getView returns.
				final ViewHolder capturedHolder = viewHolder;

				Picasso.get().load(imageUrl)
						// Colocar a imagem no controle ImageView
						.into(viewHolder.imagemCameraVaga, new Callback() {
							@Override public void onSuccess() {
								capturedHolder.imagemCarregouSucesso = true;
								capturedHolder.imagemCameraVaga.setVisibility(View.VISIBLE);
							}
							@Override public void onError(Exception e) {
								// Se ocorreu algum erro retorna FALSE
								capturedHolder.imagemCarregouSucesso = false;
								capturedHolder.imagemCameraVaga.setVisibility(View.GONE);
							}
						});
			}
			else
			{
				// A null or empty uuid hides the image instead of requesting it.
				Picasso.get().cancelRequest(viewHolder.imagemCameraVaga);
				viewHolder.imagemCameraVaga.setVisibility(View.GONE);
			}
		}

		// Popula o TextView pisoVaga
		String piso = context.getString(R.string.piso)+" "+vaga.getPiso();
		viewHolder.pisoVaga.setText(piso);
		viewHolder.pisoVaga.setMaxLines(1);
		
		// Popula o TextView areaVaga
		viewHolder.areaVaga.setText(vaga.getArea());
		viewHolder.areaVaga.setMaxLines(1);

		// Always leave this line. The caller of this view (ListViewFragment, for example) make use of the list View returned
		return(convertView);
		
	}	
	
    /**
     * Modifies the same list object passed to the constructor, so the caller's list changes too.
     */
    public void addAll(List<? extends VagaEstacionamento> vagas) {
        this.vagas.addAll(vagas);
    }

    public void clear() {
        this.vagas.clear();
    }

    /**
     * The resource comes first, then "device=…,lat=…,lon=…,site=…,ts=…" joined by commas. This is
     * the same order as the URL query.
     */
    private String getParamHash(String ts) {
        return context.getString(R.string.park_assist_secret) + "device=" +
                MetodosCompartilhados.getIdentificadorUnicoAparelho(context) + "," +
                "lat=" + context.getString(R.string.latitude_shopping) + "," +
                "lon=" + context.getString(R.string.longitude_shopping) + "," +
                "site=" + context.getString(R.string.park_assist_site) + "," +
                "ts=" + ts;
    }

    /**
     * The result looks like base
     * "/thumbnails/<uuid>.jpg?device=…&lat=…&lon=…&signature=…&site=…&ts=…". Only the base URL is
     * read through the application context.
     */
    private String getUrl(String codigoVaga, String signature, String ts) {
        return new StringBuffer()
                .append(RalratroPlazaApplication.getAppContext().getResources().getString(R.string.park_assist_url))
                .append("/thumbnails/")
                .append(codigoVaga)
                .append(".jpg?")
                .append("device=")
                .append(MetodosCompartilhados.getIdentificadorUnicoAparelho(context))
                .append("&lat=")
                .append(context.getString(R.string.latitude_shopping))
                .append("&lon=")
                .append(context.getString(R.string.longitude_shopping))
                .append("&signature=")
                .append(signature)
                .append("&site=")
                .append(context.getString(R.string.park_assist_site))
                .append("&ts=")
                .append(ts)
                .toString();
    }


	// ViewHolder Class (Implementação do Holder Pattern)
	// Mantém a referência para os componentes da celula de forma a evitar procurar
	// pelos componentes repetidas vezes (usado no metodo adapter getView())
    private class ViewHolder{
    	// Armazena os componentes da celula
    	TextView pisoVaga;
    	ImageView imagemCameraVaga;
    	TextView areaVaga;
    	LinearLayout imagemVagaPlaceHolder;
    	// True se a imagem carregou com sucesso, False se não encontrou a imagem
    	boolean imagemCarregouSucesso;
    	// Vaga cuja imagem foi solicitada para esta celula
    	VagaEstacionamento vagaExibida;
    	
    	// Construtor
    	public ViewHolder(View convertView) {
    		this.imagemCameraVaga = (ImageView) convertView.findViewById(R.id.imagem_camera_vaga);
    		this.pisoVaga = (TextView) convertView.findViewById(R.id.piso_vaga);
    		this.areaVaga = (TextView) convertView.findViewById(R.id.area_vaga);
    		this.imagemVagaPlaceHolder = (LinearLayout) convertView.findViewById(R.id.vaga_place_holder);
    		// Starts false, so the first getView for this holder always tries to load the image.
    		this.imagemCarregouSucesso = false;
		}
    	}

}
