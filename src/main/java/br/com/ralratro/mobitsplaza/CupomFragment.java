/*
 * Renders one issued coupon: image, partner logo, store name, description, expiry date, code, QR
 * code, notes and optional customer info. The coupon, redeem flag and list position come from the
 * fragment arguments set by the host. The host activity must implement FuncoesCupomListener,
 * because the fragment calls it to refresh the menu, re-mark the list after returning from the
 * background, open the coupon list and clear the marking on destroy. Images load asynchronously
 * through Picasso, and each callback updates views only while the fragment is still attached.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.net.Uri;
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

import br.com.ralratro.mobitsplaza.componente.TextViewCustomFont;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRalratroPlaza;
import br.com.ralratro.mobitsplaza.model.Cupom;
import br.com.ralratro.mobitsplaza.model.CupomEmitido;
import br.com.ralratro.mobitsplaza.model.Loja;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CupomFragment extends RalratroPlazaFragment {

  private ImageView imagemCupom;
  private ImageView imagemParceiro;
  private ImageView qrCodeCupom;
  private LinearLayout layoutCupom;
  private RelativeLayout layoutImgCupomEmitido;
  private TextView tituloCupom;
  private TextView nomeLojaCupom;
  private TextView dataExpiracaoCupom;
  private TextView idCupomTextView;
  private TextView observacaoCupom;
  private Button btVerMeusCupons;
  private ProgressBar progressBarImgCupom;
  private ProgressBar progressBarQrcode;
  protected CupomEmitido cupomEmitido;
  private FuncoesCupomListener listener;
  private boolean foiParaBackground;
  private int posicaoNaLista;
  private boolean isResgate;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are required; with none, getArguments() is null and creation fails. Position
    // defaults to -1 when the host does not supply one.
    this.cupomEmitido = getArguments().getParcelable(CupomActivity.CUPOM_EMITIDO);
    this.isResgate = getArguments().getBoolean(CupomActivity.PARA_RESGATE, false);
    this.posicaoNaLista = getArguments().getInt("posicao", -1);
    this.foiParaBackground = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.cupom_frag, container, false);
    preencherTelaComCupom(rootView);
    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // Attaching to an activity that lacks the interface throws ClassCastException at once, not
      // at the first callback.
      listener = (FuncoesCupomListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString() + " deve implementar FuncoesLojaListener");
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    listener.atualizarMenu();

    // foiParaBackground is set only in onStop, so marcarNaLista runs on a restart, not on the
    // first start.
    if (this.foiParaBackground) {
      listener.marcarNaLista(this.posicaoNaLista, this.cupomEmitido);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    AnalyticsUtils.sendScreenView(this.getActivity(), getString(R.string.ga_cupom_emitido));
  }

  @Override
  public void onStop() {
    this.foiParaBackground = true;
    super.onStop();
  }

  public View preencherTelaComCupom(View rootView) {
    this.layoutCupom = (LinearLayout) rootView.findViewById(R.id.layout_cupom);

    this.imagemCupom = (ImageView) rootView.findViewById(R.id.imagem_cupom);
    this.imagemParceiro = (ImageView) rootView.findViewById(R.id.img_powered_parceiro);

    this.nomeLojaCupom = (TextView) rootView.findViewById(R.id.nome_loja_cupom);
    this.tituloCupom = (TextView) rootView.findViewById(R.id.titulo_cupom);
    this.dataExpiracaoCupom = (TextView) rootView.findViewById(R.id.data_expiracao_cupom);
    this.idCupomTextView = (TextView) rootView.findViewById(R.id.id_cupom);

    this.qrCodeCupom = (ImageView) rootView.findViewById(R.id.qr_code_cupom);

    this.btVerMeusCupons = (Button) rootView.findViewById(R.id.bt_ver_meus_cupons);
    this.observacaoCupom = (TextView) rootView.findViewById(R.id.observacao_cupom);

    this.progressBarQrcode = (ProgressBar) rootView.findViewById(R.id.progressbar_qrcode_cupom);
    this.progressBarImgCupom = (ProgressBar) rootView.findViewById(R.id.progressbar_img_cupom);
    this.layoutImgCupomEmitido = (RelativeLayout) rootView.findViewById(R.id.layout_imagem_cupom_emitido);

    // The coupon must be non-null; every section below reads from it.
    Cupom cupom = this.cupomEmitido.getCupom();

    // The resource is set even when it is 0; a 0 then hides the partner image.
    this.imagemParceiro.setImageResource(cupom.getResourceImagemParceiro());
    if (cupom.getResourceImagemParceiro() == 0) {
      this.imagemParceiro.setVisibility(View.GONE);
    }

    // The image URL is relative and is appended to the connection base URL; with no URL, the whole
    // image block is hidden.
    if (cupom.getUrlImagem() != null && !cupom.getUrlImagem().isEmpty()) {
      this.imagemCupom.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.fundo_imagem_cupom));
      String baseUrl = ConexaoRalratroPlaza.getBaseUrl();
      String url = baseUrl + cupom.getUrlImagem();
      Picasso.get().load(Uri.parse(url)).fit().centerInside().into(imagemCupom, new Callback() {

        @Override
        public void onSuccess() {
          // Picasso may call back after the fragment is detached, so views are touched only while
          // it is attached to an activity.
          if (CupomFragment.this.getActivity() != null && CupomFragment.this.isAdded()) {
            CupomFragment.this.progressBarImgCupom.setVisibility(View.GONE);
          }
        }

        @Override
        public void onError(Exception e) {
          if (CupomFragment.this.getActivity() != null && CupomFragment.this.isAdded()) {
            // On failure the placeholder background is cleared so that no empty colored box
            // remains.
            CupomFragment.this.imagemCupom.setBackgroundResource(android.R.color.transparent);
            CupomFragment.this.progressBarImgCupom.setVisibility(View.GONE);
          }
        }
      });
    } else {
      this.layoutImgCupomEmitido.setVisibility(View.GONE);
    }

    if (cupom.getObservacao() != null && !cupom.getObservacao().isEmpty()) {
      this.observacaoCupom.setText(cupom.getObservacao());
    } else {
      this.observacaoCupom.setVisibility(View.GONE);
    }

    Loja loja = cupom.getLoja();

    // The store name is shown only when the coupon has a store.
    if (cupom.getLoja() != null) {
      this.nomeLojaCupom.setText(loja.getNome());
      this.nomeLojaCupom.setVisibility(View.VISIBLE);
    } else {
      this.nomeLojaCupom.setVisibility(View.GONE);
    }

    this.tituloCupom.setText(cupom.getDescricao());

    // The end date is formatted as day/month/year and inserted into the localized expiry template.
    this.dataExpiracaoCupom.setText(String.format(getString(R.string.expira_em_cupom),
        UtilData.formatarDataParaDDMMYYYY(this.cupomEmitido.getDataFim())));
    this.idCupomTextView.setText(this.cupomEmitido.getCodigo());

    // The QR code starts with a transparent background; success and failure both set the same
    // image background and hide its spinner.
    this.qrCodeCupom.setBackgroundResource(android.R.color.transparent);
    Picasso.get().load(Uri.parse(this.cupomEmitido.getUrlQrCode())).fit().into(this.qrCodeCupom, new Callback() {

      @Override
      public void onSuccess() {
        if (CupomFragment.this.getActivity() != null && CupomFragment.this.isAdded()) {
          CupomFragment.this.qrCodeCupom.setBackgroundColor(getResources().getColor(R.color.fundo_imagem));
          CupomFragment.this.progressBarQrcode.setVisibility(View.GONE);
        }
      }

      @Override
      public void onError(Exception e) {
        if (CupomFragment.this.getActivity() != null && CupomFragment.this.isAdded()) {
          CupomFragment.this.qrCodeCupom.setBackgroundColor(getResources().getColor(R.color.fundo_imagem));
          CupomFragment.this.progressBarQrcode.setVisibility(View.GONE);
        }
      }
    });

    exibeInfoCliente(rootView);

    // The button to see my coupons appears only in redeem mode and passes the click to the host.
    if (isResgate) {
      this.btVerMeusCupons.setVisibility(View.VISIBLE);
      this.btVerMeusCupons.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          listener.verMeusCupons();
        }
      });
    }

    // The coupon layout becomes visible only after every field has been filled.
    layoutCupom.setVisibility(View.VISIBLE);
    return rootView;
  }

  private void exibeInfoCliente(View rootView) {
    String infoCliente = cupomEmitido.getInfoCliente();
    // Null or empty customer info leaves that block in its layout default.
    if (infoCliente != null && !infoCliente.equals("")) {
      LinearLayout layoutInfoCliente = (LinearLayout) rootView.findViewById(R.id.info_cliente);
      ((TextViewCustomFont) layoutInfoCliente.findViewById(R.id.info_cliente_lista)).setText(infoCliente);
      layoutInfoCliente.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the list marking after destruction; the listener kept from onAttach is still in place
    // at this point.
    listener.limparMarcacaoNaLista();
  }

  /**
   * Callbacks the host activity must implement; the host may leave any of them empty, as
   * CupomActivity does.
   */
  public interface FuncoesCupomListener {
    void limparMarcacaoNaLista();

    void atualizarMenu();

    void marcarNaLista(int cupomPositionInList, CupomEmitido cupom);

    void verMeusCupons();

    void limparMenu();
  }
}
