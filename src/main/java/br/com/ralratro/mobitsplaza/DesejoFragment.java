package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.com.ralratro.mobitsplaza.bd.DesejoBDModel;
import br.com.ralratro.mobitsplaza.bd.DesejoDataSource;
import br.com.ralratro.mobitsplaza.exceptions.ErroAoBuscarEntidadeException;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.DiskCache;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one stored wish, loaded by the "idDoDesejo" argument. The host activity must implement
 * FuncoesDesejoListener.
 */
public class DesejoFragment extends RalratroPlazaFragment {

	/** Listener do DesejoFragment */
	public interface FuncoesDesejoListener {
		/** Chama a ativity de loja */
		public void irParaLoja(final Loja loja);

		/**
		 * Exclui este desejo.
		 * @param idDesejo
		 *            Id do desejo a ser excluido
		 */
		public void excluirDesejo(long idDesejo);

		/**
		 * posicao is the "posicao" argument, which is -1 when it was not supplied.
		 */
		public void marcarNaLista(int posicao);

		public void limparMarcacaoNaLista();
	}

	/**
	 * This request code must match the case in onRequestPermissionsResult.
	 */
	private static final int PERMISSAO_LEITURA_GRAVACAO_ARQ = 55;

	/** Protocolo de arquivos. */
	private static final String PROTOCOLO_FILE = "file://";
	/** Nome dado ao arquivo ao compartilhar. */
	private static final String NOME_ARQUIVO = "arq_share";
	/** O formato dos padrões de datas */
	private static final String FORMATO_DATA = "dd/MM/yyyy";

	/** O desejo exibido pelo fragmento */
	protected DesejoBDModel desejo;

	/** Listener de desejo */
	private FuncoesDesejoListener mListener;

	/** Provider para acessos ao BD do desejo */
	private DesejoDataSource desejoDS;

	/** Flag para tratar quando a tarefa for para background */
	private boolean foiParaBackground;

	/** Id do desejo */
	private long idDesejo;

	/** Posição do desejo na lista de desejos */
	private int posicaoNaLista;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Instancia o provider para acessos ao BD
		desejoDS = new DesejoDataSource(getActivity().getApplicationContext());

		// Pega o ID do desejo.
		idDesejo = getArguments().getLong("idDoDesejo");

		try {
			// Buscando desejo armazenado no aparelho
			desejo = desejoDS.buscar(idDesejo);
		} catch (ErroAoBuscarEntidadeException e) {
			e.printStackTrace();
			// Only the host is asked to finish. onCreate carries on with desejo left as it was.
			getActivity().finish();
		}

		// Pega a posição do Desejo na Lista. Se não existir, utiliza o valor
		// "-1"
		posicaoNaLista = getArguments().getInt("posicao", -1);

		// Starts false so the first onStart does not mark the list. Marking happens only after an
		// onStop.
		foiParaBackground = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// registra o visit via analytics
		AnalyticsUtils.sendScreenView(getActivity(), getActivity().getApplication().getString(R.string.ga_desejo));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		if (desejo == null) {
			return null;
		}

		View view = inflater.inflate(R.layout.desejo_frag, container, false);

		preencherTelaComDesejo(view);
		return view;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		try {
			mListener = (FuncoesDesejoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " deve implementar FuncoesDesejoListener");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Marca o Desejo ao retornar do BackStack
		if (foiParaBackground) {
			// Re-marks the wish on return. This passes -1 when no position argument was given.
			mListener.marcarNaLista(posicaoNaLista);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Notifica que tarefa foi para background
		foiParaBackground = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the marking when the fragment is destroyed, so the list does not keep
		// highlighting a closed wish.
		mListener.limparMarcacaoNaLista();
	}

	/** Dispara a ação de compartilhar */
	public void compartilhar() {
		escolherCompartilhamento();
	}

    /**
     * Preenche a tela com o desejo do usuário.
     * @param view
     *            Referência para a view
     */
    protected View preencherTelaComDesejo(View view) {

		preencherTelaComImagem(view);

        // Seta o nome do desejo
        TextView textNomeDesejo = (TextView) view.findViewById(R.id.desejo_nome);
        textNomeDesejo.setText(desejo.getNomeProduto());

        if (!TextUtils.isEmpty(desejo.getPrecoProduto())) {
            // Seta o preço do desejo
            TextView textPreco = (TextView) view.findViewById(R.id.desejo_preco);
            // The stored price string is appended as is after the R.string.RS prefix.
            textPreco.setText(getResources().getString(R.string.RS) + desejo.getPrecoProduto());
        } else {
            // Busca o id do divisor, que pode não existir no layout
            view.findViewById(R.id.desejo_preco).setVisibility(View.GONE);
            // getIdentifier returns 0 when no id with that name exists. Looking the divider up by
            // name lets layouts omit it without breaking compilation.
            int idDivisor = getActivity().getResources().getIdentifier("desejo_divisor_preco", "id", getActivity().getPackageName());
            if (idDivisor > 0) {
                view.findViewById(idDivisor).setVisibility(View.GONE);
            }
        }

        String stringData;
        try {
            // The stored date has the form "yyyy-MM-dd HH:mm:ss" and is shown as dd/MM/yyyy, so
            // the time is dropped. On a parse failure, "adicionado_em" is filled with an empty
            // string.
            Date data = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(desejo.getDataInsert());
            stringData = new SimpleDateFormat(FORMATO_DATA).format(data);
        } catch (ParseException e) {
            e.printStackTrace();
            stringData = "";
        }

        // Seta a data de inclusão do desejo
        TextView data = (TextView) view.findViewById(R.id.desejo_data);
        data.setText(getString(R.string.adicionado_em, stringData));

		if (!TextUtils.isEmpty(desejo.getDescricao())) {
			// Seta a descrição do desejo
			TextView textDescricao = (TextView) view.findViewById(R.id.desejo_descricao);
			textDescricao.setText(desejo.getDescricao());
		} else {
            view.findViewById(R.id.desejo_divisor_data).setVisibility(View.GONE);
            view.findViewById(R.id.desejo_descricao).setVisibility(View.GONE);
		}

        // An idLoja of 0 means no store, so the store button and its optional divider are hidden.
        if (desejo.getIdLoja() != 0) {
            // Seta um listener para o botão de loja
            Button loja = (Button) view.findViewById(R.id.desejo_bt_loja);
            loja.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Chama a activity da loja
                    Loja loja = new Loja();
                    // The Loja carries only the fields stored with the wish: id, name, food flag
                    // and area.
                    loja.setIdLoja(desejo.getIdLoja());
                    loja.setNome(desejo.getNomeLoja());
                    loja.setAlimentacao(desejo.isLojaAlimentacao());
                    loja.setArea(desejo.getAreaLoja());
                    mListener.irParaLoja(loja);
                }
            });
            loja.setText(desejo.getNomeLoja());
        } else {
            view.findViewById(R.id.desejo_bt_loja).setVisibility(View.GONE);
            int idDivisor = getActivity().getResources().getIdentifier("desejo_divisor_descricao", "id", getActivity().getPackageName());
            if (idDivisor > 0) {
                view.findViewById(idDivisor).setVisibility(View.GONE);
            }
        }

		ImageView botaoCompartilhar = (ImageView) view.findViewById(R.id.desejo_bt_compatilhar);
		botaoCompartilhar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				compartilhar();
			}
		});

        // Botão de excluir.
        ImageView excluir = (ImageView) view.findViewById(R.id.desejo_bt_excluir);
        excluir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                mListener.excluirDesejo(idDesejo);
            }
        });
        return view;
    }

	/**
	 * Método para preencher a ImageView com a imagem do desejo
	 * @param view
	 */
	protected void preencherTelaComImagem(View view) {
		// The image shows only when the photo bytes are non-empty. Otherwise the placeholder
		// background stays visible.
		if (desejo.getFotoProduto() != null && desejo.getFotoProduto().length > 0) {
			ImageView imageViewImagem = (ImageView) view.findViewById(R.id.desejo_imagem);

			imageViewImagem.setImageBitmap(BitmapFactory.decodeByteArray(desejo.getFotoProduto(), 0, desejo.getFotoProduto().length));
			imageViewImagem.setVisibility(View.VISIBLE);
			view.findViewById(R.id.desejo_imagem_background).setVisibility(View.GONE);
		}
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSAO_LEITURA_GRAVACAO_ARQ: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permissão concedida: compartilha com a imagem
                    iniciarCompartilharComImagem();
                }
                // Permissão negada: avisa o usuário
                else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.sem_permissao_compartilhar_desejo, Snackbar.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    private void iniciarCompartilharComImagem() {
        String mensagem = getTextoCompartilharOutros();

        String caminho = getCaminhoDaImagem();

        // getCaminhoDaImagem returns "" when writing the cache file throws, so this reports a
        // failed share.
        if (caminho == null || caminho.equals("")) {
            Toast.makeText(getActivity(), getResources().getText(R.string.erro_ao_dar_share), Toast.LENGTH_LONG).show();
        } else {

            // The file must lie under a path configured for the file_provider_authority provider,
            // or getUriForFile rejects it.
            Uri uri = FileProvider.getUriForFile(getContext(), getString(R.string.file_provider_authority), new File(caminho));
            compartilharComImagem(getString(R.string.eu_quero), mensagem, uri);
        }
    }

    @NonNull
    private String getTextoCompartilharOutros() {
        StringBuilder sb = new StringBuilder();
        // The message has three lines: "eu_quero" plus the product/store sentence, the hashtag,
        // and the shopping URL.
        sb.append(String.format("%s %s", getString(R.string.eu_quero),
                getString(R.string.desejo_produto_na_loja, desejo.getNomeProduto(), desejo.getNomeLoja())));
        sb.append("\n");
        sb.append(getString(R.string.hashtagappshopping));
        sb.append("\n");
        sb.append(getString(R.string.url_shopping));
        return sb.toString();
    }

    /**
     * Método para abrir uma dialog para o usuário escolher como ele quer compartilhar o desejo
     */
    private void escolherCompartilhamento() {

        String[] tipos = getResources().getStringArray(R.array.escolher_compartilhamento);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.compartilhar);
        dialogBuilder.setItems(tipos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Index 0 of escolher_compartilhamento is the Facebook option, and every other
                // index uses the system share. The array order must follow this.
                if (item == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_desejo)));
                    bundle.putString("meio", truncarFirebase(getString(R.string.ga_facebook)));
                    getmFirebaseAnalytics().logEvent("compartilhar", bundle);

                    if (desejo.getFotoProduto() != null && desejo.getFotoProduto().length > 0) {
                        // Carrega a imagem
                        Bitmap bmp = BitmapFactory.decodeByteArray(desejo.getFotoProduto(), 0, desejo.getFotoProduto().length);

                        // Compartilha no Facebook
                        compartilharImagemNoFacebook(bmp);

						// Não possui imagem para compartilhar
					} else {
						compartilharNoFacebook(getString(R.string.url_shopping));
					}
				} else {
					// Registra o evento no analytics
					Bundle bundle = new Bundle();
					bundle.putString("categoria", truncarFirebase(getString(R.string.ga_desejo)));
					bundle.putString("meio", truncarFirebase(getString(R.string.ga_sistema)));
					getmFirebaseAnalytics().logEvent("compartilhar", bundle);

					String mensagem = getTextoCompartilharOutros();

					// Verifica se possui imagem para compartilhar
					if (desejo.getFotoProduto() != null && desejo.getFotoProduto().length > 0) {
                        // The permission is requested only on M and later, and only when there is
                        // a photo. A grant continues in onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSAO_LEITURA_GRAVACAO_ARQ);
                        } else {
                            iniciarCompartilharComImagem();
                        }

						// Não possui imagem para compartilhar
                    } else {
                        compartilhar(getString(R.string.eu_quero), mensagem);
                    }
                }
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

	/**
	 * Método que retorna o caminho da imagem
	 * 
	 * @return Caminho absoluto até a imagem
	 */
	private String getCaminhoDaImagem() {
		ByteArrayOutputStream bytes;
		String caminho = "";

		bytes = new ByteArrayOutputStream();

		// Callers reach this only after checking that the photo is non-null and non-empty.
		bytes.write(desejo.getFotoProduto(), 0, desejo.getFotoProduto().length);

		DiskCache cache = new DiskCache(getActivity().getApplicationContext(), "temp");

		try {
			// caminho stays "" if gravarStream throws.
			caminho = cache.gravarStream(NOME_ARQUIVO, bytes);
		} catch (Exception e) {
			Log.e(DesejoFragment.class.getSimpleName(), "Erro ao recuperar caminho da imagem");
			e.printStackTrace();
		}

		return caminho;
	}
}
