/*
 * Looks up a parking ticket by its number and opens the payment screen for it. The number sits in
 * the text field, either typed or copied there from a scan by pagarTicketLeitor. pagar checks that
 * it is not empty and logs an analytics event. iniciarConexaoConsultarTicket then shows a blocking
 * progress dialog and starts a ConexaoConsultarTicketNEPOS query with this fragment as listener.
 * The query reports back through the two callbacks, which dismiss the dialog and log the outcome
 * to Firebase and ConexaoParkMonit, then either open PagarTicketNEPOSActivity with the ticket or
 * show an error toast.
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
import br.com.ralratro.mobitsplaza.conexao.ConexaoConsultarTicketNEPOS;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoParkMonit;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.TicketNEPOS;

public class EstacionamentoNEPOSFragment extends EstacionamentoFragment implements ConexaoListener {

	private EditText codBarra;
	private ConexaoConsultarTicketNEPOS conexaoConsultarTicket;
	private ProgressDialog carregando;
	private Cliente cliente;
	/**
	 * Whether the scanner row is shown; set in onCreateView from the host activity's manifest
	 * meta-data before the layout is built.
	 */
	private boolean escanear;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.estacionamento_nepos_frag, container, false);
		cliente = new Cliente(getActivity());
		
		try {
			// Reads the ESCANEAR_DISPONIVEL flag, defaulting to true; if the activity declares no
			// meta-data, metaData is null and the resulting exception falls into the catch, which
			// also chooses true.
			ActivityInfo ai = getActivity().getPackageManager().getActivityInfo(getActivity().getComponentName(), PackageManager.GET_META_DATA | PackageManager.GET_ACTIVITIES);
			Bundle aBundle = ai.metaData;
			escanear = aBundle.getBoolean("ESCANEAR_DISPONIVEL", true);
		} catch (Exception e) {
			escanear = true;
		}

		// Must come after escanear is set, because criarLayoutParaPagamento reads it to show or
		// hide the scanner row.
		criarLayoutParaPagamento(rootView);
		return rootView;
	}
	

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// No null check: this relies on carregando having been created in
		// iniciarConexaoConsultarTicket before the query started.
		if(carregando.isShowing())
			carregando.dismiss();

		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);
		
	    // The result is stamped with the number still in the field, which is cleared only at the
	    // end of this method.
	    TicketNEPOS ticketNEPOS = (TicketNEPOS) conexao.getResultado();
	    ticketNEPOS.setCodBarras(codBarra.getText().toString());

		ConexaoParkMonit parkMonit = new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), codBarra.getText().toString());
		parkMonit.iniciar();
		
		// The target class is taken from the router's match for PagarTicketNEPOSActivity, and the
		// ticket travels as the "ticketNEPOS" extra.
		Intent intent = new Intent(getActivity().getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(PagarTicketNEPOSActivity.class, true).getClass());
		intent.putExtra("ticketNEPOS", ticketNEPOS);
		startActivity(intent);
		
		 // Cleared after startActivity so the next lookup starts from an empty field.
		 limparCampos();	
		
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if(carregando.isShowing())
			carregando.dismiss();

		// The toast text starts as the generic lookup error. ERRO_VALIDACAO uses the server's
		// message, or erro_conexao_consulta when that message is empty, and NAO_AUTORIZADO,
		// checked last, gives the expired-session text. Example: ERRO_VALIDACAO with message ""
		// ends as erro_conexao_consulta.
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
		
		// The monitor label and the analytics event below both get the raw error message, not the
		// text chosen for the toast.
		ConexaoParkMonit parkMonit = new ConexaoParkMonit(conexao, "consulta_ticket", cliente.getUUId(), codBarra.getText().toString());
		parkMonit.setErro(true);
		parkMonit.setLabelErro(conexao.getErro().getMensagem());
		parkMonit.iniciar();
		
		Toast toast = Toast.makeText(getActivity(), mensagem, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		
		Bundle bundle = new Bundle();
		bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
		bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_nao)));
		bundle.putString("mensagem", truncarFirebase(conexao.getErro().getMensagem()));
		bundle.putString("ticket", truncarFirebase(codBarra.getText().toString()));
		getmFirebaseAnalytics().logEvent("consultar_item_concluido", bundle);
	}

	@Override
	protected void pagarTicketLeitor() {
		// A scanned value replaces the field only when non-empty; otherwise whatever the field
		// already holds is submitted.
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
		
		// Any non-empty number passes; an empty one shows numero_ticket_vazio and stops pagar
		// before any analytics or network call.
		if(ticket.length() == 0){
			Toast toast = Toast.makeText(getActivity(), R.string.numero_ticket_vazio, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Shared entry point for the consult button and pagarTicketLeitor: validate, log
	 * "consultar_item", then start the query.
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
		
		codBarra = (EditText) view.findViewById(R.id.estacionamento_nepos_numero_ticket);
		codBarra.setText(codBarraString);
		
		Button consultarTicket = (Button) view.findViewById(R.id.estacionamento_nepos_consultar_ticket);
		consultarTicket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pagar();
			}
		});
		
		// With scanning disabled the scanner row is hidden and its button gets no listener;
		// otherwise the row is shown and the button calls escanearCodigoBarras with 2031, the same
		// value the NTK fragment passes.
		if(escanear == false){
			// Ocultar Botão Scanner
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.estacionamento_nepos_layout_escanear);
			layout.setVisibility(LinearLayout.GONE);
		} else {
			// Scanner do código de barras
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.estacionamento_nepos_layout_escanear);
			layout.setVisibility(LinearLayout.VISIBLE);
	
			Button escanearTicket = (Button) view.findViewById(R.id.estacionamento_nepos_scanner_ticket);
			escanearTicket.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					escanearCodigoBarras(2031);
				}
			});
		}

	}
	
	private void iniciarConexaoConsultarTicket() {
		// The indeterminate dialog cannot be cancelled by the user; only a callback or onDestroy
		// closes it.
		carregando = ProgressDialog.show(getActivity(), null, getString(R.string.consultando), true);
		carregando.setCancelable(false);

		conexaoConsultarTicket = new ConexaoConsultarTicketNEPOS(this);
		// Credentials come from the NEPOS code and token held by Cliente.
		conexaoConsultarTicket.setIdUsuario(cliente.getCodigoNEPOS());
		conexaoConsultarTicket.setToken(cliente.getTokenNEPOS());
		conexaoConsultarTicket.setNumeroTicket(codBarra.getText().toString());
		// 1 quando o número foi digitado, 0 quando veio do leitor
		int tipoCaptura = 0;
		// The field is compared to codBarraString ignoring case: a scanned "AB12" left untouched
		// gives 0, an edit to "AB13" gives 1, and a null codBarraString always gives 1 because
		// equalsIgnoreCase(null) is false.
		if(!codBarra.getText().toString().equalsIgnoreCase(codBarraString))
		     tipoCaptura = 1;
		conexaoConsultarTicket.setTipoCaptura(tipoCaptura);
		conexaoConsultarTicket.iniciar();
	}

	@Override
	public void onDestroy() {
		// Cancels a query still in flight and drops the reference, then closes the dialog if
		// showing; both checks cover the case where pagar never ran.
		if(conexaoConsultarTicket != null) {
			conexaoConsultarTicket.cancelar();
			conexaoConsultarTicket = null;
		}
		if(carregando != null && carregando.isShowing())
			carregando.dismiss();
		 
		super.onDestroy();

	}

}
