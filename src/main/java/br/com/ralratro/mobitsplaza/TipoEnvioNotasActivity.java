/*
 * Lets the user submit a purchase receipt in one of two ways: photograph it with an external
 * camera app, or scan its QR code. It then uploads the decoded bitmap or the scanned text through
 * a connection object and reacts to the outcome. When the application requires a loyalty receipt,
 * onCreate goes straight to the camera, after a one-time instruction screen, and shows the
 * captured photo as a background. In that mode any cancelled result closes the activity. The
 * camera, scanner and instruction screens report back through onActivityResult, keyed by the
 * request-code constants. Both upload paths share the carregando progress dialog, which the
 * ConexaoListener callbacks dismiss before logging an analytics event and leaving.
 */
package br.com.ralratro.mobitsplaza;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;

import br.com.ralratro.mobitsplaza.conexao.ErroConexaoException;
import br.com.ralratro.mobitsplaza.conexao.Conexao;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEnviarFoto;
import br.com.ralratro.mobitsplaza.conexao.ConexaoEnviarNota;
import br.com.ralratro.mobitsplaza.conexao.ConexaoListener;
import br.com.ralratro.mobitsplaza.model.Instrucao;
import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;
import br.com.ralratro.mobitsplaza.util.ContaUtil;
import br.com.ralratro.mobitsplaza.util.ImagemUtil;

import com.google.android.gms.vision.barcode.Barcode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TipoEnvioNotasActivity extends RalratroPlazaFragmentActivity implements ConexaoListener{

	/**
	 * Holds the QR-text upload so cancelarConexao can cancel it and drop the reference when the
	 * activity is destroyed.
	 */
	protected ConexaoEnviarNota conexaoEnviarNota;
	/**
	 * Holds the photo upload so cancelarConexao can cancel it when the activity is destroyed.
	 */
	protected ConexaoEnviarFoto conexaoEnvioFoto;
	/**
	 * Replaced by the dialog that each enviarNota overload shows. The instance created in onCreate
	 * keeps it non-null for the isShowing checks in the callbacks.
	 */
	private ProgressDialog carregando;
	/**
	 * Read once in onCreate. It decides whether the chooser buttons or the camera-first flow is
	 * used, and whether any cancelled result closes the activity.
	 */
	protected boolean comprovanteFidelidadeExigido;
	/**
	 * Maximum width and height in pixels passed to ImagemUtil when decoding the captured photo.
	 */
	protected static final int LADO_MAXIMO_FOTO = 1280;
	protected static final int REQUEST_CODE_EXPLICACAO = 105;
	protected static final int REQQUEST_CODE_FOTO_RESULTADO = 100;
	protected static final int REQUEST_CODE_QRCODE_RESULTADO = 1001;
	/**
	 * File name inside the app's external Pictures directory. abrirCamera and the photo-result
	 * branch build the same path, so the camera writes to the file the decoder later reads.
	 */
	protected static final String IMAGE_JPG = "image.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must be set before decideMostrarInstrucoes, which branches on it.
		comprovanteFidelidadeExigido = RalratroPlazaApplication.isComprovanteFidelidadeExigido();
		// Runs before setContentView, so in required-receipt mode the instruction screen or the
		// camera is launched while this screen is still being set up.
		decideMostrarInstrucoes();
		
		setContentView(R.layout.escolha_tipo_envio_nota);
		
		carregando = new ProgressDialog(this);
		
		// Without the required receipt the two-button chooser is shown; with it, only the
		// background image that will hold the captured photo.
		if(!comprovanteFidelidadeExigido)
			findViewById(R.id.tipo_envio_nota_layout).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.imagem_camera_fundo).setVisibility(View.VISIBLE);
		
		findViewById(R.id.faster_approval).setVisibility(View.GONE);
		
		Button botaoQRCode = (Button) findViewById(R.id.button_qrcode);
		Button botaoNormal = (Button) findViewById(R.id.button_normal);
		
		botaoQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				abrirCamera(true);

			}
		});
		
		botaoNormal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				abrirCamera(false);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtils.sendScreenView(this, getString(R.string.ga_nova_nota));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Checked before the request code, so in required-receipt mode a cancel from any launched
		// screen ends the activity; onCreate never makes the chooser layout visible in that mode.
		if(resultCode==RESULT_CANCELED && comprovanteFidelidadeExigido){
			finish();
			return;
		} else if(requestCode == REQUEST_CODE_EXPLICACAO){
			
			// Finishing the instructions with OK leads straight to the photo capture.
			if(resultCode==RESULT_OK){
				abrirCamera(false);
			}
			
		} else if(requestCode == REQQUEST_CODE_FOTO_RESULTADO){
			
			if (resultCode == RESULT_OK) {
				
				// Same file that abrirCamera handed to the camera through EXTRA_OUTPUT, decoded
				// with 1280 as both limits before being shown and uploaded.
				File imagem = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_JPG);

				Bitmap bitmap = ImagemUtil.decodificarBitmapDoArquivo(imagem.getAbsolutePath(),
						LADO_MAXIMO_FOTO, LADO_MAXIMO_FOTO);
				
				if(comprovanteFidelidadeExigido)
					colocaImagemNoFundo(bitmap);

				enviarNota(bitmap);
			}
			
		} else if(requestCode == REQUEST_CODE_QRCODE_RESULTADO) {
			// The scanner result is read only when it comes back as RESULT_CANCELED with data; its
			// "Barcode" extra supplies the raw QR text to upload.
			if(resultCode == RESULT_CANCELED) {
				if(data != null) {
					Barcode codigo = data.getParcelableExtra("Barcode");
					
					enviarNota(codigo.rawValue);
				}
			}
		}
		
	}
	
	private void colocaImagemNoFundo(Bitmap bitmap){
		AppCompatImageView imagem = (AppCompatImageView) findViewById(R.id.imagem_camera_fundo);
		imagem.setImageBitmap(bitmap);
	}
	
	/**
	 * Builds three Instrucao entries from the parallel typed-array resources at indexes 0 to 2. It
	 * then opens the instructions screen chosen by the router, whose result comes back under
	 * REQUEST_CODE_EXPLICACAO.
	 */
	private void exibirInstrucoes(){
		
		List<Instrucao> instrucoes = new ArrayList<Instrucao>();

		TypedArray instrucoesImagens = getResources().obtainTypedArray(R.array.fidelidade_instrucoes_imagens);
		TypedArray instrucoesTitulos = getResources().obtainTypedArray(R.array.fidelidade_instrucoes_titulos);
		TypedArray instrucoesDescricoes = getResources().obtainTypedArray(R.array.fidelidade_instrucoes_descricoes);
		
		for (int i = 0; i < 3; i++) {

			Instrucao instrucao = new Instrucao();
			instrucao.setIndice(i);
			instrucao.setImagem(instrucoesImagens.getResourceId(i,0));
			instrucao.setTitulo(instrucoesTitulos.getResourceId(i,0));
			instrucao.setDescricao(instrucoesDescricoes.getResourceId(i,0));
			instrucao.setCorFundo(R.color.fundo_instrucoes);
			instrucao.setCancelavel(false);
			instrucoes.add(instrucao);
		}

		// Each TypedArray is recycled once all three indexes have been read.
		instrucoesImagens.recycle();
		instrucoesTitulos.recycle();
		instrucoesDescricoes.recycle();
		
		// The router resolves which concrete activity to start for InstrucoesActivity; only the
		// class of the returned object is used to build the Intent.
		Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(InstrucoesActivity.class, true).getClass());
		intent.putExtra(InstrucoesActivity.INSTRUCOES, (ArrayList<Instrucao>) instrucoes);
		intent.putExtra(InstrucoesActivity.CUSTOM_STRING_CONCLUIR, getString(R.string.instrucao_fidelidade_com_comprovante_concluir));
		
		startActivityForResult(intent, REQUEST_CODE_EXPLICACAO);
		
	}
	
	/**
	 * Acts only in required-receipt mode. On the first visit (the "exibirExplicacao" preference is
	 * absent or true) it clears the flag and shows the instructions; on later visits it opens the
	 * photo camera directly.
	 */
	protected void decideMostrarInstrucoes() {

		SharedPreferences settings = getSharedPreferences(getString(R.string.shared_pref_prefix), 0);
		boolean mostrarInstrucoes = settings.getBoolean("exibirExplicacao", true);
		
		if (mostrarInstrucoes && comprovanteFidelidadeExigido) {

			// The flag is cleared before the screen opens, so the instructions appear once even if
			// the user leaves them midway; commit writes synchronously.
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("exibirExplicacao", false);
			editor.commit();
			
			exibirInstrucoes();
			
		} else if(comprovanteFidelidadeExigido){
			
			//PULA A TELA AO INVES DE CHAMAR ELA
			abrirCamera(false);
			
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button finishes with RESULT_CANCELED, so a calling activity learns that
		// nothing was sent.
		if(item.getItemId()==android.R.id.home){
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Starts the photo upload, authenticated with the stored account cookie, and shows a
	 * non-cancelable indeterminate progress dialog. The outcome arrives through
	 * conexaoRetornouComSucesso or conexaoRetornouComErro.
	 */
	private void enviarNota(Bitmap bitmap) {
		
		conexaoEnvioFoto = new ConexaoEnviarFoto(this, bitmap, ContaUtil.getCookie(this));
		conexaoEnvioFoto.iniciar();
		
		carregando = ProgressDialog.show(this, null, getString(R.string.enviando_nota), true);
	}

	/**
	 * Same flow as the photo overload, but uploads the scanned QR text.
	 */
	private void enviarNota(String codigo) {
		conexaoEnviarNota = new ConexaoEnviarNota(this, codigo, ContaUtil.getCookie(this));
		conexaoEnviarNota.iniciar();
		
		carregando = ProgressDialog.show(this, null, getString(R.string.enviando_nota), true);
	}

	private void resolveProximaTela() {
		// verifica se tem activity requisitora
		// getCallingActivity == null -> primeira activity chamada
		// se não é a primeira activity, devolve resposta para activity anterior


		if (getCallingActivity() == null) {
			Intent intent = new Intent(getApplicationContext(), RalratroPlazaApplication.getRoteador().encontrarActivityQueCorrespondeA(ListarNotasActivity.class, true).getClass());
			startActivity(intent);
		} else {
			setResult(RESULT_OK);
		}

		// Reached on both branches, so a successful upload never leaves the user on this screen.
		finish();
	}

	/**
	 * With true it opens the in-app scanner limited to QR codes, with autofocus on and flash off.
	 * With false it asks a camera app to write a photo to image.jpg, replacing any earlier
	 * capture.
	 */
	protected void abrirCamera(boolean qrCode){
		if(qrCode) {
			// abrir BarcodeActivity
			Intent leitorCodigoIntent = new Intent(this, BarcodeActivity.class);
			leitorCodigoIntent.putExtra("AutoFocus", true);
			leitorCodigoIntent.putExtra("UseFlash", false);
			leitorCodigoIntent.putExtra("BarcodeFormat", Barcode.QR_CODE);
			leitorCodigoIntent.putExtra("BarcodeMessage", getString(R.string.aponte_camera_qr_code_cupom_fiscal));

			startActivityForResult(leitorCodigoIntent, REQUEST_CODE_QRCODE_RESULTADO);
		} else {
			File arquivo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), IMAGE_JPG);
			// A FileProvider content URI is used because the camera runs in another app; the
			// authority string must match the provider this app declares.
			Uri outputFileUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), arquivo);

			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// Every app that can handle the capture intent is granted read and write access to the
			// URI, so whichever one runs can write the file.
			List<ResolveInfo> lista = getPackageManager().queryIntentActivities(cameraIntent,
					PackageManager.MATCH_DEFAULT_ONLY);

			for (ResolveInfo info : lista) {
				grantUriPermission(info.activityInfo.packageName, outputFileUri,
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
			startActivityForResult(cameraIntent, REQQUEST_CODE_FOTO_RESULTADO);
		}
	}

	
	/**
	 * Cancels whichever uploads are still referenced and nulls them, then dismisses the dialog if
	 * it is showing so it does not outlive the activity.
	 */
	private void cancelarConexao() {
		if (conexaoEnvioFoto != null) {
			conexaoEnvioFoto.cancelar();
			conexaoEnvioFoto = null;
		}
		
		if (conexaoEnviarNota != null) {
			conexaoEnviarNota.cancelar();
			conexaoEnviarNota = null;
		}

		if (carregando != null && carregando.isShowing()) {
			carregando.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Done before super.onDestroy, while the connections and the dialog are still in place.
		cancelarConexao();
		super.onDestroy();
	}

	@Override
	public void conexaoRetornouComSucesso(Conexao conexao) {
		
		if(carregando.isShowing()){
			carregando.dismiss();
		}

		// Logs "criar_item_concluido" with the loyalty-receipt category and the success value; the
		// error callback logs the same event with the failure value.
		Bundle extras = new Bundle();
		extras.putString("categoria", getString(R.string.ga_nota_fidelidade));
		extras.putString("sucesso", getString(R.string.ga_sucesso_sim));

		getmFirebaseAnalytics().logEvent("criar_item_concluido", extras);
		
		resolveProximaTela();
	}

	@Override
	public void conexaoRetornouComErro(Conexao conexao) {
		
		if(carregando.isShowing()){
			carregando.dismiss();
		}

		Bundle extras = new Bundle();
		extras.putString("categoria", getString(R.string.ga_nota_fidelidade));
		extras.putString("sucesso", getString(R.string.ga_sucesso_nao));

		getmFirebaseAnalytics().logEvent("criar_item_concluido", extras);
		
		// For REQUISICAO_COM_ERRO the server's message is shown; every other status gets the
		// generic connection error text.
		if(conexao.getErro().getStatus() != ErroConexaoException.REQUISICAO_COM_ERRO)
			Toast.makeText(TipoEnvioNotasActivity.this, getResources().getText(R.string.erro_conexao_fidelidade), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(TipoEnvioNotasActivity.this, conexao.getErro().getMensagem(), Toast.LENGTH_SHORT).show();
		
		// The activity closes after any upload error, so trying again means opening the screen
		// again.
		finish();
	}
}
