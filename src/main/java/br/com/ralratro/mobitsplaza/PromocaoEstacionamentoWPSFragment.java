/*
 * Shows one parking-discount promotion and drives how it is redeemed, either by scanning
 * fiscal-receipt QR codes (coupon promotions) or by requesting the discount directly. A scanned
 * code becomes a NotaDesconto appended to the shared ticket, and the whole ticket is then sent
 * through ConexaoConsultarTicketWPS. The server's answer comes back through the ConexaoListener
 * callbacks, which replace the ticket and either show the notes dialog, show an error alert or
 * hand the ticket to the host activity. The fields ticket, tituloDialog, mensagemErroNota, dialog
 * and carregando carry state between the scan, the request, the callbacks and the dialog buttons.
 * The host activity must implement FuncoesPromocaoListener, which also receives list-marking calls
 * from the lifecycle methods.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.NotaDesconto;
import br.com.ralratro.mobitsplaza.model.PromocaoEstacionamento;
import br.com.ralratro.mobitsplaza.model.Ticket;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.UtilData;
import br.com.ralratro.mobitsplaza.util.UtilNumero;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Needs the "promocaoEstacionamento" argument, and reads the optional "ticket" and "posicao"
 * arguments; the hosting activity must implement FuncoesPromocaoListener or attaching throws.
 */
public class PromocaoEstacionamentoWPSFragment extends RalratroPlazaFragment implements ConexaoListener {
    /**
     * Request code passed to startActivityForResult in escanearCupons and matched in
     * onActivityResult.
     */
    private static final int REQUEST_QR_CODE =  1;

    /**
     * Progress dialog created in executarConexaoConsultaTicket; both connection callbacks dismiss
     * it if it is still showing.
     */
    protected ProgressDialog carregando;
    protected PromocaoEstacionamento promocaoEstacionamento;

    /**
     * Holds whichever dialog was shown last, either the notes dialog or an error alert, so
     * exibirDialogNotas can dismiss it before opening a new one.
     */
    private AlertDialog dialog;
    /**
     * Set by the success callback right before exibirDialogNotas reads it as the title.
     */
    private String tituloDialog;
    /**
     * Error text of the last note the server rejected; exibirDialogNotas puts it above the balance
     * message, and each of the three dialog actions clears it.
     */
    private String mensagemErroNota;
    private ConexaoConsultarTicketWPS conexaoConsultarTicketWPS;

    private Ticket ticket;
    private Cliente cliente;
    /**
     * Defaults to -1 when no "posicao" argument was given.
     */
    private int posicaoNaLista;
    /**
     * Set in onStop and read in onStart, so the list is marked again only when the fragment
     * restarts after being stopped, not on its first start.
     */
    private boolean foiParaBackground;

    private FuncoesPromocaoListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Supplies the UUId sent with every ticket request.
        cliente = new Cliente(getActivity());

        promocaoEstacionamento = getArguments().getParcelable("promocaoEstacionamento");
        ticket = getArguments().getParcelable("ticket");
        if(ticket != null) {
            ticket.setPromocaoEstacionamento(promocaoEstacionamento);
        }

        posicaoNaLista = getArguments().getInt("posicao", -1);
        foiParaBackground = false;
    }

    @Override
    public void onResume() {
        AnalyticsUtils.sendScreenView(getActivity(), getString(R.string.ga_desconto_estacionamento));
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once from the promotion loaded in onCreate, so onCreate must run
        // first.
        View v = inflater.inflate(R.layout.promocao_estacionamento_frag, container, false);
        return preencherTelaComPromocao(v);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (FuncoesPromocaoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " deve implementar FuncoesPromocaoListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(foiParaBackground) {
            mListener.marcarNaLista(posicaoNaLista);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode){
            case REQUEST_QR_CODE:
                if( resultCode == CommonStatusCodes.SUCCESS && intent != null ) {
                    Barcode barcode = intent.getParcelableExtra("Barcode");
                    NotaDesconto nota = new NotaDesconto();
                    // Every U+FEFF character is removed from the scanned text before it is stored
                    // as the note's QR code.
                    nota.setQrCode(barcode.displayValue.replace("\uFEFF", ""));
                    // The notes list is created on first use, so a ticket with a null list still
                    // accepts its first note.
                    if(ticket.getNotas() == null) {
                        ticket.setNotas(new ArrayList<NotaDesconto>());
                    }
                    ticket.getNotas().add(nota);

                    // Log Firebase
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    getmFirebaseAnalytics().logEvent("consultar_item_iniciado", params);

                    // The whole ticket, with all notes collected so far, is sent again; the server
                    // result then replaces the local ticket.
                    executarConexaoConsultaTicket();
                } else {
                    // When no notes exist yet, a cancelled scan shows nothing and the user stays
                    // on the promotion screen.
                    if(ticket.getNotas() != null && !ticket.getNotas().isEmpty()) {
                        exibirDialogNotas();
                    }
                }
                break;
        }
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        if (carregando.isShowing()) {
            carregando.dismiss();
        }

        ticket = (Ticket) conexao.getResultado();
        ticket.setPromocaoEstacionamento(promocaoEstacionamento);

        if(promocaoEstacionamento.isCupom()) {
            // Log Firebase
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

            // Defaults to showing the notes dialog with a success title; only an invalid earlier
            // note turns it off.
            boolean exibirDialog = true;
            tituloDialog = getString(R.string.cupom_fiscal_lido_sucesso);

            if(ticket.getNotas() != null && !ticket.getNotas().isEmpty()) {
                // Example: with three notes the last index is 2; if note 2 is invalid it is
                // removed, otherwise notes 0 and 1 are checked in order.
                int ultimaNotaCadastrada = ticket.getNotas().size() - 1;
                NotaDesconto notaDesconto = ticket.getNotas().get(ultimaNotaCadastrada);

                // Verifica se a ultima nota enviada teve algum erro, e remove ela
                if(!notaDesconto.isNotaValida()) {
                    exibirDialog = true;
                    tituloDialog = getString(R.string.cupom_fiscal_invalido);
                    mensagemErroNota = notaDesconto.getErro();

                    // Remove a ultima posição
                    ticket.getNotas().remove(ultimaNotaCadastrada);
                } else {
                    // Verifica se alguma das notas anteriores apresentou problemas
                    for (int i = 0; i < ultimaNotaCadastrada; i++) {
                        notaDesconto = ticket.getNotas().get(i);
                        if(!notaDesconto.isNotaValida()) {
                            String mensagem = getString(R.string.cupom_fiscal_anterior_invalido_sem_valor);
                            // A positive value is formatted as a price in the message; zero or
                            // less uses the text without a value.
                            if(notaDesconto.getValor() > 0) {
                                mensagem = String.format(
                                        getString(R.string.cupom_fiscal_anterior_invalido_com_valor),
                                        UtilNumero.formatarValorParaPreco(notaDesconto.getValor())
                                );
                            }

                            // Only the first invalid earlier note is reported. The alert's OK
                            // button calls onDialogCancelarClick, which clears every collected
                            // note, so the user starts over.
                            exibirAlertaErro(getString(R.string.cupom_fiscal_invalido), mensagem);

                            exibirDialog = false;
                            break;
                        }
                    }
                }
            }

            if(exibirDialog) {
                exibirDialogNotas();
            }
        } else {
            // Log Firebase
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getIdPromocao())));
            params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitulo())));
            params.putString("item_tipo", truncarFirebase(String.valueOf(promocaoEstacionamento.getTipoDesconto())));
            getmFirebaseAnalytics().logEvent("aplicar_desconto", params);

            // Non-coupon promotions skip the notes dialog; the host applies the discount with the
            // returned ticket.
            mListener.enviarDesconto(ticket);
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        if( carregando.isShowing() ) {
            carregando.dismiss();
        }

        if(promocaoEstacionamento.isCupom()) {
            // Log Firebase
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem() + " | " + conexao.getErro().getStatus()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
        } else {
            // Log Firebase
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
            params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getIdPromocao())));
            params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitulo())));
            params.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);
        }

        // Any status other than ERRO_VALIDACAO shows the generic unexpected-error text instead of
        // the server's message.
        String mensagemErro = getString(R.string.erro_conexao_inesperado);

        // Com status -422 exibe a mensagem vinda do servidor
        if(conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO) {
            mensagemErro = conexao.getErro().getMensagem();
        }

        exibirAlertaErro("", mensagemErro);
    }

    /**
     * Clears the old error before scanning, so a note rejected earlier is not shown again with the
     * next result.
     */
    public void onDialogAdicionarNotaClick() {
        mensagemErroNota = null;
        escanearCupons();
    }

    /**
     * Hands the current ticket, with its accepted notes, to the host to apply the discount.
     */
    public void onDialogEnviarNotasClick() {
        mensagemErroNota = null;
        mListener.enviarDesconto(ticket);
    }

    public void onDialogCancelarClick() {
        mensagemErroNota = null;
        // Resets the ticket to no discount and an empty notes list, so a later cancelled scan does
        // not reopen the notes dialog.
        ticket.setValorDesconto(0);
        ticket.setNotas(new ArrayList<NotaDesconto>());
    }

    /**
     * Opens BarcodeActivity restricted to QR codes with autofocus and no flash; the result comes
     * back in onActivityResult under REQUEST_QR_CODE.
     */
    public void escanearCupons() {
        Intent intent = new Intent(getActivity(), BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        intent.putExtra("BarcodeFormat", Barcode.QR_CODE);
        intent.putExtra("BarcodeMessage", getString(R.string.aponte_camera_qr_code_cupom_fiscal));
        startActivityForResult(intent, REQUEST_QR_CODE);
    }

    /**
     * Non-coupon path: submits the ticket as it is, with no scanned notes added.
     */
    public void utilizarDesconto() {
        executarConexaoConsultaTicket();
    }

    /**
     * Reads the rules URL through the ticket's promotion, so the ticket must be set.
     */
    public void verRegulamento() {
        abrirUrl(ticket.getPromocaoEstacionamento().getRegulamento(),
                getString(R.string.actionbar_regulamento));
    }

    /**
     * Fills the layout from the promotion. Optional sections stay in their layout state unless
     * their data is present, and exactly one action button is wired, chosen by isCupom.
     */
    protected View preencherTelaComPromocao(final View view) {
        final ImageView imagem = (ImageView) view.findViewById(R.id.promocao_estacionamento_imagem);

        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.promocao_estacionamento_imagem_progress);
        // An empty image URL hides the whole image block; otherwise Picasso loads it and the
        // progress bar is hidden on both success and error.
        if(TextUtils.isEmpty(promocaoEstacionamento.getImagem())) {
            view.findViewById(R.id.promocao_estacionamento_wrapper_img).setVisibility(View.GONE);
        } else {
            Picasso.get().load(Uri.parse(promocaoEstacionamento.getImagem()))
                    .error(android.R.color.transparent)
                    .into(imagem, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progress.setVisibility(View.GONE);
                        }
                    });

            // Tapping the image opens it in a zoom screen using the same URL.
            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), FotoVitrineZoomActivity.class);
                    intent.putExtra("urlFoto", promocaoEstacionamento.getImagem());
                    startActivity(intent);
                }
            });
        }

        TextView titulo = (TextView) view.findViewById(R.id.promocao_estacionamento_titulo);
        titulo.setText(promocaoEstacionamento.getTitulo());

        // Description and validity blocks are made visible only when their data exists.
        if(! TextUtils.isEmpty(promocaoEstacionamento.getDescricao())) {
            TextView detalhes = (TextView) view.findViewById(R.id.promocao_estacionamento_detalhes);
            detalhes.setText(promocaoEstacionamento.getDescricao());
            detalhes.setVisibility(View.VISIBLE);
        }

        if(promocaoEstacionamento.getDataValidade() != null) {
            View wrapperValidade = view.findViewById(R.id.promocao_estacionamento_wrapper_validade);
            TextView validade = (TextView) view.findViewById(R.id.promocao_estacionamento_validade);
            validade.setText(UtilData.formatarDataParaDDMMYYYY(promocaoEstacionamento.getDataValidade()));
            wrapperValidade.setVisibility(View.VISIBLE);
        }

        // Coupon promotions start with a QR scan, while other promotions submit the ticket
        // directly through utilizarDesconto.
        if(promocaoEstacionamento.isCupom()) {
            Button action = (Button) view.findViewById(R.id.promocao_estacionamento_bt_enviar_cupons);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Log Firebase
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getIdPromocao())));
                    params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitulo())));
                    params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getTipoPromocao()));
                    getmFirebaseAnalytics().logEvent("enviar_item", params);

                    escanearCupons();
                }
            });
            action.setVisibility(View.VISIBLE);
        } else {
            Button action = (Button) view.findViewById(R.id.promocao_estacionamento_bt_utilizar_desconto);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Log Firebase
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getIdPromocao())));
                    params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitulo())));
                    getmFirebaseAnalytics().logEvent("consultar_item_iniciado", params);

                    utilizarDesconto();
                }
            });
            action.setVisibility(View.VISIBLE);
        }

        // The rules button appears only when the promotion has a rules URL.
        if(!TextUtils.isEmpty(promocaoEstacionamento.getRegulamento())) {
            View wrapperRegulamento = view.findViewById(R.id.promocao_estacionamento_wrapper_regulamento);

            Button bt = (Button) view.findViewById(R.id.promocao_estacionamento_bt_regulamento);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Log Firebase
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    getmFirebaseAnalytics().logEvent("exibir_termos", params);

                    verRegulamento();
                }
            });
            wrapperRegulamento.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Rebuilds the notes dialog from the current ticket. Its message is the last note's error, a
     * blank line, and then the balance message, or only the balance message when there is no
     * error.
     */
    private void exibirDialogNotas() {
        if(dialog != null) {
            dialog.dismiss();
        }

        String msg = ticket.getMensagemSaldo();
        if(mensagemErroNota != null && !mensagemErroNota.isEmpty()) {
            msg = mensagemErroNota + "\n\n" + msg;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(tituloDialog);
        builder.setMessage(msg);
        // Not cancellable, so the dialog closes only through one of its buttons and each exit path
        // runs its own handler.
        builder.setCancelable(false);

        builder.setNeutralButton(getString(R.string.adicionar_novo_cupom_fiscal), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Log Firebase
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getIdPromocao())));
                params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitulo())));
                params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getTipoPromocao()));
                getmFirebaseAnalytics().logEvent("enviar_item", params);

                dialog.dismiss();
                onDialogAdicionarNotaClick();
            }
        });

        // The button that applies the discount appears only once the ticket reports the promotion
        // as reached; before that the user can only add a receipt or cancel.
        if(ticket.isPromocaoAtingida()) {
            builder.setPositiveButton(getString(R.string.concluir_ativar_desconto), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Log Firebase
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                    params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getIdPromocao())));
                    params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitulo())));
                    params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getTipoDesconto()));
                    getmFirebaseAnalytics().logEvent("aplicar_desconto", params);

                    dialog.dismiss();
                    onDialogEnviarNotasClick();
                }
            });
        }

        builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                // Log Firebase
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_desconto_estacionamento)));
                params.putString("item_id", truncarFirebase(String.valueOf(promocaoEstacionamento.getIdPromocao())));
                params.putString("item_nome", truncarFirebase(String.valueOf(promocaoEstacionamento.getTitulo())));
                params.putString("item_tipo", truncarFirebase(promocaoEstacionamento.getTipoDesconto()));
                getmFirebaseAnalytics().logEvent("cancelar_desconto", params);

                // Clears the collected notes and discount before dismissing; the promotion screen
                // stays open.
                onDialogCancelarClick();
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a cancellable progress dialog and starts the ticket request. Cancelling it stops the
     * request and, for coupon promotions, returns to the notes dialog; the note just scanned stays
     * in the ticket.
     */
    private void executarConexaoConsultaTicket() {
        carregando = ProgressDialog.show(getActivity(), null, getString(R.string.enviando), true);
        carregando.setMessage(getString(R.string.aguarde_validando_cupom_fiscal));
        carregando.setCancelable(true);
        carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                encerrarConexaoConsultarTicketWPS();
                if(promocaoEstacionamento.isCupom()) {
                    exibirDialogNotas();
                }
            }
        });

        // This fragment is the listener, so the result arrives in conexaoRetornouComSucesso or
        // conexaoRetornouComErro.
        conexaoConsultarTicketWPS = ConexaoConsultarTicketWPS.criar(this, getActivity(), cliente.getUUId(), ticket);
        conexaoConsultarTicketWPS.iniciar();
    }

    /**
     * Stored in the same dialog field as the notes dialog, so opening one replaces the other. OK
     * resets the ticket through onDialogCancelarClick.
     */
    private void exibirAlertaErro(String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                onDialogCancelarClick();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Can be called repeatedly; the reference is cleared after cancelling, so later calls do
     * nothing.
     */
    private void encerrarConexaoConsultarTicketWPS() {
        if(conexaoConsultarTicketWPS != null) {
            conexaoConsultarTicketWPS.cancelar();
            conexaoConsultarTicketWPS = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        foiParaBackground = true;
    }

    @Override
    public void onDestroy() {
        encerrarConexaoConsultarTicketWPS();
        super.onDestroy();
        mListener.limparMarcacaoNaLista();
    }

    /**
     * Contract the hosting activity must implement: mark or clear this promotion's row in its list
     * and apply the discount for a ticket.
     */
    public interface FuncoesPromocaoListener {
        void marcarNaLista(int posicao);
        void limparMarcacaoNaLista();
        void enviarDesconto(Ticket ticket);
    }
}
