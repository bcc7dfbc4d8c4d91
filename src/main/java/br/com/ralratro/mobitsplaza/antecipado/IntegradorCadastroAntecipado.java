/*
 * Links the logged-in customer's account to the Antecipado service. iniciar fetches the customer
 * over ConexaoRecuperarCliente and saves it, then abrirAntecipado picks one of three paths: use
 * the customer's own token, reuse a token stored on the device (and send it to the server), or
 * open the intervention screen supplied by the subclass. Results of the three connection types
 * come back to conexaoRetornouComSucesso and conexaoRetornouComErro, which tell them apart with
 * instanceof. Results from Antecipado itself come back to antecipadoSucesso and antecipadoErro.
 * The host activity must forward onActivityResult and onDestroy to this object.
 */
package br.com.ralratro.mobitsplaza.antecipado;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.ralratro.mobitsplaza.RalratroPlazaFragmentActivity;
import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRecuperarCliente;
import br.com.ralratro.mobitsplaza.conexao.ConexaoRecuperarTokenAntecipado;
import br.com.ralratro.mobitsplaza.conexao.ConexaoSalvarTokenAntecipado;
import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

/**
 * Classe responsável por integrar o cadastro do Ralratro Plaza ao Antecipado.
 */
public abstract class IntegradorCadastroAntecipado implements IntegradorAntecipado.IntegradorAntecipadoListener, ConexaoListener {

	/**
	 * Type codes for the factory below; only ANTECIPADO_FIDELIDADE changes the result.
	 */
	public static int ANTECIPADO_PROMOCAO = 1;
	public static int ANTECIPADO_FIDELIDADE = 2;
	/**
	 * Subclasses start the intervention screen with this code, and onActivityResult matches it to
	 * go on to the new registration.
	 */
	protected static final int REQUEST_INTERVENCAO_ANTECIPADO = 101;

	/**
	 * Any tipo other than ANTECIPADO_FIDELIDADE, including unknown values, yields the promotion
	 * integrator.
	 */
	public static IntegradorCadastroAntecipado getIntegradorCadastroAntecipado(RalratroPlazaFragmentActivity activity, int tipo) {
		if (tipo == ANTECIPADO_FIDELIDADE) {
			return new IntegradorCadastroAntecipadoFidelidade(activity);
		}
		return new IntegradorCadastroAntecipadoPromocao(activity);
	}

	/**
	 * Compared with totalTentativas in antecipadoErro to choose between fetching the token again
	 * and showing the error dialog.
	 */
	private static int MAX_TENTATIVAS = 1;
	/**
	 * One dialog shared by every connection: exibirCarregando creates it lazily, and each
	 * connection callback dismisses it.
	 */
	protected ProgressDialog carregando;
	protected RalratroPlazaFragmentActivity activity;
	/**
	 * Null until iniciar runs; it is handed to every IntegradorAntecipado call so that Antecipado
	 * reports back to antecipadoSucesso and antecipadoErro.
	 */
	private IntegradorAntecipado.IntegradorAntecipadoListener antecipadoListener;
	private ConexaoSalvarTokenAntecipado conexaoSalvarTokenAntecipado;
	private ConexaoRecuperarCliente conexaoRecuperarCliente;
	private ConexaoRecuperarTokenAntecipado conexaoRecuperarTokenAntecipado;
	private String token;
	private int totalTentativas;

	/**
	 * Must be the first call, because it sets the listener before any path passes it on.
	 */
	public void iniciar() {
		this.antecipadoListener = this;
		iniciarConexaoRecuperarCliente();
	}

	protected IntegradorCadastroAntecipado(RalratroPlazaFragmentActivity a) {
		this.activity = a;
	}

	protected abstract String getAppId();

	protected abstract String getAppSecret();

	/**
	 * Processa o retorno da intervenção do Antecipado e do cadastro da conta.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			case REQUEST_INTERVENCAO_ANTECIPADO:
				if (resultCode == Activity.RESULT_OK) {
					// Reads the customer data that conexaoRetornouComSucesso saved with
					// Cliente.salvar.
					Cliente cliente = new Cliente(activity);
					IntegradorAntecipado.irParaAntecipadoNovoCadastro(activity, getAppId(), getAppSecret(), cliente.getNome(), cliente.getCPF(), cliente.getEmail(), cliente.getDataNascimento(), cliente.getTelefone(), cliente.getSexo(), cliente.getTipoLogradouro(), cliente.getLogradouro(), cliente.getNumero(), cliente.getComplemento(), cliente.getBairro(), cliente.getCidade(), cliente.getEstado(), cliente.getCEP(), antecipadoListener);
				}
				break;
			// A successful result with request code 4000 re-runs the token decision in
			// abrirAntecipado.
			case 4000:
				if (resultCode == Activity.RESULT_OK) {
					abrirAntecipado();
				}
				break;
		}
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		// Several connections share the one dialog, so it is closed before any result is handled.
		if(carregando.isShowing()) {
			carregando.dismiss();
		}
		if (conexao instanceof ConexaoRecuperarCliente) {
			((Cliente) conexao.getResultado()).salvar(activity);
			abrirAntecipado();
		} else if (conexao instanceof ConexaoRecuperarTokenAntecipado) {
			token = (String) conexao.getResultado();
			// A null token is reported with the connection's fallback message; the generic message
			// is used when that is empty.
			if (token != null) {
				IntegradorAntecipado.salvarToken(activity, token);
				abrirAntecipado();
			} else {
				String erroFallback = ((ConexaoRecuperarTokenAntecipado) conexao).getErroFallback();
				if(erroFallback.equals("")) {
					erroFallback = this.activity.getString(R.string.erro_conexao_inesperado);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setCancelable(false);
				builder.setMessage(erroFallback);
				builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		} else if (conexao instanceof ConexaoSalvarTokenAntecipado) {
			// Once the server has stored the token, the device copy is removed, so later openings
			// take the token from the customer data.
			IntegradorAntecipado.removerToken(activity);
		}
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if(carregando.isShowing()) {
			carregando.dismiss();
		}
		if (conexao instanceof ConexaoRecuperarCliente) {
			// Only failures of the customer and token lookups give feedback; a failed token save
			// does nothing, so the device copy stays for the next attempt.
			if (conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
				Toast.makeText(activity, R.string.erro_sessao_expirada, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.erro_conexao_acessar_servico, Toast.LENGTH_LONG).show();
			}
		} else if (conexao instanceof ConexaoRecuperarTokenAntecipado) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			String erroFallback = ((ConexaoRecuperarTokenAntecipado) conexao).getErroFallback();
			if(erroFallback.equals("")) {
				erroFallback = activity.getString(R.string.erro_conexao_inesperado);
			}

			builder.setCancelable(false);
			builder.setMessage(erroFallback);
			builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void antecipadoSucesso(String token) {
		// The token is stored locally before it is sent, so if the send fails, the next
		// abrirAntecipado finds it through possuiTokenSalvo and sends it again.
		this.token = token;
		IntegradorAntecipado.salvarToken(activity, token);
		iniciarConexaoEnviarTokenAntecipado(this.token);
	}

	@Override
	public void antecipadoErro(int codigo, String erroFallback) {
		// With MAX_TENTATIVAS at 1, the first error raises the count from 0 to 1, which is not
		// below 1, so the dialog branch runs.
		totalTentativas++;
		if (totalTentativas < MAX_TENTATIVAS) {
			token = null;
			iniciarConexaoRecuperarTokenAntecipado(this.activity, erroFallback);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if(erroFallback.equals("")) {
				erroFallback = this.activity.getString(R.string.erro_conexao_inesperado);
			}

			builder.setCancelable(false);
			builder.setMessage(erroFallback);
			builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	private void abrirAntecipado() {
		Cliente cliente = new Cliente(activity);

		// Order of choice: the customer's token, then a token saved on the device, then the
		// intervention screen for a first registration.
		this.token = cliente.getTokenAntecipado();

		if (cliente.getTokenAntecipado() == null || cliente.getTokenAntecipado().isEmpty()) {
			if (IntegradorAntecipado.possuiTokenSalvo(activity)) {
				// The saved token is sent to the server and Antecipado is opened at the same time;
				// the send is started without waiting for its result.
				iniciarConexaoEnviarTokenAntecipado(IntegradorAntecipado.getTokenSalvo(activity));
				IntegradorAntecipado.irParaAntecipadoComToken(activity, getAppId(), getAppSecret(), IntegradorAntecipado.getTokenSalvo(activity), this.antecipadoListener);
			} else {
				irParaIntervencaoAntecipado();
			}
		} else {
			IntegradorAntecipado.irParaAntecipadoComToken(activity, getAppId(), getAppSecret(), cliente.getTokenAntecipado(), this.antecipadoListener);
		}
	}

	private void iniciarConexaoEnviarTokenAntecipado(String token) {
		exibirCarregando();
		conexaoSalvarTokenAntecipado = new ConexaoSalvarTokenAntecipado(this, ContaUtil.getCookie(activity), token);
		// Started with iniciarParalelamente, while the two lookups below use iniciar.
		conexaoSalvarTokenAntecipado.iniciarParalelamente();
	}

	private void iniciarConexaoRecuperarCliente() {
		exibirCarregando();
		conexaoRecuperarCliente = new ConexaoRecuperarCliente(this, ContaUtil.getCookie(activity));
		conexaoRecuperarCliente.iniciar();
	}

	private void iniciarConexaoRecuperarTokenAntecipado(Context context, String erroFallback) {
		exibirCarregando();
		this.conexaoRecuperarTokenAntecipado = new ConexaoRecuperarTokenAntecipado(this, ContaUtil.getCookie(context));
		this.conexaoRecuperarTokenAntecipado.setErroFallback(erroFallback);
		this.conexaoRecuperarTokenAntecipado.iniciar();
	}

	/**
	 * No-op by default; subclasses override it to open their intervention screen with
	 * REQUEST_INTERVENCAO_ANTECIPADO.
	 */
	protected void irParaIntervencaoAntecipado() {
	}

	private void exibirCarregando() {
		// Built only once; later calls show the same dialog again.
		if (this.carregando == null) this.carregando = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.carregando), true);
		this.carregando.setCancelable(false);
		this.carregando.show();
	}

	/**
	 * Cancels pending connections so that their callbacks cannot reach a destroyed activity, and
	 * closes the dialog while its window still exists.
	 */
	public void onDestroy() {
		if (conexaoSalvarTokenAntecipado != null) {
			conexaoSalvarTokenAntecipado.cancelar();
			conexaoSalvarTokenAntecipado = null;
		}
		if (conexaoRecuperarCliente != null) {
			conexaoRecuperarCliente.cancelar();
			conexaoRecuperarCliente = null;
		}
		if (conexaoRecuperarTokenAntecipado != null) {
			conexaoRecuperarTokenAntecipado.cancelar();
			conexaoRecuperarTokenAntecipado = null;
		}
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
	}
}
