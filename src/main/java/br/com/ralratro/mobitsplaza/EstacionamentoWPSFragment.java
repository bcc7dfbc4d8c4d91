/*
 * Looks up a parking ticket from a 12-character number and opens its payment screen. The field is
 * capped at 12 characters and the scanner button is always wired. pagar requires exactly 12
 * characters, logs an analytics event, shows a blocking progress dialog and starts a query built
 * by ConexaoConsultarTicketWPS.criar with this fragment as listener. On success the returned
 * Ticket gets the number and a discount-availability flag is logged before PagarTicketWPSActivity
 * opens. On error one chosen message feeds the toast, the analytics event and the monitor alike.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketWPS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketWPSComDesconto;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.Ticket;

public class EstacionamentoWPSFragment extends EstacionamentoFragment implements ConexaoListener {

	private EditText codBarra;
	/**
	 * The query in flight, kept so onDestroy can cancel it; the callbacks' parameter of the same
	 * name shadows it.
	 */
	private ConexaoConsultarTicketWPS conexao;
	private ProgressDialog carregando;
	private Cliente cliente;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.estacionamento_wps_frag, container, false);
		cliente = new Cliente(getActivity());

		criarLayoutParaPagamento(rootView);
		return rootView;
	}
	

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// Relies on carregando having been created in pagar before conexao.iniciar was called.
		if(carregando.isShowing()){
			carregando.dismiss();
		}

	    Ticket ticket = (Ticket) conexao.getResultado();
	    // Stamps the field's number on the result while the field still holds it; limparCampos
	    // clears it at the end.
	    ticket.setNumeroTicket(codBarra.getText().toString());

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));

		// Logs "desconto_est_disponivel" as the yes or no label according to
		// isPromocoesDisponiveis.
		if(ticket.isPromocoesDisponiveis()){
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		 } else {
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
			bundle.putString("desconto_est_disponivel", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		}

		getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);

		// The monitor reads the number back from the ticket, which at this point equals the field
		// text.
		new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), ticket.getNumeroTicket()).iniciar();

		// The router supplies the activity matched for PagarTicketWPSActivity; the ticket is
		// passed as the "ticket" extra.
		Intent intent = new Intent(getActivity().getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PagarTicketWPSActivity.class, true).getClass());
		intent.putExtra("ticket", ticket);
		startActivity(intent);
		
		 limparCampos();	
		
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if(carregando.isShowing())
			carregando.dismiss();

		// Starts from the generic error. A ConexaoConsultarTicketWPSComDesconto reporting
		// NAO_ENCONTRADO shows the server message, and ERRO_VALIDACAO or ERRO_JSON does so for any
		// query, with no fallback for an empty message. Example: a plain WPS query with
		// NAO_ENCONTRADO keeps the generic text.
		String mensagem = getString(R.string.erro_conexao_consultar_ticket);
		if(conexao instanceof ConexaoConsultarTicketWPSComDesconto) {
			if(conexao.getErro().getStatus() == ErroConexaoException.NAO_ENCONTRADO) {
				mensagem = conexao.getErro().getMensagem();
			}
		}
		if(conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO){ 
	    	mensagem = conexao.getErro().getMensagem();
		} else if(conexao.getErro().getStatus() == ErroConexaoException.ERRO_JSON){
			mensagem = conexao.getErro().getMensagem();
		}

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		bundle.putString("mensagem", truncarFirebase(mensagem));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);

		// Unlike the other providers, the label here is the chosen toast text, not the raw server
		// message.
		ConexaoParkMonit parkMonit = new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), codBarra.getText().toString());
		parkMonit.setErro(true);
		parkMonit.setLabelErro(mensagem);
		parkMonit.iniciar();
		
		Toast toast = Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void pagarTicketLeitor() {
		// Overwrites the field only with a non-empty scanned value, then runs the same validation
		// as a manual lookup.
		if(codBarraString != null && codBarraString.length() > 0){
			codBarra.setText(codBarraString);
		}
		pagar();
	}

	@Override
	protected void limparCampos() {
		super.limparCampos();
		
		codBarra.setText("");
	}

	@Override
	public boolean verificarTicketValido(String ticket) {
		
	    // Exactly 12 characters are required, so an 11-character number shows
	    // numero_ticket_incorreto_wps and stops the lookup; typed input, capped at 12 by the
	    // field's filter, can fail only by being shorter.
	    if (ticket.length() != 12) {
	    	Toast toast = Toast.makeText(getActivity(), R.string.numero_ticket_incorreto_wps, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}

	private void pagar() {
		if(!verificarTicketValido(codBarra.getText().toString()))
			return;

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item", bundle);


		// Shown after validation and logging and before the query starts, so either callback finds
		// it set; it cannot be cancelled by the user.
		carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
		carregando.setCancelable(false);

		// The query receives a fresh Ticket holding only the number, plus the client UUID.
		Ticket ticket = new Ticket();
		ticket.setNumeroTicket(codBarra.getText().toString());

		conexao = ConexaoConsultarTicketWPS.criar(this, getActivity(), cliente.getUUId(), ticket);
		conexao.iniciar();
	}

	private void criarLayoutParaPagamento(View view) {
		
		codBarra = (EditText) view.findViewById(R.id.estacionamento_numero_ticket);
		codBarra.setText(codBarraString);
		// Caps the field at the same 12 characters verificarTicketValido demands.
		codBarra.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		
		Button escanearTicket = (Button) view.findViewById(R.id.estacionamento_scanner_ticket);
		escanearTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scans pass 1679 here, where the NEPOS and NTK fragments pass 2031.
				escanearCodigoBarras(1679);
			}
		});

		Button consultarTicket = (Button) view.findViewById(R.id.estacionamento_consultar_ticket);
		consultarTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pagar();
			}
		});

	}

	@Override
	public void onDestroy() {
		// Cancels any query still running and closes a showing dialog; both may be unset if pagar
		// never got past validation.
		if (conexao != null) {
			conexao.cancelar();
			conexao = null;
		}
		if(carregando != null && carregando.isShowing())
			carregando.dismiss();
		super.onDestroy();
	}

}
