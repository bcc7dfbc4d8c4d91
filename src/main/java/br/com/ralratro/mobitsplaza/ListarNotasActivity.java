/*
 * Shows the user's loyalty notes (Nota) in a list, fetched with a ConexaoNotasFidelidade download
 * that runs behind a cancellable progress dialog. The ConexaoListener callbacks close the dialog
 * and then either fill a ListarNotasFragment or show the empty layout; on error they show a toast
 * and may close the screen. The menu button checks the camera and storage permissions before
 * opening the note-sending screen that the router finds. A RESULT_OK return from that screen
 * starts a new download. Each download replaces carregando and conexaoNotas, and cancelling the
 * dialog or destroying the activity cancels the current connection.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentTransaction;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEnviarFoto;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEnviarNota;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.conexao.ConexaoNotasFidelidade;
import br.com.ralratro.mobitsplaza.model.Nota;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class ListarNotasActivity extends RalratroPlazaFragmentActivity implements ConexaoListener {

	public static final String NOTAS = "notas"; 
	
	/**
	 * The permission code and the activity request code are both 100 but never clash: permission
	 * results arrive in onRequestPermissionsResult and activity results arrive in
	 * onActivityResult.
	 */
	private static final int	RC_HANDLE_CAMERA_PERM	= 100;
	private static final int REQ_NOVA_NOTA = 100;
	
	private ArrayList<Nota> notas;
	private ProgressDialog carregando;
	private ConexaoNotasFidelidade conexaoNotas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_notas);
		baixarNotas();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is reloaded only when the sending screen reports success; a cancelled or failed
		// send leaves the current list as it is.
		if(requestCode == REQ_NOVA_NOTA && resultCode == RESULT_OK) {
			baixarNotas();
		}
	}
		
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_minhas_notas_fidelidade));
	} 
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_bt_nova_nota_fidelidade, menu);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue;
		switch (item.getItemId()) {
		  case R.id.menu_bt_nova_nota:
			  solicitarPermissao();
			  retValue = true;
		      break;
		  default:
		      retValue = super.onOptionsItemSelected(item);
		  }
		return retValue;
	}
	
	protected void novaNota() {
		startActivityForResult(new Intent(getApplicationContext(), 
				RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(TipoEnvioNotasActivity.class, true).getClass()), REQ_NOVA_NOTA);
	}		
	
	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		if (conexao instanceof ConexaoNotasFidelidade) {
			// The connection result is taken to be the list of notes returned by
			// ConexaoNotasFidelidade.
			notas = (ArrayList<Nota>) conexao.getResultado();
			// carregando is always set by baixarNotas before the connection starts, so it exists
			// by the time a callback arrives.
			if (carregando.isShowing()) {
				carregando.dismiss();
			}			
			if (!notas.isEmpty()) {
				findViewById(R.id.lista_vazia_layout).setVisibility(View.GONE);
				criarFragmentsDeLista(notas);
			} else {
				findViewById(R.id.lista_vazia_layout).setVisibility(View.VISIBLE);
			}
		}
		// A successful photo or note upload reported to this listener starts a full reload, so the
		// list includes the new entry.
		if(conexao instanceof ConexaoEnviarFoto || conexao instanceof ConexaoEnviarNota) {
			baixarNotas();
		}			
	}	

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		if (carregando.isShowing()) {
			carregando.dismiss();
		}
		
		// On an expired session the cookie is cleared and the screen returns RESULT_CANCELED with
		// the "sessaoExpirada" extra, so the caller can tell this exit apart from a plain back
		// press.
		if(conexao.getErro().getStatus() == ErroConexaoException.NAO_AUTORIZADO) {
			Toast.makeText(this, R.string.erro_sessao_expirada, Toast.LENGTH_SHORT).show();
			ContaUtil.limparCookie(this);
			Intent retorno = new Intent();
			retorno.putExtra("sessaoExpirada", true);
			setResult(RESULT_CANCELED, retorno);
			finish();
		} else if(conexao.getErro().getStatus() == ErroConexaoException.REQUISICAO_COM_ERRO) {
			Toast.makeText(this, conexao.getErro().getMensagem(), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, getResources().getText(R.string.erro_conexao_fidelidade), Toast.LENGTH_SHORT).show();
		}
	}	
	
	/**
	 * Both permissions must be granted to go on; if either is missing, both are requested
	 * together.
	 */
	private void solicitarPermissao() {
    	int permissionCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    	int permissionWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    	 
    	if(permissionCamera == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
    		novaNota();
    	} else {
    	    String[] permissoes = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    		ActivityCompat.requestPermissions(this, permissoes, RC_HANDLE_CAMERA_PERM);
    	}
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    	if(requestCode != RC_HANDLE_CAMERA_PERM) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        return;
	    }

	    // The entries of grantResults follow the order of the requested array, so index 0 is the
	    // camera and index 1 is storage.
	    if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
	    	novaNota();
	    	return;
	    }
	    Snackbar.make(findViewById(android.R.id.content), R.string.sem_permissao_envio_nota, Snackbar.LENGTH_LONG).show();
    }		
    
    private void baixarNotas() {
		// Each call shows a new dialog; cancelling it cancels the connection that is about to
		// start.
		carregando = ProgressDialog.show(this, null, getString(R.string.carregando), true);
		carregando.setCancelable(true);
		carregando.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelarConexao();
			}
		});
		// The session cookie goes with the request, and this activity receives the result as its
		// listener.
		conexaoNotas = new ConexaoNotasFidelidade(this, ContaUtil.getCookie(this));
		conexaoNotas.iniciar();
    }  	   
    
    private void criarFragmentsDeLista(ArrayList<Nota> notas) {
    	// The fragment gets the list under NOTAS, which ListarNotasFragment reads in its onCreate.
    	ListarNotasFragment listaReceitasFrag = (ListarNotasFragment) RalratroPlazaApplication.getRoteador().encontrarFragmentQueCorrespondeA(ListarNotasFragment.class);		
		Bundle args = new Bundle();
		args.putParcelableArrayList(NOTAS, notas);		
		listaReceitasFrag.setArguments(args);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.lista_ultimas_notas_frag, listaReceitasFrag);		
		// commitAllowingStateLoss avoids the IllegalStateException that a plain commit throws if
		// the result arrives after the activity state has been saved.
		transaction.commitAllowingStateLoss();
    } 
    
	/**
	 * Setting the field to null means a second call (for example a dialog cancel followed by
	 * onDestroy) does nothing.
	 */
	private void cancelarConexao() {
		if (conexaoNotas != null) {
			conexaoNotas.cancelar();
			conexaoNotas = null;
		}		
	} 	

	
	/**
	 * Cancels any pending download and dismisses a dialog that is still showing before the
	 * activity goes away.
	 */
	@Override
	protected void onDestroy() {
		cancelarConexao();
		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
		super.onDestroy();
	}
	
}
