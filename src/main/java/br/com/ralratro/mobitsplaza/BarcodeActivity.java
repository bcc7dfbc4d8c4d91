package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import br.com.ralratro.mobitsplaza.barcode.BarcodeGraphic;
import br.com.ralratro.mobitsplaza.barcode.CameraSource;
import br.com.ralratro.mobitsplaza.barcode.CameraSourcePreview;
import br.com.ralratro.mobitsplaza.barcode.GraphicOverlay;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.File;
import java.io.IOException;

/**
 * Opens the camera, shows a square capture frame with shaded margins, and returns the first
 * barcode whose whole bounding box lies inside that frame. The activity itself is the detector's
 * processor.
 */
public final class BarcodeActivity extends AppCompatActivity implements Detector.Processor<Barcode> {
    /**
     * Result extra under which the detected Barcode is returned; Barcode is Parcelable, so it
     * travels in the Intent as is.
     */
    public static final String BarcodeObject = "Barcode";
    public static final String BarcodeMessage = "BarcodeMessage";
    public static final String AutoFocus = "AutoFocus";
    public static final String UseFlash = "UseFlash";
    public static final String BarcodeFormat = "BarcodeFormat";

    private static final String TAG = "Barcode-reader";

    // ações a serem realizadas após a verificação de permissão do usuário
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    // ações a serem realizadas após a verificação da disponibilidade dos
    // serviços do Google
    private static final int RC_HANDLE_GMS = 9001;

    private CameraSource mCameraSource;
    private CameraSourcePreview mPreview;
    private GraphicOverlay<BarcodeGraphic> mGraphicOverlay;

    private ImageView delimitador;
    private ImageView layoutFundoTop;
    private ImageView layoutFundoRight;
    private ImageView layoutFundoBottom;
    private ImageView layoutFundoLeft;
    private ImageView barcodeRectMark1;
    private ImageView barcodeRectMark2;
    private ImageView barcodeRectMark3;
    private ImageView barcodeRectMark4;

    private float barcodeLeft;
    private float barcodeBottom;
    private float barcodeTop;
    private float barcodeRight;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.barcode_leitor);

        mPreview = (CameraSourcePreview) findViewById(R.id.preview);
        mGraphicOverlay = (GraphicOverlay<BarcodeGraphic>) findViewById(R.id.graphicOverlay);

        // elementos referente a view delimitadora do barcode reader
        delimitador = (ImageView) findViewById(R.id.delimitador);
        layoutFundoTop = (ImageView) findViewById(R.id.layoutFundoTop);
        layoutFundoRight = (ImageView) findViewById(R.id.layoutFundoRight);
        layoutFundoBottom = (ImageView) findViewById(R.id.layoutFundoBottom);
        layoutFundoLeft = (ImageView) findViewById(R.id.layoutFundoLeft);

        // definir o tamanho e o posicionamento da view delimitadora
        definirDelimitadorBarcode(getResources().getConfiguration().orientation);

        // verifica se a câmera deve utilizar o foco automático
        boolean autoFocus = getIntent().getBooleanExtra(AutoFocus, false);
        // verifica se a câmera deve utilizar o flash
        boolean useFlash = getIntent().getBooleanExtra(UseFlash, false);
        // recupera o formato da barcode que será lido
        int barcodeFormat = getIntent().getIntExtra(BarcodeFormat, 0);
        // mensagem auxiliar para o usuário
        String barcodeMessage = getIntent().getStringExtra(BarcodeMessage);
        // verifica se foi definida uma mensage auxiliar para o usuário
        if (barcodeMessage != null) {
            // torna o layout referente a mensagem auxiliar visívle
            findViewById(R.id.ajudaView).setVisibility(View.VISIBLE);
            // define a mensagem a ser exibida para o usuário
            ((TextView) findViewById(R.id.mensagemTextView))
                .setText(barcodeMessage);
        }

        // verifica o status da permissão para acessar a câmera
        int rc = ActivityCompat.checkSelfPermission(this,
            Manifest.permission.CAMERA);
        // The camera source is created here only when permission is already granted. Otherwise it
        // is created in onRequestPermissionsResult, and onResume, which runs again once the
        // permission dialog closes, starts the preview.
        if(rc == PackageManager.PERMISSION_GRANTED) {
            // se a permissão foi concedida
            // cria a câmera
            createCameraSource(autoFocus, useFlash, barcodeFormat);
        } else {
            // caso a permissão não foi concedida anteriormente
            // requisita a permissão para acessar a câmera
            requestCameraPermission();
        }
    }

    /**
     * Método para requisitar a permissão de acesso a câmera.
     */
    private void requestCameraPermission() {
        final String[] permissions = new String[] { Manifest.permission.CAMERA };
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The frame is resized for the new orientation before the preview restarts. The camera
        // source is reused, so its requested preview size stays the one computed at creation.
        definirDelimitadorBarcode(newConfig.orientation);
        reiniciaCamera();
    }

    /**
     * Método para criação da câmera.
     *
     * @param autoFocus define se a câmera deve ou não utilizar o recurso de
     *                  "foco automático".
     * @param useFlash define se a câmera deve ou não utilizar o recurso de
     *                 "flash".
     * @param barcodeFormat define qual formato de barcode será lido.
     */
    @SuppressLint("InlinedApi")
    private void createCameraSource(boolean autoFocus, boolean useFlash,
                                    int barcodeFormat) {
        // Detector and camera source get the application context rather than the activity.
        Context context = getApplicationContext();

        // necessário para caputrar e interpretar um QRCode dentro de uma
        // imagem
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(barcodeFormat)
                .build();

        // The detector calls receiveDetections for every processed frame, not on the UI thread.
        // That is why marker updates go through runOnUiThread.
        Detector.Processor<Barcode> processor = this;
        barcodeDetector.setProcessor(processor);

        // verifica se o detectar está disponível
        if (!barcodeDetector.isOperational())
        {
            // caso o detector de barcode ainda não esteja disponível a
            // verificação deve ser feita novamente posteriormente
            Log.w(TAG, "Detector dependencies are not yet available.");

            // verifica se o armazenamento está baixo
            if (isStorageLow())
            {
                // caso o armazenamento esteja baixo será exibido uma mensage
                // informando ao usuário de que o dispositivo possui pouco
                // espaço em memória
                Toast.makeText(BarcodeActivity.this,
                    R.string.erro_sem_espaco, Toast.LENGTH_LONG)
                .show();
            }
        }

        // criar a câmera traseira com o tamanho da tela, 15 frames por segundo
        CameraSource.Builder builder = new CameraSource
            .Builder(getApplicationContext(), barcodeDetector)
            .setFacing(0)
            .setRequestedPreviewSize(
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels)
            .setRequestedFps(15.0f);

        // Caso a API seja igual ou superior a API 14, deve-se definir o modo
        // de foco da câmera
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The focus mode is set only on API 14 and above, where FOCUS_MODE_CONTINUOUS_PICTURE
            // exists. This is what the InlinedApi suppression covers. null is passed when
            // autofocus is off.
            builder = builder.setFocusMode(
                autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null
            );
        }

        // FLASH_MODE_TORCH keeps the light on for the whole preview rather than firing per frame.
        mCameraSource = builder
            .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
            .build();
    }

    /**
     * Verifica a disponibilidade dos serviços do Google Play Services antes
     * de abrir a câmera
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the Play Services check and the preview start repeat after each
        // pause.
        startCameraSource();
    }

    /**
     * Para o "barcode pelo detector" quando a atividade é pausada
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mPreview != null) {
            // Only stops the preview; the camera source is kept so onResume can start it again.
            mPreview.stop();
        }
    }

    /**
     * Libera o recurso de câmera responsável pela detecção do barcode quando
     * a atividade é finalizada.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPreview != null) {
            // Releases the preview and its camera for good; nothing restarts it after this.
            mPreview.release();
        }
    }

    /**
     * Chamado quando há mudanças na permissão de acesso a câmera.
     *
     * @param requestCode O requestCode passado para requerir a permissão
     * @param permissions as permissões solicitadas
     * @param grantResults os resultados para cada permissão solicitada
     * @see ActivityCompat.OnRequestPermissionsResultCallback
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Request codes this activity did not issue are left to the superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // An empty grantResults means the request was interrupted, and it is treated the same
            // as a denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // verifica se a câmera deve utilizar o foco automático
                boolean autoFocus = getIntent().getBooleanExtra(AutoFocus,
                    false);
                // verifica se a câmera deve utilizar o flash
                boolean useFlash = getIntent().getBooleanExtra(UseFlash,
                    false);
                // recupera o formato da barcode que será lido
                int barcodeFormat= getIntent().getIntExtra(BarcodeFormat, 0);
                // cria a câmera
                createCameraSource(autoFocus, useFlash, barcodeFormat);
                // Skips the denial dialog. The preview is started by onResume, not here.
                return;
            }

            // Pressing OK finishes without setResult, so the caller receives the default cancelled
            // result and no Barcode extra.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.sem_permissao_camera)
                .setPositiveButton(R.string.ok, listener)
                .show();
        }
    }

    /**
     * Callback para quando o código barra é detectado
     *
     * @param detections O objeto contendo todas as detecções de código barras
     */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        // obtém o sparseArray com os códigos de barra detectados
        final SparseArray<Barcode> barcodes = detections.getDetectedItems();

        // caso haja algum código barra detectado
        if (barcodes.size() > 0) {
            // obtém o primeiro código barra detectado
            Barcode barcode = barcodes.get(barcodes.keyAt(0));

            // cria o objeto para detecção e desenho do barcode
            BarcodeGraphic graphic = new BarcodeGraphic(mGraphicOverlay);

            // Only the item at keyAt(0), the smallest key in the SparseArray, is considered when
            // several codes are detected.
            if (barcode != null) {
                // recupera o retângulo referente ao código de barras
                RectF rect = new RectF(barcode.getBoundingBox());

                // calcula as coordenadas referentes ao retângulo de acordo
                // com quaisquer mudanças na base
                barcodeLeft = graphic.translateX(rect.left);
                // translateX/translateY map frame coordinates to overlay coordinates. The bounds
                // are stored in fields because the marker Runnable reads them later on the UI
                // thread.
                barcodeBottom = graphic.translateY(rect.bottom);
                barcodeTop = graphic.translateY(rect.top);
                barcodeRight = graphic.translateX(rect.right);

                // recupera as posições do retângulo do "delimitador" do
                // código de barras
                int delimitadorBottom = delimitador.getBottom();
                // getLeft/Top/Right/Bottom are relative to the delimiter's parent. The containment
                // test compares them directly with overlay coordinates.
                int delimitadorTop = delimitador.getTop();
                int delimitadorLeft = delimitador.getLeft();
                int delimitadorRight = delimitador.getRight();

                // mostra o rastreio na imagem do barcode detectado
                mostrarMarcadorRectBarcode();

                // verifica se o código de barras detectado possui todas as
                // suas bordas contidas nas bordas do "delimitador"
                if (barcodeLeft >= delimitadorLeft &&
                    barcodeRight <= delimitadorRight &&
                    barcodeTop >= delimitadorTop &&
                    barcodeBottom <= delimitadorBottom) {

                    // finaliza a execução dessa activity e em seguida
                    // retonar o objeto "barcode"
                    Intent data = new Intent();
                    // The Barcode is returned only on full containment. A code that only partly
                    // overlaps the frame just moves the markers and scanning continues.
                    data.putExtra(BarcodeObject, barcode);
                    // The result code is CommonStatusCodes.SUCCESS, not Activity.RESULT_OK.
                    setResult(CommonStatusCodes.SUCCESS, data);
                    finish();
                }
            }
        } else {
            // esconde o rastreio da barcode
            esconderMarcadorRectBarcode();
        }
    }

    /**
     * Required by Detector.Processor. The processor holds no resources of its own; the camera is
     * released through the preview.
     */
    @Override
    public void release() {

    }

    private void startCameraSource() throws SecurityException {
        // verifica se o dispositivo possui o Google Play Services disponível
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        // The camera start below runs whether or not Play Services is available. Cancelling the
        // error dialog is what closes the activity.
        if (code != ConnectionResult.SUCCESS) {
            // cria uma instância do diálogo informando ao usuário de que é
            // necesário instalar a aplicação referente aos serviços da Google
            Dialog dlg =
                GoogleApiAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS);

            if (dlg != null) {
                dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

                // exibe o diálogo na tela
                dlg.show();
            }
        }

        // verifica se a câmera já foi criada
        if (mCameraSource != null) {
            // After a failed start the source is released and the screen closes, so the caller
            // gets the cancelled result.
            try {
                mPreview.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                mCameraSource.release();
                mCameraSource = null;
                finish();
            }
        }
    }

    /**
     * Sizes a square frame at 80% of the screen width in portrait, or of the height in landscape.
     * The four margin views fill the rest of the screen. Example at 1080x1920 portrait: the frame
     * is 1080/5*4 = 864, top and bottom margins are (1920-864)/2 = 528, left and right are
     * (1080-864)/2 = 108. In landscape at 1920x1080 the frame is again 864, with side margins of
     * 528 and top and bottom margins of 108.
     */
    private void definirDelimitadorBarcode(int orientation) {
        // a view do "delimitador" deve ter 80% da largura da tela (ou da
        // altura, em paisagem)
        int width, height, delimitadorDimensao;
        width = getResources().getDisplayMetrics().widthPixels;
        // Dividing before multiplying truncates first: a width of 1081 also gives 216*4 = 864.
        delimitadorDimensao = width / 5 * 4;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            height = getResources().getDisplayMetrics().heightPixels;
            delimitadorDimensao = height / 5 * 4;
        }

        // recupera o layout de parâmetros do delimitador
        RelativeLayout.LayoutParams delimitadorParams =
            (RelativeLayout.LayoutParams) delimitador.getLayoutParams();

        // define a largura e a altura da view "delimitador"
        delimitadorParams.width = delimitadorDimensao;
        delimitadorParams.height = delimitadorDimensao;
        delimitador.setLayoutParams(delimitadorParams);
        // Keeps the frame drawn above the margin views and the preview.
        delimitador.bringToFront();

        // recupera o layout de parâmetros da view de preenchimento top
        RelativeLayout.LayoutParams fundoTopParams =
            (RelativeLayout.LayoutParams) layoutFundoTop.getLayoutParams();

        // Addiciona a view para que se alinhe no topo do seu pai
        fundoTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // define a altura da view de preenchimento
        fundoTopParams.height = (getResources().getDisplayMetrics().heightPixels - delimitadorDimensao) / 2;

        layoutFundoTop.setLayoutParams(fundoTopParams);

        // recupera o layout de parâmetros da view de preenchimento right
        RelativeLayout.LayoutParams fundoParamsRight =
            (RelativeLayout.LayoutParams)layoutFundoRight.getLayoutParams();

        // adiciona a view para que se alinhe ao lado direito e centralizado
        fundoParamsRight.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Side margins are centred vertically and as tall as the frame, so they fill only the band
        // between the top and bottom margins.
        fundoParamsRight.addRule(RelativeLayout.CENTER_VERTICAL);

        fundoParamsRight.width = (getResources().getDisplayMetrics().widthPixels - delimitadorDimensao) / 2;
        fundoParamsRight.height = delimitadorDimensao;

        layoutFundoRight.setLayoutParams(fundoParamsRight);

        // recupera o layout de parâmetros da view de preenchimento bottom
        RelativeLayout.LayoutParams fundoParamsBottom =
            (RelativeLayout.LayoutParams)layoutFundoBottom.getLayoutParams();

        // adiciona a view para que se alinhe ao fundo do seu pai
        fundoParamsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        fundoParamsBottom.height = (getResources().getDisplayMetrics().heightPixels - delimitadorDimensao) / 2;

        layoutFundoBottom.setLayoutParams(fundoParamsBottom);

        // recupera o layout de parâmetros da view de preenchimento left
        RelativeLayout.LayoutParams fundoParamsLeft =
            (RelativeLayout.LayoutParams)layoutFundoLeft.getLayoutParams();

        // adiciona a view para que se alinhe ao lado esquerdo e centralizado
        fundoParamsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        fundoParamsLeft.addRule(RelativeLayout.CENTER_VERTICAL);

        fundoParamsLeft.width = (getResources().getDisplayMetrics().widthPixels - delimitadorDimensao) / 2;
        fundoParamsLeft.height = delimitadorDimensao;

        layoutFundoLeft.setLayoutParams(fundoParamsLeft);
    }

    /**
     * The marker views are looked up on every detection and kept in fields.
     * esconderMarcadorRectBarcode depends on those fields.
     */
    private void mostrarMarcadorRectBarcode() {
        // resgata as views referente aos pontos que delimitam a barcode e
        // exibe na tela quando o barcode for detectado
        barcodeRectMark1 = (ImageView)findViewById(R.id.pontoRectBracode1);
        barcodeRectMark2 = (ImageView)findViewById(R.id.pontoRectBracode2);
        barcodeRectMark3 = (ImageView)findViewById(R.id.pontoRectBracode3);
        barcodeRectMark4 = (ImageView)findViewById(R.id.pontoRectBracode4);

        // setX/setY place each marker's top-left corner on a corner of the box, so the markers
        // extend right and down from those points.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (barcodeRectMark1 != null) {
                    // exibe o primeiro ponto referente a seção
                    barcodeRectMark1.setX(barcodeLeft);
                    barcodeRectMark1.setY(barcodeTop);
                    barcodeRectMark1.setVisibility(View.VISIBLE);
                    barcodeRectMark1.bringToFront();
                }

                if (barcodeRectMark2 != null) {
                    // exibe o segundo ponto referente a seção
                    barcodeRectMark2.setX(barcodeRight);
                    barcodeRectMark2.setY(barcodeTop);
                    barcodeRectMark2.setVisibility(View.VISIBLE);
                    barcodeRectMark2.bringToFront();
                }

                if (barcodeRectMark3 != null) {
                    // exibe o terceiro ponto referente a seção
                    barcodeRectMark3.setX(barcodeLeft);
                    barcodeRectMark3.setY(barcodeBottom);
                    barcodeRectMark3.setVisibility(View.VISIBLE);
                    barcodeRectMark3.bringToFront();
                }

                if (barcodeRectMark4 != null) {
                    // exibe o quarto ponto referente a seção
                    barcodeRectMark4.setX(barcodeRight);
                    barcodeRectMark4.setY(barcodeBottom);
                    barcodeRectMark4.setVisibility(View.VISIBLE);
                    barcodeRectMark4.bringToFront();
                }
            }
        });
    }

    /**
     * The fields stay null until the first detection. Hiding before then does nothing.
     */
    private void esconderMarcadorRectBarcode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (barcodeRectMark1 != null) {
                    // esconde o primeiro ponto referente a seção
                    barcodeRectMark1.setVisibility(View.GONE);
                }

                if (barcodeRectMark2 != null) {
                    // esconde o segundo ponto referente a seção
                    barcodeRectMark2.setVisibility(View.GONE);
                }

                if (barcodeRectMark3 != null) {
                    // esconde o terceiro ponto referente a seção
                    barcodeRectMark3.setVisibility(View.GONE);
                }

                if (barcodeRectMark4 != null) {
                    // esconde o quarto ponto referente a seção
                    barcodeRectMark4.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Verifica a espaço em memória disponível no dispositivo. Caso o espaço
     * em memória seja menor ou igual a 10% o retorno é "true" e "false" em
     * qualquer outro caso.
     *
     * @return "true" quando o espaço em mémória for menor ou igual a 10% e
     * "false" em qualquer outro caso.
     */
    private boolean isStorageLow() {
        File path = BarcodeActivity.this.getCacheDir();
        // Integer percentage of free cache space, truncated: 5 GB usable of 64 GB gives 500/64 =
        // 7, which counts as low. 10.9% truncates to 10 and also counts as low, because only more
        // than 10 is enough.
        long usable = path.getUsableSpace() * 100L / path.getTotalSpace();

        return !(usable > 10L);
    }

    private void reiniciaCamera() {
        if (mPreview != null) {
            mPreview.stop();
        }

        // Restarts with the same camera source, after rerunning the Play Services check.
        startCameraSource();
    }
}
