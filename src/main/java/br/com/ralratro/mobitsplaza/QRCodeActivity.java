/*
 * Starts a QR-code scan in BarcodeActivity and shows the result as one tappable action that
 * depends on the decoded content type: call a phone number, write an email, send an SMS, open a
 * URL, or else just show the text. comecarCaptura launches the scanner with REQUEST_BARCODE, and
 * onActivityResult passes a successful Barcode to preencherComResultado. That method first hides
 * every result view with esconderTodasViews, then shows and wires only the matching one. Each
 * action logs a Firebase event before running.
 */
package br.com.ralratro.mobitsplaza;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ralratro.mobitsplaza.util.AnalyticsUtils;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public class QRCodeActivity extends RalratroPlazaFragmentActivity {
    private static final String SMS_BODY = "sms_body";
    private static final String TYPE_DE_SMS = "vnd.android-dir/mms-sms";
    /**
     * Links the scan launched in comecarCaptura to its result in onActivityResult.
     */
    private static final int REQUEST_BARCODE = 1001;
    private static final String ADDRESS = "address";
    private Button btTel, btSms, btMail, btSite;
    private TextView viewResultado;
    private LinearLayout resultadoLayout;
    private ImageView viewQRCodeImgFixa;
    /**
     * Kept in a field so the call button's listener uses the number parsed for the latest scan.
     */
    private String telefone;
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qrcode);

        resultadoLayout = (LinearLayout) findViewById(R.id.qrcode_result);
        viewResultado = (TextView) findViewById(R.id.qrcode_default_result);
        btSite = (Button) findViewById(R.id.qrcode_result_site);
        btSms = (Button) findViewById(R.id.qrcode_result_sms);
        btMail = (Button) findViewById(R.id.qrcode_result_email);
        btTel = (Button) findViewById(R.id.qrcode_result_tel);
        viewQRCodeImgFixa = (ImageView) findViewById(R.id.qrcode_img_qrcode_fixa);

        // Before any scan, only the default text and the fixed QR image are visible.
        mostrarTextoPadrao();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //manda relatorio para GA
        AnalyticsUtils.sendScreenView(this, getString(R.string.ga_qr_code));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_BARCODE) {
            // Cancelled or failed scans, and successful ones without data, leave the screen as it
            // was.
            if (resultCode == CommonStatusCodes.SUCCESS) {
                if (data != null) {
                    // The extra key must match the name BarcodeActivity uses to return the decoded
                    // code.
                    Barcode barcode = data.getParcelableExtra("Barcode");
                    preencherComResultado(barcode);
                }
            }
        }
    }

    /**
     * Its public signature, taking a View, lets a layout bind it directly as a click handler.
     */
    public void capturar(View v) {
        comecarCaptura();
    }

    protected void comecarCaptura() {
        //grava informação no Firebase
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
        getmFirebaseAnalytics().logEvent("capturar_qrcode", bundle);
        // Utiliza o componente para realizar a decodificação do barcode
        Intent intent = new Intent(this, BarcodeActivity.class);
        intent.putExtra("AutoFocus", true);
        intent.putExtra("UseFlash", false);
        // Asks the scanner to look for QR codes only, with autofocus on and flash off.
        intent.putExtra("BarcodeFormat", Barcode.QR_CODE);

        // Inicializa o Intent
        startActivityForResult(intent, REQUEST_BARCODE);
    }

    private void mostrarTextoPadrao() {
        esconderTodasViews();
        viewResultado.setVisibility(View.VISIBLE);
        viewQRCodeImgFixa.setVisibility(View.VISIBLE);
    }

    private void preencherComResultado(Barcode barcode) {
        //grava informação no Firebase
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
        bundle.putString("sucesso", truncarFirebase(getString(R.string.ga_sucesso_sim)));
        getmFirebaseAnalytics().logEvent("capturar_qrcode_concluido", bundle);

        ImageView img = (ImageView) findViewById(R.id.qrcode_result_img);
        // Set for every content type, including plain text.
        img.setImageResource(R.drawable.qrcode);

        if (barcode.valueFormat == Barcode.PHONE) { //telefone
            esconderTodasViews();
            resultadoLayout.setVisibility(View.VISIBLE);
            btTel.setVisibility(View.VISIBLE);

            // Drops a scheme prefix such as "tel:". For example, "tel:5551234" splits into ["tel",
            // "5551234"], and the button shows "5551234". A value without a colon is used whole.
            String[] numero = barcode.displayValue.split(":");

            telefone = barcode.displayValue;

            if (numero.length > 1) {
                telefone = numero[1];
            }

            btTel.setText(telefone);

            btTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //grava informação no Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_telefone)));
                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                    ligarParaNumero(telefone);
                }
            });
        } else if (barcode.valueFormat == Barcode.EMAIL) {
            esconderTodasViews();
            resultadoLayout.setVisibility(View.VISIBLE);
            btMail.setVisibility(View.VISIBLE);

            String[] emailArray = barcode.displayValue.split(":");

            this.email = barcode.displayValue;

            if (emailArray.length > 1) {
                this.email = emailArray[1];
            }
            btMail.setText(this.email);
            btMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //grava informação no Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_email)));
                    getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);
                    enviarEmail(email);
                }
            });
        } else if (barcode.valueFormat == Barcode.SMS) {
            esconderTodasViews();
            resultadoLayout.setVisibility(View.VISIBLE);
            btSms.setVisibility(View.VISIBLE);
            btSms.setText(barcode.displayValue);

            // SMS sending is wired only on smaller screens; on large screens the number is shown
            // but the button is made unclickable.
            if(!RalratroPlazaApplication.ehLargeScreenOuMaior()) {
                btSms.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //grava informação no Firebase
                        Bundle bundle = new Bundle();
                        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                        bundle.putString("aplicativo", truncarFirebase(getString(R.string.ga_sms)));
                        getmFirebaseAnalytics().logEvent("abrir_aplicativo", bundle);

                        try {
                            TelephonyManager smTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                            // An unknown SIM state is let through as well, so only a known
                            // not-ready state shows the cannot-send message.
                            if (smTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY || smTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
                                String mensagem = barcode.displayValue;

                                // The value is split as prefix:number:body. For example,
                                // "SMSTO:123:hi:there" gives four parts, so the loop rejoins parts
                                // 2 and 3 as "hi:there" and restores colons in the body. With
                                // three parts the body is part 2, and with two it is empty.
                                String[] smsArray = mensagem.split(":");

                                String corpo = new String();

                                if (smsArray.length > 3) {
                                    for (int i = 2; i < smsArray.length; i++) {
                                        corpo += (i > 2 ? ":" : "") + smsArray[i];
                                    }
                                } else if (smsArray.length > 2) {
                                    corpo = smsArray[2];
                                }

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The generic SMS/MMS MIME type with ACTION_VIEW opens the
                                // messaging app with address and body filled in but not sent.
                                intent.setType(TYPE_DE_SMS);
                                intent.putExtra(ADDRESS, smsArray[1]);
                                intent.putExtra(SMS_BODY, corpo);
                                startActivity(intent);
                            } else {
                                Toast.makeText(QRCodeActivity.this, getResources().getText(R.string.erro_impossivel_enviar_mensagem), Toast.LENGTH_LONG).show();
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(QRCodeActivity.this, getResources().getText(R.string.erro_ao_enviar_mensagem), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                btSms.setClickable(false);
            }

        } else if (barcode.valueFormat == Barcode.URL) {
            esconderTodasViews();
            resultadoLayout.setVisibility(View.VISIBLE);
            btSite.setVisibility(View.VISIBLE);
            btSite.setText(barcode.displayValue);

            btSite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //grava informação no Firebase
                    Bundle bundle = new Bundle();
                    bundle.putString("categoria", truncarFirebase(getString(R.string.ga_qr_code)));
                    bundle.putString("mini_browser", truncarFirebase(getString(R.string.ga_sucesso_sim)));
                    getmFirebaseAnalytics().logEvent("abrir_navegador", bundle);
                    // The router resolves which concrete activity class shows web pages, and the
                    // scanned URL is passed unchanged as the "url" extra.
                    final Class exibirSiteClass = RalratroPlazaApplication.getRoteador().
                            encontrarActivityQueCorrespondeA(ExibirSiteActivity.class, false).getClass();
                    Intent intent = new Intent(QRCodeActivity.this, exibirSiteClass);
                    intent.putExtra("url", barcode.displayValue);
                    startActivity(intent);
                }
            });

        } else {
            // Any other content type, such as plain text, is shown as text in the default result
            // view.
            esconderTodasViews();
            viewResultado.setVisibility(View.VISIBLE);
            viewResultado.setText(barcode.displayValue);
        }
    }

    /**
     * Called first by every result branch, so only one result type is ever visible at a time.
     */
    private void esconderTodasViews() {
        resultadoLayout.setVisibility(View.GONE);
        btSite.setVisibility(View.GONE);
        btSms.setVisibility(View.GONE);
        btTel.setVisibility(View.GONE);
        btMail.setVisibility(View.GONE);
        viewResultado.setVisibility(View.GONE);
        viewQRCodeImgFixa.setVisibility(View.GONE);
    }

    private void enviarEmail(String emailDestino) {
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailDestino});
            // Opens a chooser titled with the address. Any failure, including no app to handle it,
            // ends in a short toast.
            startActivity(Intent.createChooser(i, emailDestino));
        } catch (Exception e) {
            Toast.makeText(this, R.string.erro_ao_enviar_email, Toast.LENGTH_SHORT).show();
        }
    }
}
