/*
 * Robolectric tests of the QR code screen, reached from the home's side menu. One test feeds a
 * synthetic camera frame holding an encoded URL through the real reader activity, then passes its
 * result back and checks that the site button opens the in-app browser with that URL. The other
 * skips the camera by handing the screen a ready Barcode result for an SMS code. The static menu
 * helper is also used by other tests to open any side-menu entry.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import br.com.ralratro.mobitsplaza.barcode.CameraSourcePreview;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.PicassoProvider;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class QRCodeTest {

	private static Object campo(Object dono, String nome) throws Exception {
		// getDeclaredField only looks at the object's own class, so the field must be declared
		// there and not inherited.
		Field f = dono.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return f.get(dono);
	}

	/** Abre a home e, no menu lateral, a entrada dada; devolve a tela aberta. */
	static Activity abrirPeloMenuLateral(int item) throws Exception {
		// commit writes both flags synchronously, so the home built next already reads them as
		// false.
		RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication()
				.getString(R.string.shared_pref_prefix), Context.MODE_PRIVATE).edit()
				.putBoolean("primeiroAcesso", false).putBoolean("MOSTRAR_ALERTA_FULLLAB", false).commit();
		Robolectric.setupContentProvider(PicassoProvider.class);
		// The home class is whatever the router maps DestaquesActivity to, so a replacement
		// registered in the router is the one opened.
		Activity home = Robolectric.buildActivity(RalratroPlazaApplication.getRoteador()
				.encontrarActivityQueCorrespondeA(DestaquesActivity.class, true).getClass()).setup().get();
		((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
		return Apoio.abrirProxima(home);
	}

	/** Quadro NV21 da camera com o QR code no centro, como o sensor o entregaria. */
	private static byte[] quadroComQRCode(String texto, int largura, int altura) throws Exception {
		// The code takes half the frame height per side, so 640x480 gives a 240 x 240 code at x0 =
		// 200, y0 = 120 and a 460800-byte buffer.
		int lado = altura / 2;
		BitMatrix qr = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, lado, lado);
		byte[] nv21 = new byte[largura * altura * 3 / 2];
		// NV21 stores width*height luminance bytes, then interleaved chroma at a quarter
		// resolution: luminance starts white and chroma at 0x80 is neutral, giving a gray-scale
		// frame.
		Arrays.fill(nv21, (byte) 0xFF);
		Arrays.fill(nv21, largura * altura, nv21.length, (byte) 0x80);
		int x0 = (largura - lado) / 2, y0 = (altura - lado) / 2;
		for (int y = 0; y < lado; y++) {
			for (int x = 0; x < lado; x++) {
				if (qr.get(x, y)) {
					// Dark modules set luminance to 0; the writer's own quiet zone stays white
					// inside the square.
					nv21[(y0 + y) * largura + x0 + x] = 0;
				}
			}
		}
		return nv21;
	}

	@Test
	public void qrCodeLidoPelaCameraAbreOSiteNoApp() throws Exception {
		// Grants the camera permission and registers a back camera so the reader can open one.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Camera.CameraInfo traseira = new Camera.CameraInfo();
		traseira.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, traseira);

		Activity qrcode = abrirPeloMenuLateral(R.id.menu_qrcode);
		qrcode.findViewById(R.id.qrcode_capturar).performClick();
		Intent pedido = shadowOf(qrcode).getNextStartedActivity();
		Activity leitor = Robolectric.buildActivity(BarcodeActivity.class, pedido).setup().get();

		// A superficie da previa fica pronta e a camera passa a entregar quadros.
		SurfaceView superficie = (SurfaceView) ((CameraSourcePreview) leitor.findViewById(R.id.preview)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(superficie).getFakeSurfaceHolder();
		// No real surface exists, so surfaceCreated is fired by hand on every registered callback
		// to start the camera source.
		for (SurfaceHolder.Callback c : holder.getCallbacks()) {
			c.surfaceCreated(holder);
		}
		// Reads the private camera field of the reader's camera source to reach the shadowed
		// camera.
		Camera camera = (Camera) campo(campo(leitor, "mCameraSource"), "camera");
		// The frame is sized to the preview size so the buffer matches what the detector expects.
		Camera.Size tamanho = camera.getParameters().getPreviewSize();
		String url = "http://127.0.0.1:8089/site/natal";
		shadowOf(camera).invokePreviewCallback(quadroComQRCode(url, tamanho.width, tamanho.height));
		// The reader finishes once it decodes a code; waits up to 8 seconds for that.
		assertTrue(Apoio.esperar(leitor::isFinishing, 8000));

		shadowOf(qrcode).receiveResult(pedido, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());
		Button site = qrcode.findViewById(R.id.qrcode_result_site);
		assertEquals(url, site.getText().toString());
		site.performClick();
		Intent aberta = shadowOf(qrcode).getNextStartedActivity();
		assertEquals(ExibirSiteActivity.class.getName(), aberta.getComponent().getClassName());
		assertEquals(url, aberta.getStringExtra("url"));
	}

	@Test
	public void smsSoComONumeroAbreAsMensagensSemTexto() throws Exception {
		Activity qrcode = abrirPeloMenuLateral(R.id.menu_qrcode);
		qrcode.findViewById(R.id.qrcode_capturar).performClick();
		Intent pedido = shadowOf(qrcode).getNextStartedActivity();
		// A ready result: SMS type with raw and display value both "SMSTO:" plus the number and no
		// message part.
		Intent lido = new Intent().putExtra(BarcodeActivity.BarcodeObject, new Barcode(Barcode.QR_CODE,
				"SMSTO:5545999990000", "SMSTO:5545999990000", Barcode.SMS, new Point[0]));
		shadowOf(qrcode).receiveResult(pedido, CommonStatusCodes.SUCCESS, lido);

		qrcode.findViewById(R.id.qrcode_result_sms).performClick();
		Intent sms = shadowOf(qrcode).getNextStartedActivity();
		assertEquals("5545999990000", sms.getStringExtra("address"));
		// With no text after the number the body extra is empty, not absent.
		assertEquals("", sms.getStringExtra("sms_body"));
	}
}
