/*
 * Finds a parking ticket by number for a second provider and hands it to its payment screen, with
 * the same flow as the NEPOS lookup but NTK credentials and types. pagar validates the field and
 * logs an analytics event. iniciarConexaoConsultarTicket opens a non-cancelable progress dialog
 * and starts a ConexaoConsultarTicketNTK query reporting to this fragment. The success callback
 * opens PagarTicketNTKActivity with the TicketNTK, and the error callback shows a toast. Both
 * callbacks dismiss the dialog created before the query and log to Firebase and ConexaoParkMonit.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketNTK;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.TicketNTK;

public class EstacionamentoNTKFragment extends EstacionamentoFragment implements ConexaoListener {

	private EditText codBarra;
	private ConexaoConsultarTicketNTK conexaoConsultarTicket;
	private ProgressDialog carregando;
	private Cliente cliente;
	/**
	 * Scanner availability, taken from the activity's manifest meta-data; criarLayoutParaPagamento
	 * depends on it being set first.
	 */
	private boolean escanear;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.estacionamento_ntk_frag, container, false);
		cliente = new Cliente(getActivity());
		
		try {
			// Missing meta-data leaves metaData null, so getBoolean throws and the catch falls
			// back to showing the scanner, as the true default does.
			ActivityInfo ai = getActivity().getPackageManager().getActivityInfo(getActivity().getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle aBundle = ai.metaData;
			escanear = aBundle.getBoolean("ESCANEAR_DISPONIVEL", true);
		} catch (Exception e) {
			escanear = true;
		}
		
		criarLayoutParaPagamento(rootView);
		return rootView;
	}
	

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// carregando is assumed non-null here because iniciarConexaoConsultarTicket creates it
		// before calling iniciar.
		if(carregando.isShowing())
			carregando.dismiss();
	
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);
		
	    // The returned TicketNTK gets the field's number before limparCampos empties the field
	    // below.
	    TicketNTK ticketNTK = (TicketNTK) conexao.getResultado();
	    ticketNTK.setCodBarras(codBarra.getText().toString());

		// Logs the successful lookup under "consulta_ticket" with the client UUID and the typed or
		// scanned number.
		new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), codBarra.getText().toString()).iniciar();
		
		// The router resolves the activity to open for PagarTicketNTKActivity; the ticket goes in
		// the "ticketNTK" extra.
		Intent intent = new Intent(getActivity().getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PagarTicketNTKActivity.class, true).getClass());
		intent.putExtra("ticketNTK", ticketNTK);
		startActivity(intent);
		
		 limparCampos();	
		
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if(carregando.isShowing())
			carregando.dismiss();

		// Default is the generic lookup error. ERRO_VALIDACAO shows the server message, falling
		// back to erro_conexao_consulta if it is "", and NAO_AUTORIZADO overrides everything with
		// the expired-session text.
		String mensagem = getString(R.string.erro_conexao_consultar_ticket);
		if(conexao.getErro().getStatus() == ErroConexaoException.ERRO_VALIDACAO){
			mensagem = conexao.getErro().getMensagem();
			if(conexao.getErro().getMensagem().equalsIgnoreCase("")){
				mensagem = getString(R.string.erro_conexao_consulta);
			}
		}
		if(conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO){
			mensagem = getString(R.string.erro_sessao_expirada);
		}
		
		{
			// The block scopes parkMonit; it is flagged as an error and labelled with the raw
			// server message rather than the toast text.
			ConexaoParkMonit parkMonit = new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), codBarra.getText().toString());
			parkMonit.setErro(true);
			parkMonit.setLabelErro(conexao.getErro().getMensagem());
			parkMonit.iniciar();
		}

		Toast toast = Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		bundle.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));
		getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);
	}

	@Override
	protected void pagarTicketLeitor() {
		// Only a non-empty codBarraString overwrites the field before pagar runs.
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
	protected boolean verificarTicketValido(String ticket) {
		
		// Rejects only the empty string, showing numero_ticket_vazio; any other length is sent to
		// the server.
		if(ticket.length() == 0){
			Toast toast = Toast.makeText(getActivity(), R.string.numero_ticket_vazio, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Called by the consult button and pagarTicketLeitor; it returns early on an invalid number,
	 * so no dialog or query is created.
	 */
	public void pagar() {
		if(!verificarTicketValido(codBarra.getText().toString()))
			return;

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item", bundle);

		iniciarConexaoConsultarTicket();
	}

	private void criarLayoutParaPagamento(View view) {
		
		codBarra = (EditText) view.findViewById(R.id.estacionamento_ntk_numero_ticket);
		codBarra.setText(codBarraString);
		
		Button consultarTicket = (Button) view.findViewById(R.id.estacionamento_ntk_consultar_ticket);
		consultarTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pagar();
			}
		});
		
		// Hidden when scanning is off, leaving the scan button without a listener; when on, the
		// scan button calls escanearCodigoBarras(2031).
		if(escanear == false){
			// Ocultar Botão Scanner
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.estacionamento_ntk_layout_escanear);
			layout.setVisibility(LinearLayout.GONE);
		} else {
			// Scanner do código de barras
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.estacionamento_ntk_layout_escanear);
			layout.setVisibility(LinearLayout.VISIBLE);
	
			Button escanearTicket = (Button) view.findViewById(R.id.estacionamento_ntk_scanner_ticket);
			escanearTicket.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					escanearCodigoBarras(2031);
				}
			});
		}
	}
	
	private void iniciarConexaoConsultarTicket() {
		// Created before the query so either callback can dismiss it; setCancelable(false) keeps
		// back presses from closing it.
		carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
		carregando.setCancelable(false);

		conexaoConsultarTicket = new ConexaoConsultarTicketNTK(this);
		// Uses the NTK user code and token from Cliente.
		conexaoConsultarTicket.setIdUsuario(cliente.getCodigoNTK());
		conexaoConsultarTicket.setToken(cliente.getTokenNTK());
		conexaoConsultarTicket.setNumeroTicket(codBarra.getText().toString());
		// 1 quando o número foi digitado, 0 quando veio do leitor
		int tipoCaptura = 0;
		// tipoCaptura stays 0 only when the field still matches codBarraString ignoring case; any
		// edit, or a null codBarraString, yields 1.
		if(!codBarra.getText().toString().equalsIgnoreCase(codBarraString))
		     tipoCaptura = 1;
		conexaoConsultarTicket.setTipoCaptura(tipoCaptura);
		conexaoConsultarTicket.iniciar();
	}

	@Override
	public void onDestroy() {
		// Cancels a pending query so it is no longer held after destruction, and closes a dialog
		// still on screen; null checks cover a fragment that never queried.
		if(conexaoConsultarTicket != null) {
			conexaoConsultarTicket.cancelar();
			conexaoConsultarTicket = null;
		}
		if(carregando != null && carregando.isShowing())
			carregando.dismiss();
		
		super.onDestroy();
	}

}
