/*
 * Looks up a parking ticket with the Mobilicidade service in two chained requests. consultarTicket
 * sends the RSA-encrypted user token, ticket code and app key. When it succeeds, baixarBandeiras
 * fetches the accepted card brands, and the ticket and brands together open the routed payment
 * activity. The fragment is the ConexaoListener for the query, the brand download and the access
 * renewal, and tells them apart by class in both callbacks. Token errors go to
 * GerenciadorErrosMobilicidade, and reiniciarConexao rebuilds the query or brand request for a
 * given connection. ticketMobilicidade and dadosParametros carry state from the query to the later
 * steps, and activity metadata decides whether scanning is offered.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListarBandeirasMobilicidade;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRenovarAcessoUsuarioMobilicidade;
import br.com.ralratro.mobitsplaza.crypt.CipherRSA;
import br.com.ralratro.mobitsplaza.model.BandeiraCartao;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.TicketMobilicidade;

import java.util.ArrayList;

public class EstacionamentoMobilicidadeFragment extends EstacionamentoFragment implements ConexaoListener, GerenciadorErrosMobilicidade.GerenciadorMobilicidadeListener {

    public static String TAG = "EstacionamentoMobilicidadeFragment";

    private EditText codBarraEditText;
    private ProgressDialog carregando;

    /**
     * Plain-text parameters of the latest ticket query, reused in both callbacks for the ParkMonit
     * report.
     */
    private String dadosParametros;

    private ConexaoConsultarTicketMobilicidade conexaoConsultarTicket;
    private ConexaoListarBandeirasMobilicidade conexaoListarBandeirasMobilicidade;
    private ConexaoParkMonit conexaoParkMonit;

    /**
     * Set when the query succeeds and read when the brand list or the cached brands arrive, so it
     * must outlive the first callback.
     */
    private TicketMobilicidade ticketMobilicidade;

    private GerenciadorErrosMobilicidade gerenciadorErrosMobilicidade;

    /**
     * Whether the scan layout and button are offered; it defaults to true.
     */
    private boolean escanear;

    public EstacionamentoMobilicidadeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.estacionamento_mobilicidade_frag, container, false);

        codBarraEditText = (EditText) view.findViewById(R.id.estacionamento_mobilicidade_numero_ticket);
        // The manager receives this fragment as its listener, so renewals and retries come back
        // through this class.
        gerenciadorErrosMobilicidade = new GerenciadorErrosMobilicidade(getActivity(), this);

        try {
            Activity activityAtual = getActivity();
            ActivityInfo activityInfo = activityAtual.getPackageManager()
                    .getActivityInfo(getActivity().getComponentName(),
                            PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            // getBoolean returns true when the key is absent; a missing metadata bundle throws
            // instead and reaches the catch, which also gives true.
            escanear = activityInfo.metaData.getBoolean("ESCANEAR_DISPONIVEL", true);
        } catch (Exception e) {
            escanear = true;
        }

        criarLayoutParaPagamento(view);

        return view;
    }

    /**
     * Events the error manager passes back are ignored by this fragment.
     */
    @Override
    public void sendEventDimension(String dimensao, String servico, String id) {

    }

    @Override
    public void sendEventLabel(String tipoTela, String tipoServico, String status, String msg) {

    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {
        esconderCarregando();
        // The field is cleared before branching. That is why the ticket branch takes the code from
        // ticketMobilicidade instead of the field. A token renewal keeps it: the query it repeats
        // reads the code from the field.
        if (!(conexao instanceof ConexaoRenovarAcessoUsuarioMobilicidade)) {
            limparCampos();
        }
        // The manager's limpar runs after every success, renewal included, before the result is
        // handled.
        gerenciadorErrosMobilicidade.limpar();

        // The dialog was already hidden above, so the brand download that follows runs with no
        // progress dialog.
        if (conexao instanceof ConexaoConsultarTicketMobilicidade) {
            ticketMobilicidade = (TicketMobilicidade) conexao.getResultado();

            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
            params.putString("ticket", truncarFirebase(ticketMobilicidade.getCodigoTicket()));
            getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

            Cliente cliente = new Cliente(getContext());
            // The report carries the plain parameters, the HTTP status and the raw response of the
            // query, not of the brand download.
            conexaoParkMonit = new ConexaoParkMonit("consulta_ticket", cliente.getUUId(), ticketMobilicidade.getCodigoTicket());
            conexaoParkMonit.setParametrosConexao(dadosParametros);
            conexaoParkMonit.setStatusCode(String.valueOf(conexao.getStatusCode()));
            conexaoParkMonit.setRespostaConexao(conexao.getResponse());
            conexaoParkMonit.iniciar();

            baixarBandeiras();
        } else if (conexao instanceof ConexaoListarBandeirasMobilicidade) {
            // The unchecked cast relies on the brand connection producing an ArrayList of
            // BandeiraCartao.
            ArrayList<BandeiraCartao> listaBandeiras = (ArrayList<BandeiraCartao>) conexao.getResultado();
            abrirFormularioPagamentoMobilicidade(ticketMobilicidade, listaBandeiras);
        } else if (conexao instanceof ConexaoRenovarAcessoUsuarioMobilicidade) {
            // A renewal result goes back to the manager instead of being handled here.
            gerenciadorErrosMobilicidade.conexaoRetornouComSucesso(conexao);
        }
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {
        // Both handlers run for every error. A 3 from the user-token handler starts a renewal with
        // this fragment as listener and takes priority. A 4 from the access-token handler ends the
        // method with nothing more done here. Any other result hides the dialog.
        int erroAccessToken = gerenciadorErrosMobilicidade.tratarErroAccessToken(conexao, getString(R.string.ga_erro_ao_consultar_ticket));
        int erroUserToken = gerenciadorErrosMobilicidade.tratarErroUserToken(conexao, getString(R.string.ga_erro_ao_consultar_ticket));

        if (erroUserToken == 3) {
            gerenciadorErrosMobilicidade.renovarAcessoUsuarioMobilicidade(this);
        } else if (erroAccessToken == 4) {
            return;
        } else {
            esconderCarregando();

            // -1: nenhum tratamento especifico definido pelo gerenciador
            if ((erroAccessToken == -1) && (erroUserToken == -1)) {

                // If the brand download fails, the cached brands are used. With an empty cache,
                // the error message is shown.
                if (conexao instanceof ConexaoListarBandeirasMobilicidade) {
                    ArrayList<BandeiraCartao> listaBandeiras = ((ConexaoListarBandeirasMobilicidade) conexao).getBandeirasCache();
                    if (!listaBandeiras.isEmpty()) {
                        abrirFormularioPagamentoMobilicidade(ticketMobilicidade, listaBandeiras);
                    } else {
                        exibirErro(conexao.getErro().getMensagem());
                    }
                } else {
                    // On error the field was not cleared, so the code typed by the user is what
                    // gets logged and reported.
                    Bundle params = new Bundle();
                    params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                    params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
                    params.putString("ticket", truncarFirebase(codBarraEditText.getText().toString()));
                    params.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));
                    getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

                    Cliente cliente = new Cliente(getContext());
                    conexaoParkMonit = new ConexaoParkMonit("consulta_ticket", cliente.getUUId(), codBarraEditText.getText().toString());
                    conexaoParkMonit.setParametrosConexao(dadosParametros);
                    conexaoParkMonit.setStatusCode(String.valueOf(conexao.getStatusCode()));
                    conexaoParkMonit.setRespostaConexao(conexao.getResponse());
                    conexaoParkMonit.setErro(true);
                    conexaoParkMonit.setLabelErro(conexao.getErro().getMensagem());
                    conexaoParkMonit.iniciar();

                    exibirErro(conexao.getErro().getMensagem());
                }
            }
        }
    }

    @Override
    public void reiniciarConexao(Conexao conexaoAtual) {
        // A retried query is rebuilt from the field and a fresh Cliente, so the token read at that
        // moment is sent; other connection types are ignored.
        if (conexaoAtual instanceof ConexaoConsultarTicketMobilicidade)
            consultarTicket();
        else if (conexaoAtual instanceof ConexaoListarBandeirasMobilicidade)
            baixarBandeiras();
    }

    @Override
    public void exibirErro(String mensagem) {
        Toast msg = Toast.makeText(getActivity(), mensagem, Toast.LENGTH_LONG);
        msg.setGravity(Gravity.CENTER, 0, 0);
        msg.show();
    }

    @Override
    protected void pagarTicketLeitor() {
        // Scanned codes are copied unpadded; consultarTicket only trims them.
        if ((codBarraString != null) && (codBarraString.length() > 0)) {
            codBarraEditText.setText(codBarraString);
        }
        consultarTicket();
    }

    @Override
    protected void limparCampos() {
        super.limparCampos();
        codBarraEditText.setText("");
    }

    private void criarLayoutParaPagamento(View view) {
        final Button consultarTicket = (Button) view.findViewById(R.id.estacionamento_mobilicidade_consultar_ticket);
        consultarTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the query starts; each early exit of consultarTicket
                // hides it again.
                carregando = ProgressDialog.show(getActivity(), null,
                        getString(R.string.consultando), true);
                carregando.setCancelable(false);

                consultarTicket();
            }
        });

        // With scanning disabled the method returns here, so the scan button never gets a
        // listener.
        if (!escanear) {
            view.findViewById(R.id.estacionamento_mobilicidade_layout_escanear).setVisibility(View.GONE);
            return;
        } else {
            view.findViewById(R.id.estacionamento_mobilicidade_layout_escanear).setVisibility(View.VISIBLE);
        }

        final Button escannerButton = (Button) view.findViewById(R.id.estacionamento_mobilicidade_scanner_ticket);
        escannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                escanearCodigoBarras(2031);
            }
        });

    }

    public void consultarTicket() {
        try {
            // Only an empty field is caught here; the code is trimmed after this check.
            if (codBarraEditText.length() == 0) {
                esconderCarregando();
                Toast msg = Toast.makeText(getActivity(), R.string.numero_ticket_vazio, Toast.LENGTH_SHORT);
                msg.setGravity(Gravity.CENTER, 0, 0);
                msg.show();
                return;
            }

            final String idTicket = codBarraEditText.getText().toString().trim();
            Bundle params = new Bundle();
            params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
            params.putString("ticket", truncarFirebase(idTicket));
            getmFirebaseAnalytics().logEvent("consultar_item", params);
            Cliente cliente = new Cliente(getContext());
            // Form: "userToken=…&idTicket=…&appKey=…"; the whole string is encrypted with the
            // public key from CipherRSA and kept in the field in plain form.
            dadosParametros = "userToken=" + (cliente.getTokenMobilicidade())
                    + "&idTicket=" + idTicket
                    + "&appKey=" + getString(R.string.mobilicidade_api_key);

            String dados = CipherRSA.encryptData(dadosParametros, CipherRSA.getPublicKey(getContext()));

            conexaoConsultarTicket = new ConexaoConsultarTicketMobilicidade(this, getActivity(), dados);
            conexaoConsultarTicket.setIdTicket(idTicket);
            conexaoConsultarTicket.iniciar();
        } catch (Exception e) {
            esconderCarregando();
            Toast msg = Toast.makeText(getContext(), R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();
            e.printStackTrace();
        }
    }

    private void abrirFormularioPagamentoMobilicidade(TicketMobilicidade ticketMobilicidade, ArrayList<BandeiraCartao> listaBandeiras) {

        Activity pagarActivity = RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(PagarTicketMobilicidadeActivity.class, true);

        Intent i = new Intent(getActivity().getApplicationContext(),
                pagarActivity.getClass());
        i.putExtra("ticket_mobilicidade", ticketMobilicidade);
        // The brands travel as a parcelable list extra next to the ticket extra.
        i.putParcelableArrayListExtra("bandeiras_mobilicidade", listaBandeiras);
        startActivity(i);
    }

    private void baixarBandeiras() {
        try {
            // The local variable shadows the field, so dadosParametros still holds the ticket
            // query's parameters for later reports.
            final String dadosParametros = "appKey=" + getString(R.string.mobilicidade_api_key);

            String dados = CipherRSA.encryptData(dadosParametros, CipherRSA.getPublicKey(getContext()));
            conexaoListarBandeirasMobilicidade = new ConexaoListarBandeirasMobilicidade(this, getActivity(), dados);
            conexaoListarBandeirasMobilicidade.iniciar();
        } catch (Exception e) {
            esconderCarregando();
            Toast msg = Toast.makeText(getContext(), R.string.erro_criptografar_dados, Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();
            e.printStackTrace();
        }
    }

    private void esconderCarregando() {
        // The null check is needed because only the button click creates the dialog; the scanner
        // path and onDestroy can reach this first.
        if ((carregando != null) && (carregando.isShowing())) {
            carregando.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (conexaoConsultarTicket != null) {
            conexaoConsultarTicket.cancelar();
            conexaoConsultarTicket = null;
        }
        if (conexaoListarBandeirasMobilicidade != null) {
            conexaoListarBandeirasMobilicidade.cancelar();
            conexaoListarBandeirasMobilicidade = null;
        }
        // The manager may own a running renewal connection, so it is cancelled along with this
        // fragment's two requests.
        if (gerenciadorErrosMobilicidade != null) {
            gerenciadorErrosMobilicidade.cancelarConexaoRenovarUsuario();
        }
        esconderCarregando();
        super.onDestroy();
    }
}
