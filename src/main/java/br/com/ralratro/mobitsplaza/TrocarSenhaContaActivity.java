/*
 * Lets a logged-in user change the account password. onClickTrocarSenha checks the three fields
 * locally. If they pass, it sends the current, new and confirmation passwords with the stored
 * cookie through a connection whose callbacks report back here. Success logs an analytics event,
 * shows a toast and closes the screen. An unauthorized response clears the cookie and opens login
 * for a result; coming back with OK empties the fields. Other errors show the server's message in
 * the error panel, or a generic toast when that message is empty.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoTrocarSenhaContaShopping;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

public class TrocarSenhaContaActivity extends RalratroPlazaFragmentActivity implements ConexaoListener{

	private EditText senhaAtual;
	private EditText novaSenha;
	private EditText confirmacaoNovaSenha;
	private LinearLayout layoutErros;
	private TextView textoErros;
	private ConexaoTrocarSenhaContaShopping conexao;
	/**
	 * Created in onClickTrocarSenha just before the request starts; esconderCarregando reads it
	 * without a null check.
	 */
	protected ProgressDialog carregando;

	/**
	 * Filled by senhasComErro with newline-separated messages for exibirErros.
	 */
	private String erro;
	private static final int LOGIN_REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.trocar_senha_conta);

		senhaAtual = (EditText) findViewById(R.id.trocar_senha_conta_senha_atual);
		novaSenha = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha);
		confirmacaoNovaSenha = (EditText) findViewById(R.id.trocar_senha_conta_nova_senha_confirmacao);
		layoutErros = (LinearLayout) findViewById(R.id.trocar_senha_conta_layout_erros);
		textoErros = (TextView) findViewById(R.id.trocar_senha_conta_texto_erros);
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_alteracao_de_senha_conta));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// After a successful re-login the previously typed passwords are cleared, so they must be
		// entered again.
		if(requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK)
			limparCampos();
		
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		esconderCarregando();

		Bundle extras = new Bundle();
		extras.putString("categoria", truncarFirebase(getString(R.string.ga_senha)));
		extras.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));

		getmFirebaseAnalytics().logEvent("editar_conta_concluido", extras);

		Toast.makeText(this, R.string.senha_alterada_sucesso, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		esconderCarregando();

		// On NAO_AUTORIZADO the stored cookie is dropped before the login screen opens, so the
		// next request uses the new session.
		if(conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO){
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();

			ContaUtil.limparCookie(this);
			irParaLogin();
		} else {

			// An empty server message falls back to the generic connection toast; a non-empty one
			// goes to the error panel.
			if(conexao.getErro().getMensagem().equalsIgnoreCase("")){
				Toast.makeText(this, R.string.erro_conexao_conta, Toast.LENGTH_SHORT).show();
			}else{
				exibirErros(conexao.getErro().getMensagem());
			}
		}
		
		
	}

	/**
	 * The start event is logged before validation, so attempts rejected locally are counted too.
	 */
	public void onClickTrocarSenha(View view){

		Bundle extras = new Bundle();
		extras.putString("categoria", truncarFirebase(getString(R.string.ga_senha)));

		getmFirebaseAnalytics().logEvent("editar_conta_iniciado", extras);

		if (senhasComErro())
		{
			exibirErros(erro);
		} else{

			// Hides messages from an earlier failed attempt before sending.
			layoutErros.setVisibility(View.GONE);

			carregando = ProgressDialog.show(this, null, getString(R.string.enviando), true);
			carregando.setCancelable(false);

			conexao = new ConexaoTrocarSenhaContaShopping(this, this, ContaUtil.getCookie(this));

			conexao.setSenha(senhaAtual.getText().toString());
			conexao.setNovaSenha(novaSenha.getText().toString());
			conexao.setNovaSenhaConfirmacao(confirmacaoNovaSenha.getText().toString());

			conexao.iniciar();
		}
	}
	
	private void limparCampos(){
		senhaAtual.setText("");
		novaSenha.setText("");
		confirmacaoNovaSenha.setText("");
	}

    private void irParaLogin() {

    	Intent entrarContaIntent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(EntrarContaActivity.class, true).getClass());
		startActivityForResult(entrarContaIntent, LOGIN_REQUEST_CODE);
    }

	/**
	 * Shows the detailed messages in the panel and a centered generic toast that points the user
	 * to them.
	 */
	private void exibirErros(String erro) {
		layoutErros.setVisibility(View.VISIBLE);
		textoErros.setText(erro);

		Toast toast = Toast.makeText(this, R.string.campos_senha_invalidos, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	
	private void esconderCarregando(){
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
	}

	/**
	 * Rebuilds erro from scratch. Empty-field messages accumulate one per line, and the mismatch
	 * message is added only when all three fields are filled. Example: an empty current and an
	 * empty new password give two lines and return true; with everything filled, new "abc" and
	 * confirmation "abd" give only the mismatch line.
	 */
	private boolean senhasComErro() {
		erro = "";
		boolean encontrouErro = false;

		if(senhaAtual.length() == 0){
			erro = getString(R.string.senha_atual_vazia);
			encontrouErro = true;
		}

		if(novaSenha.length() == 0){

			if(!erro.equalsIgnoreCase(""))
				erro += "\n";

			erro += getString(R.string.nova_senha_vazia);
			encontrouErro = true;
		}

		if(confirmacaoNovaSenha.length() == 0){

			if(!erro.equalsIgnoreCase(""))
				erro += "\n";

			erro += getString(R.string.confirmacao_senha_nova_vazia);
			encontrouErro = true;
		}
		
		if(!novaSenha.getText().toString().equals(confirmacaoNovaSenha.getText().toString())){
			
			if(!encontrouErro){

				if(!erro.equalsIgnoreCase(""))
					erro += "\n";

				erro += getString(R.string.senhas_nao_conferem);
				encontrouErro = true;
			}
		}
		return encontrouErro;
	}

	@Override
	protected void onDestroy() {
		// A connection exists only after a request was sent, and then carregando is non-null, so
		// hiding it here cannot hit null.
		if(conexao != null){
			conexao.cancelar();
			conexao = null;
			esconderCarregando();
		}
		super.onDestroy();
	}

}
