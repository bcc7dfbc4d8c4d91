/*
 * Looks up a parking ticket typed into or scanned into the field, then opens the payment screen
 * for it. pagar checks that the code has at least 10 characters, shows a progress dialog that
 * cannot be cancelled, and starts ConexaoConsultarTicketLinkc with this fragment as its listener.
 * On success the fragment logs analytics, reports to ConexaoParkMonit, opens the routed payment
 * activity with the TicketLinkc and clears the field. On error it reports the failure and shows a
 * toast. Scanned codes arrive through the inherited codBarraString and pagarTicketLeitor, which
 * left-pads short codes with zeros before querying.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketLinkc;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.TicketLinkc;

public class EstacionamentoLinkcFragment extends EstacionamentoFragment implements ConexaoListener {

    /**
     * Minimum accepted code length, also the length that verificarECorrigirTicketIncompleto pads
     * to; with the 13-character filter, a typed code must have 10 to 13 characters.
     */
    private static final int TAMANHO_MIN_TICKET = 10;

    private EditText codBarra;
    private Cliente cliente;
    private ProgressDialog carregando;
    /**
     * Kept so onDestroy can cancel a query still running; each pagar call replaces it.
     */
    private ConexaoConsultarTicketLinkc conexao;

    public EstacionamentoLinkcFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.estacionamento_linkc_frag, container, false);
        // Supplies the UUID sent with every query and every monitor report.
        cliente = new Cliente(getActivity());
        criarLayoutParaPagamento(view);
        return view;
    }

    private void criarLayoutParaPagamento(View view) {

        codBarra = (EditText) view.findViewById(R.id.estacionamento_numero_ticket);
        codBarra.setText(codBarraString);
        // LengthFilter also applies to setText, so a longer scanned code keeps only its first 13
        // characters.
        codBarra.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});

        final Button escannerButton = (Button) view.findViewById(R.id.estacionamento_scanner_ticket);
        escannerButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                escanearCodigoBarras(1711);
            }
        });

        Button consultarTicket = (Button) view.findViewById(R.id.estacionamento_consultar_ticket);
        consultarTicket.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The event is logged before validation, so codes that verificarTicketValido
                // rejects are still recorded.
                Bundle params = new Bundle();
                params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
                params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
                getmFirebaseAnalytics().logEvent("consultar_item", params);
                pagar();
            }
        });
    }

    @Override
    protected void pagarTicketLeitor() {
        // Padding happens only on the scanner path; pagar then reads the padded code back from the
        // field, e.g. "12345" becomes "0000012345".
        if ((codBarraString != null) && (codBarraString.length() > 0)) {
            verificarECorrigirTicketIncompleto();
            codBarra.setText(codBarraString);
        }
        pagar();
    }

    private void pagar() {

        // A rejected code has already shown its toast, so no dialog or connection is created.
        if (!verificarTicketValido(codBarra.getText().toString()))
            return;

        // The dialog stays up until one of the two callbacks or onDestroy dismisses it, which
        // blocks a second tap during the query.
        carregando = ProgressDialog.show(getActivity(), null,
                getString(R.string.consultando), true);
        carregando.setCancelable(false);

        conexao = new ConexaoConsultarTicketLinkc(this, codBarra.getText()
                .toString(), cliente.getUUId());
        conexao.iniciar();
    }

    @Override
    public void conexaoRetornouComSucesso(Conexao conexao) {

        if (carregando.isShowing())
            carregando.dismiss();

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

        // The cast relies on the ticket query producing a TicketLinkc.
        TicketLinkc ticket = (TicketLinkc) conexao.getResultado();

        // The monitor report gets the finished connection plus the label, UUID and code still in
        // the field, so it must run before limparCampos empties it.
        ConexaoParkMonit conexaoPark = new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), codBarra.getText().toString());
        conexaoPark.iniciar();

        // Only the class of the activity the router matches is used, to build the Intent.
        Activity pagarActivity = RalratroPlazaApplication.getRoteador()
                .encontrarActivityQueCorrespondeA(PagarTicketLinkcActivity.class, true);

        Intent i = new Intent(getActivity().getApplicationContext(),
                pagarActivity.getClass());
        i.putExtra("ticketLinkc", ticket);
        startActivity(i);
        limparCampos();
    }

    @Override
    public void conexaoRetornouComErro(Conexao conexao) {

        if (carregando.isShowing())
            carregando.dismiss();

        String mensagem = getString(R.string.erro_conexao_consultar_ticket);
        // Only a validation error shows the server's own message; any other status keeps the
        // generic text, while the monitor always gets the server message.
        if (conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO)
            mensagem = conexao.getErro().getMensagem();

        Bundle params = new Bundle();
        params.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        params.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
        params.putString("mensagem", truncarFirebase(mensagem));
        params.putString("ticket", truncarFirebase(codBarra.getText().toString()));
        getmFirebaseAnalytics().logEvent("consultar_item_concluido", params);

        ConexaoParkMonit conexaoPark = new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), codBarra.getText().toString());
        conexaoPark.setErro(true);
        conexaoPark.setLabelErro(conexao.getErro().getMensagem());
        conexaoPark.iniciar();

        Toast msg = Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT);
        msg.setGravity(Gravity.CENTER, 0, 0);
        msg.show();
    }

    @Override
    protected void limparCampos() {
        super.limparCampos();
        codBarra.setText("");
    }

    @Override
    public boolean verificarTicketValido(String ticketString) {
        // Example: "123456789" (9 characters) shows the toast and returns false, "1234567890"
        // passes; an empty field is rejected the same way.
        if (ticketString.length() < TAMANHO_MIN_TICKET) {
            Toast msg = Toast.makeText(getActivity(), R.string.numero_ticket_incorreto_linkc, Toast.LENGTH_SHORT);
            msg.setGravity(Gravity.CENTER, 0, 0);
            msg.show();
            return false;
        }
        return true;
    }

    private void verificarECorrigirTicketIncompleto() {
        // Example: "4821" gives a 6-slot array of '0' and becomes "0000004821"; codes already 10
        // or longer are left as they are.
        if (codBarraString.length() < TAMANHO_MIN_TICKET) {
            String ticket = codBarraString;
            char[] cArray = new char[TAMANHO_MIN_TICKET - codBarraString.length()];
            for (int i = 0; i < cArray.length; i++) {
                cArray[i] = '0';
            }
            codBarraString = new String(cArray).concat(ticket);
        }
    }

    @Override
    public void onDestroy() {
        if (conexao != null) {
            conexao.cancelar();
            conexao = null;
        }
        // The null check covers a fragment destroyed before any query started.
        if (carregando != null && carregando.isShowing())
            carregando.dismiss();
        super.onDestroy();
    }
}
