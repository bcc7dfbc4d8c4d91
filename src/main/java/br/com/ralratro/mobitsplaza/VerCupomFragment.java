/*
 * Renders the coupon passed in its arguments and forwards user actions to the host activity.
 * onAttach requires the host to implement FuncoesVerCupomListener, and the redeem button, list
 * marking and menu refresh all go through that listener. On creation it starts a coupon report
 * request whose callbacks here do nothing, and onDestroy cancels that request. onStop and onStart
 * together detect a return from background so the host can re-mark the coupon in its list.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRelatorioCupom;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VerCupomFragment extends RalratroPlazaFragment implements ConexaoListener {

    private Cupom cupom;
    private ImageView imagemCupom, imagemParceiro, imagemCupomInstantaneo;
    private ProgressBar progressBar;
    private TextView tituloCupom, nomeLojaCupom, observacaoCupom, tituloCupomInstantaneo;
    private Button btResgatarCupom;
    private FuncoesVerCupomListener listener;
    private int posicaoNaLista;
    private boolean foiParaBackground;
    private ConexaoRelatorioCupom conexaoRelatorioCupom;
    private RelativeLayout layoutImgCupom;
    private LinearLayout layoutImgCupomInstantaneo;
    private LinearLayout layoutCupomEsgotado;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing posicao yields -1, as happens when VerCupomActivity.exibirFragment builds the
        // arguments.
        cupom = getArguments().getParcelable("cupom");
        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;

        // Starts once per fragment creation with the session cookie; the empty callbacks below
        // mean its outcome never changes the screen.
        conexaoRelatorioCupom = new ConexaoRelatorioCupom(this, ContaUtil.getCookie(getActivity()), cupom.getId());
        conexaoRelatorioCupom.iniciar();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ver_cupom_frag, container, false);

        return preencherTelaComCupom(view);
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Any host that does not implement the interface fails here with a ClassCastException.
            listener = (FuncoesVerCupomListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesLojaListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        listener.atualizarMenu();
        // foiParaBackground becomes true only in onStop, so the first onStart skips re-marking and
        // only a restart triggers it.
        if (foiParaBackground) {
            listener.marcarNaLista(cupom, posicaoNaLista);
        }
    }

    @Override
    public void onStop() {
        foiParaBackground = true;

        super.onStop();
    }
    
    public View preencherTelaComCupom(View view) {
        imagemCupom = (ImageView) view.findViewById(R.id.imagem_cupom);
        progressBar = (ProgressBar) view.findViewById(R.id.imagem_cupom_progress);
        imagemParceiro = (ImageView) view.findViewById(R.id.img_powered_parceiro);
        nomeLojaCupom = (TextView) view.findViewById(R.id.nome_loja_cupom);
        tituloCupom = (TextView) view.findViewById(R.id.titulo_cupom);
        observacaoCupom = (TextView) view.findViewById(R.id.observacao_cupom);
        btResgatarCupom = (Button) view.findViewById(R.id.resgatar_cupom);
        layoutImgCupom = (RelativeLayout) view.findViewById(R.id.layout_para_foto_cupom);
        layoutImgCupomInstantaneo = (LinearLayout) view.findViewById(R.id.layout_cupom_instantaneo);
        imagemCupomInstantaneo = (ImageView) view.findViewById(R.id.logo_cupom_instantaneo);
        tituloCupomInstantaneo = (TextView) view.findViewById(R.id.titulo_cupom_instantaneo);
        layoutCupomEsgotado = (LinearLayout) view.findViewById(R.id.layout_cupom_esgotado);
        
        // A resource id of 0 means the coupon has no partner image, so the view is hidden.
        imagemParceiro.setImageResource(cupom.getResourceImagemParceiro());
        if ((cupom.getResourceImagemParceiro()) == 0) {
            imagemParceiro.setVisibility(View.GONE);
        }

        // The image URL is relative and is prefixed with the server base URL; the progress bar is
        // hidden whether loading succeeds or fails.
        if (cupom.getUrlImagem() != null && !cupom.getUrlImagem().isEmpty()) {
            imagemCupom.setBackgroundResource(android.R.color.transparent);
            // setBackground exists only from Jelly Bean, so older releases use
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                imagemCupom.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.borda_rodape_imagem_cupom));
            } else {
                imagemCupom.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.borda_rodape_imagem_cupom));
            }

            Picasso.get()
                    .load(Uri.parse(ConexaoRalratroPlaza.getBaseUrl() + cupom.getUrlImagem()))
                    .fit()
                    .centerInside()
                    .into(imagemCupom, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Exception e) {
                            imagemCupom.setBackgroundResource(android.R.color.transparent);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            layoutImgCupom.setVisibility(View.GONE);
        }

        imagemCupomInstantaneo.setImageResource(R.drawable.ico_cupom_instantaneo);
        tituloCupomInstantaneo.setText(getString(R.string.cupom_instantaneo));
        // The instant badge shows only for an instant coupon that is not sold out, the same
        // condition that makes VerCupomActivity confirm before going back.
        if (cupom.getTipoCupom().equals("instantaneo") && !cupom.isEsgotado()) {
            layoutImgCupomInstantaneo.setVisibility(View.VISIBLE);
        } else {
            layoutImgCupomInstantaneo.setVisibility(View.GONE);
        }

        Loja loja = cupom.getLoja();
        // With no store, the store name view is hidden instead of left blank.
        if (cupom.getLoja() != null) {
            nomeLojaCupom.setText(loja.getNome());
            nomeLojaCupom.setVisibility(View.VISIBLE);
        } else {
            nomeLojaCupom.setVisibility(View.GONE);
        }

        if (cupom.getObservacao() != null && !cupom.getObservacao().isEmpty()) {
            observacaoCupom.setText(cupom.getObservacao());
        } else {
            observacaoCupom.setVisibility(View.GONE);
        }

        if (cupom.getDescricao() != null) {
            tituloCupom.setText(cupom.getDescricao());
            tituloCupom.setVisibility(View.VISIBLE);
        } else {
            tituloCupom.setVisibility(View.GONE);
        }

        // A sold-out coupon replaces the redeem button with the sold-out layout; otherwise the
        // button passes the coupon to the host, which in VerCupomActivity runs the login and
        // partner gates.
        if (cupom.isEsgotado()) {
            btResgatarCupom.setVisibility(View.GONE);
            layoutCupomEsgotado.setVisibility(View.VISIBLE);
        } else {
            layoutCupomEsgotado.setVisibility(View.GONE);
            btResgatarCupom.setVisibility(View.VISIBLE);
            btResgatarCupom.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    listener.resgatarCupom(cupom);
                }

            });
        }

        return view;
    }

    @Override
    public void onDestroy () {
        // Cancels the report request and drops the reference before teardown.
        if (conexaoRelatorioCupom != null) {
            conexaoRelatorioCupom.cancelar();
            conexaoRelatorioCupom = null;
        }
        super.onDestroy();

        // Runs after super.onDestroy, letting the host clear any list mark for this coupon.
        listener.limparMarcacaoNaLista();
    }
	
    /**
     * Host callbacks; VerCupomActivity implements only resgatarCupom with real behaviour.
     */
    public interface FuncoesVerCupomListener {
        void atualizarMenu();
        void limparMenu();
        void marcarNaLista(Cupom cupom, int posicao);
        void limparMarcacaoNaLista();
        void resgatarCupom(Cupom cupom);
    }

    /**
     * Report results are not used by this screen.
     */
    @Override
    public void conexaoRetornouComSucesso(Conexao conexaoEfetuada) {

    }

    @Override
    public void conexaoRetornouComErro(Conexao conexaoEfetuada) {

    }
}
