/*
 * Shows an event's details: the end date and an optional start date, the name, description and
 * image, a site button, and share and calendar buttons. onCreate reads the event from the fragment
 * arguments, and onCreateView builds the screen from it. The host activity must implement
 * FuncoesEventoListener, which onAttach checks. onStart, onStop and onDestroy call it to refresh
 * or clear the menu and to mark or clear the event's row in a list. The image loads asynchronously
 * into a Target that stores the bitmap in imagemEvento, so sharing can attach it once it has
 * arrived. Adding to the calendar first checks WRITE_CALENDAR and, when it is missing, requests it
 * and continues in onRequestPermissionsResult.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Evento;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;

/**
 * Fragment usado para exibir um evento do shopping na Activity.
 * 
 */
public class EventoFragment extends RalratroPlazaFragment {

	public static final String EVENTO = "evento";
	/**
	 * Request code that onRequestPermissionsResult matches to resume adding the event to the
	 * calendar.
	 */
	private static final int RC_HANDLE_CALENDAR_PERM = 101;
	
	protected Evento evento; // evento que será exibido no fragment.
	protected FuncoesEventoListener mListener; // listener que implementa as funcionalidades da ação do botão.
	/**
	 * Holds -1 when the arguments carry no "posicao".
	 */
	private int posicaoNaLista; // posição do elemento na lista.
	/**
	 * Set in onStop so that onStart can tell a return from the background apart from the first
	 * start.
	 */
	private boolean foiParaBackground;
	/**
	 * Stays null until the image download finishes, and sharing falls back to text while it is
	 * null.
	 */
	private Bitmap imagemEvento;
	
	private static final String NOME_ARQUIVO = "arq_share_evento";
	private static final String PROTOCOLO_FILE = "file://";
	
	/**
	 * Alvo usado para baixar a imagem remota do evento, exibida e usada no compartilhamento.
	 */
	private Target target;
	
	// interface a ser implementada por quem contiver o fragment.
    public interface FuncoesEventoListener {
    	/**
    	 * atualizarMenu is called on every onStart and limparMenu on every onStop; marcarNaLista
    	 * is called only on a restart, and limparMarcacaoNaLista in onDestroy.
    	 */
    	public void atualizarMenu();
        public void limparMenu();
        public void marcarNaLista(int posicaoNaLista);
        public void limparMarcacaoNaLista();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		evento = (Evento) getArguments().getParcelable(EVENTO);
		posicaoNaLista = getArguments().getInt("posicao", -1);
		foiParaBackground = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_evento));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// configurar o layout para este fragment.
		View view = inflater.inflate(R.layout.evento_frag, container, false);
		
		// preencher tela e retornar.
		return preencherTelaComEvento(view);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
            // The host activity must implement the interface; otherwise attaching fails with a
            // message naming the activity.
            mListener = (FuncoesEventoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesEventoListener");
        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mListener.atualizarMenu();
		// The row is marked again only when coming back after a stop, not on the first start.
		if (foiParaBackground)
			mListener.marcarNaLista(posicaoNaLista);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		mListener.limparMenu();
		foiParaBackground = true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case RC_HANDLE_CALENDAR_PERM: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length != 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted: insert the event into the calendar.
					inserirNoCalendario();
				} else {
					// permission denied: tell the user the calendar can't be used.
					Snackbar.make(getActivity().findViewById(android.R.id.content),
									R.string.sem_permissao_calendario,
									Snackbar.LENGTH_LONG)
							.show();
				}
				break;
			}
			default:
				// Any other request code goes to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Interligar e preencher elementos da tela com o conteúdo do evento.
	 * @param view - View inflada a partir do layout deste Fragment.
	 * @return a própria view preenchida.
	 */
	protected View preencherTelaComEvento(View view) {
		
		// preencher a data de início e término.
		preencherCabecalho(view);

		// nome do evento.
		((TextView) view.findViewById(R.id.evento_nome)).setText(evento.getNome());
		
		// descrição do evento.
		if (!TextUtils.isEmpty(evento.getDescricao()))
			((TextView) view.findViewById(R.id.evento_descricao)).setText(evento.getDescricao());
		
		// imagem do evento.
		final ImageView viewImagem = (ImageView) view.findViewById(R.id.evento_imagem);
		// Kept in a field because Picasso holds targets weakly, so a target referenced only
		// locally could be collected before the image arrives.
		target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				// Stored so that escolherCompartilhamento can attach the image when sharing.
				imagemEvento = bitmap;
				viewImagem.setImageBitmap(imagemEvento);
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable errorDrawable) {
				// When loading fails, the image area is hidden instead of leaving an empty space.
				viewImagem.setVisibility(View.GONE);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {}
		};
		// The event's image path is relative and is appended to the base URL from
		// ConexaoRalratroPlaza.
		Picasso.get().load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + evento.getUrlImagem()))
				.error(android.R.color.transparent)
				.into(target);
		
		// configurar o botão que abre a url do evento.
		if (!TextUtils.isEmpty(evento.getUrl())) {
			Button button = (Button) view.findViewById(R.id.evento_bt_site);
			if (evento.getTituloUrl() != null && !evento.getTituloUrl().isEmpty()) {
				// A resource flag decides whether the custom label is lowercased; without a title,
				// the button keeps its layout text.
				if(getResources().getBoolean(R.bool.lower_case_text_button)) {
					button.setText(evento.getTituloUrl().toLowerCase());
				} else {
					button.setText(evento.getTituloUrl());
				}
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Bundle params = new Bundle();
					params.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
					params.putString("item_nome", truncarFirebase(evento.getNome()));
					
					// The mode "browser" opens the URL with abrirUrlNavegador and logs
					// mini_browser as the "no" string; any other mode uses abrirUrl and logs the
					// "yes" string.
					if ("browser".equals(evento.getModoUrl())) {
						abrirUrlNavegador(evento.getUrl());
						params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_nao)));
					} else {
						abrirUrl(evento.getUrl());
						params.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
					}
					
					getmFirebaseAnalytics().logEvent("abrir_navegador", params);
				}
			});
		} else {
			// Without a URL, the site button is hidden.
			View botaoSite = view.findViewById(R.id.evento_bt_site);
			botaoSite.setVisibility(View.GONE);
		}
		
		// exibir botões de compartilhamento e adição ao calendário.
		exibirBotoesCompartilhamentoCalendario(view);
		
		return view;
	}
	
	protected void exibirBotoesCompartilhamentoCalendario(View view) {
		
		view.findViewById(R.id.evento_bt_compartilhar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						compartilhar();
					}
				});
		
		view.findViewById(R.id.evento_bt_calendario).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Bundle params = new Bundle();
				params.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
				params.putString("item_nome", truncarFirebase(evento.getNome()));
				params.putString("aplicativo", truncarFirebase(getString(R.string.ga_calendario)));
				
				getmFirebaseAnalytics().logEvent("abrir_aplicativo", params);
				
				// The analytics event is logged on the click, before the permission outcome is
				// known.
				solicitarPermissaoAdicionarAoCalendario();
				
			}
		});
		
	}
	
	protected void preencherCabecalho(View view) {
		try {
			TextView txtDataInicio = (TextView) view.findViewById(R.id.evento_lista_data_inicio);
			TextView txtDataFim = (TextView) view.findViewById(R.id.evento_lista_data_fim);
			TextView txtConector = (TextView) view.findViewById(R.id.evento_lista_conector);
			// UtilData formats dates as day and month without a slash; a ParseException from
			// either date stops the rest of the header and is only logged.
			txtDataFim.setText(UtilData.formatarDataParaDDMMSemBarra(evento.getTerminaEm()));
			
			// A start day of "?" means there is no start date, so only the end date is shown,
			// without the connector.
			if (evento.getDiaInicio().equals("?")){
				txtConector.setVisibility(View.GONE);
				txtDataInicio.setVisibility(View.GONE);
			}else{
				txtConector.setVisibility(View.VISIBLE);
				txtDataInicio.setVisibility(View.VISIBLE);
				txtDataInicio.setText(UtilData.formatarDataParaDDMMSemBarra(evento.getIniciaEm()));
			}
			
		} catch (ParseException e){
			Log.e("EventoFragment", "Data do evento em formato inválido", e);
		}
	}
	
	/************ SUPORTE PARA ADIÇÃO AO CALENDÁRIO *************/

	public void solicitarPermissaoAdicionarAoCalendario() {
		// check the calendar permission; if it's not available, request it
		// first.
		int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(),
				Manifest.permission.WRITE_CALENDAR);
		// With the permission already granted, the event is inserted at once; otherwise the answer
		// comes back to onRequestPermissionsResult under RC_HANDLE_CALENDAR_PERM.
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			inserirNoCalendario();
		} else {
			requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR},
					RC_HANDLE_CALENDAR_PERM);
		}
	}

	private void inserirNoCalendario() {
		// The overload that takes the event returns the new calendar id, and a return of 0 is
		// treated as failure.
		long eventID = inserirNoCalendario(evento);
		if (eventID == 0)
			Toast.makeText(getActivity(), getResources().getText(R.string.nao_possivel_inserir_evento), Toast.LENGTH_LONG).show();
		else
			Toast.makeText(getActivity(), getResources().getText(R.string.evento_criado), Toast.LENGTH_SHORT).show();
	}
	
	public void compartilhar() {
		escolherCompartilhamento();
	}
	
	private void escolherCompartilhamento() {
		final String[] choices = getResources().getStringArray(
				R.array.escolher_compartilhamento);
		
		// The share text is the event's sharing text, a newline, and then the event URL, or the
		// shopping's URL string when the event URL is empty.
		final String texto = evento.getTextoCompartilhamento(getActivity()) + "\n" +
				(!evento.getUrl().equals("") ?
						evento.getUrl() : getString(R.string.url_shopping));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.compartilhar);
		builder.setItems(choices, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 is the Facebook share and every other index is the system share;
					// both log a "compartilhar" event naming the channel.
					if (which == 0) {
						Bundle params = new Bundle();
						params.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
						params.putString("item_nome", truncarFirebase(evento.getNome()));
						params.putString("meio", truncarFirebase(getString(R.string.ga_facebook)));
						
						getmFirebaseAnalytics().logEvent("compartilhar", params);
						
						// The image goes to Facebook only when the event has an image URL and the
						// bitmap has loaded; otherwise the event's share URL is posted.
						if (!evento.getUrlImagem().equalsIgnoreCase("") && imagemEvento != null) {
							compartilharImagemNoFacebook(imagemEvento);
						} else {
							compartilharNoFacebook(evento.getUrlCompartilhamento(getActivity()));
						}
					} else {
						Bundle params = new Bundle();
						params.putString("categoria", truncarFirebase(getString(R.string.ga_evento)));
						params.putString("item_nome", truncarFirebase(evento.getNome()));
						params.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
						
						getmFirebaseAnalytics().logEvent("compartilhar", params);
						
						if (imagemEvento != null){
							try{
								// insertImage returns null when it can't store the image, and
								// parsing null throws NullPointerException, which falls back to
								// sharing the text only.
								Uri uri = getImageUri(getContext(), imagemEvento);
								compartilharComImagem(evento.getNome(), texto, uri);
							} catch (NullPointerException ex){
								compartilhar(evento.getNome(), texto);
							}
						}else{
							compartilhar(evento.getNome(), texto);
						}
					}
				}
			});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the row marking in the host's list when the fragment is destroyed.
		mListener.limparMarcacaoNaLista();
	}
	
	private Uri getImageUri(Context inContext, Bitmap inImage) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		// Stores the bitmap in the shared media store under the title "Title" and returns the
		// content URI it is given.
		String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		return Uri.parse(path);
	}
	
	
}
