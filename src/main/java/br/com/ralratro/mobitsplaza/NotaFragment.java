/*
 * Shows one loyalty receipt on a pager page. newInstance stores the Nota in the fragment
 * arguments, onCreate reads it back, and onCreateView fills the inflated layout from it. The
 * status block takes one of three forms: isAprovado is checked first, then whether an evaluation
 * date exists. Picasso loads the photo from a full URL or from a path joined to the base URL, and
 * zoom is offered only for relative paths. If no Nota arrives, the layout is shown unfilled.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Nota;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Uma nota (comprovante enviado ao programa de fidelidade): a foto, as datas de envio e de
 * avaliação, a situação (aprovada, reprovada ou em análise) e o motivo da reprovação.
 *
 * Criada por NotaAdapter através de newInstance(Nota).
 */
public class NotaFragment extends RalratroPlazaFragment {

    /**
     * Argument key shared by newInstance and onCreate; both must use this same value for the Nota
     * to come back out of the arguments.
     */
    public static final String NOTA = "nota";

    protected Nota nota;

    /**
     * Android recreates fragments through this no-argument constructor, which is why the Nota
     * travels in the arguments bundle rather than as a constructor parameter.
     */
    public NotaFragment() {
    }

    public static NotaFragment newInstance(Nota nota) {
        NotaFragment fragment = new NotaFragment();
        Bundle args = new Bundle();
        args.putParcelable(NOTA, nota);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            nota = getArguments().getParcelable(NOTA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nota_frag, container, false);
        // Skipping the fill keeps preencherTelaComNota, which dereferences nota throughout, from
        // running without a receipt.
        if (nota != null) {
            preencherTelaComNota(view);
        }
        return view;
    }

    protected void preencherTelaComNota(View view) {
        inicializarImagem(view);

        TextView status = (TextView) view.findViewById(R.id.nota_status);
        TextView dataAvaliacao = (TextView) view.findViewById(R.id.nota_data_avaliacao);
        TextView dataEnvio = (TextView) view.findViewById(R.id.nota_data_envio);
        View motivoLayout = view.findViewById(R.id.nota_motivo_layout);
        TextView motivo = (TextView) view.findViewById(R.id.nota_motivo);

        // Approval is checked first, so an approved receipt never shows a rejection reason, even
        // when one is present.
        if (nota.isAprovado()) {
            status.setText(R.string.nota_aprovada);
            status.setTextColor(ContextCompat.getColor(getActivity(), R.color.nota_aprovada));
            status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_aprovado, 0, 0, 0);
            // If an approved receipt has no evaluation date, preencherDataAvaliacao hides the date
            // line instead of formatting a null into the text.
            preencherDataAvaliacao(dataAvaliacao, R.string.aprovada_em);
            motivoLayout.setVisibility(View.GONE);
        } else if (nota.getDataAvaliacao() != null) {
            // Avaliada e não aprovada: reprovada.
            status.setText(R.string.nota_status_reprovada);
            status.setTextColor(ContextCompat.getColor(getActivity(), R.color.nota_reprovada));
            status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_reprovado, 0, 0, 0);
            preencherDataAvaliacao(dataAvaliacao, R.string.reprovada_em);

            if (!TextUtils.isEmpty(nota.getMotivoReprovacao())) {
                motivo.setText(nota.getMotivoReprovacao());
                motivoLayout.setVisibility(View.VISIBLE);
            } else {
                motivoLayout.setVisibility(View.GONE);
            }
        } else {
            // Sem data de avaliação a nota ainda não foi analisada.
            status.setText(R.string.nota_status_em_analise);
            // Passing 0 for every side removes any icon, and the text colour is left as the layout
            // defines it.
            status.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            dataAvaliacao.setVisibility(View.GONE);
            motivoLayout.setVisibility(View.GONE);
        }

        // A null or empty send date hides the line; otherwise the date is formatted into the
        // enviada_em string.
        if (!TextUtils.isEmpty(nota.getDataEnvio())) {
            dataEnvio.setText(getString(R.string.enviada_em, nota.getDataEnvio()));
            dataEnvio.setVisibility(View.VISIBLE);
        } else {
            dataEnvio.setVisibility(View.GONE);
        }
    }

    private void preencherDataAvaliacao(TextView dataAvaliacao, int idTexto) {
        if (nota.getDataAvaliacao() != null) {
            dataAvaliacao.setText(getString(idTexto, nota.getDataAvaliacao()));
            dataAvaliacao.setVisibility(View.VISIBLE);
        } else {
            dataAvaliacao.setVisibility(View.GONE);
        }
    }

    /**
     * A foto vem como caminho relativo à base_url (ou URL completa). Tocar nela abre o zoom.
     */
    protected void inicializarImagem(View view) {
        final ImageView imagem = (ImageView) view.findViewById(R.id.nota_imagem);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.nota_imagem_progress);
        final String caminho = nota.getImagemURL();

        if (TextUtils.isEmpty(caminho)) {
            progress.setVisibility(View.GONE);
            view.findViewById(R.id.nota_imagem_layout).setVisibility(View.GONE);
            return;
        }

        // Only these two prefixes count as a full URL. For example, "notas/12.jpg" becomes
        // getBaseUrl() + "notas/12.jpg", joined as is, with no slash added between them.
        final boolean urlCompleta = caminho.startsWith("http://") || caminho.startsWith("https://");
        String url = urlCompleta ? caminho : ConexaoRalratroPlaza.getBaseUrl() + caminho;

        // A failed load leaves a transparent colour in the view. Both callbacks hide the spinner,
        // so it stops on success and on error.
        Picasso.get().load(Uri.parse(url)).error(android.R.color.transparent).into(imagem, new Callback() {
            @Override
            public void onSuccess() {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                progress.setVisibility(View.GONE);
            }
        });

        // FotoVitrineZoomActivity prefixa a base_url, então só recebe caminhos relativos.
        if (!urlCompleta) {
            // The zoom screen receives caminho rather than url, because it adds the base URL
            // itself.
            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    intent.putExtra(FotoVitrineZoomActivity.URL_FOTO, caminho);
                    startActivity(intent);
                }
            });
        }
    }
}
