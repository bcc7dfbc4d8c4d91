/*
 * Base for parking fragments that pay a ticket read by the camera. escanearCodigoBarras logs an
 * analytics event and starts BarcodeActivity for a result with the wanted format.
 * onActivityResult, on success with data, stores the barcode's displayValue in codBarraString and
 * then calls the subclass's pagarTicketLeitor. limparCampos resets that string.
 */
package br.com.ralratro.mobitsplaza;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

public abstract class EstacionamentoFragment extends RalratroPlazaFragment {

    /**
     * Matched in onActivityResult, so only this fragment's scanner result starts a payment.
     */
    private static final int REQUEST_BARCODE = 1001;

    protected String codBarraString;


    protected void limparCampos() {
        codBarraString = "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and a success status must match. A cancelled or failed scan leaves
        // codBarraString unchanged.
        if (requestCode == REQUEST_BARCODE && resultCode == CommonStatusCodes.SUCCESS) {
            if (data != null) {
                Barcode barcodeResult = data.getParcelableExtra("Barcode");
                // codBarraString is set before pagarTicketLeitor runs, so the subclass reads the
                // scanned value from it.
                codBarraString = barcodeResult.displayValue;

                pagarTicketLeitor();
            }
        }
    }

    public void escanearCodigoBarras(int formatoCodigoBarras) {
        Bundle bundle = new Bundle();
        bundle.putString("categoria", truncarFirebase(getString(R.string.ga_estacionamento)));
        bundle.putString("item_tipo", truncarFirebase(getString(R.string.ga_ticket)));

        getmFirebaseAnalytics().logEvent("escanear_item", bundle);

        Intent barcodeIntent = new Intent(getActivity().getApplicationContext(), BarcodeActivity.class);

        barcodeIntent.putExtra("AutoFocus", true);
        barcodeIntent.putExtra("UseFlash", false);
        barcodeIntent.putExtra("BarcodeFormat", formatoCodigoBarras);
        // The extras set focus, flash, the barcode format to look for and the prompt shown to the
        // user.
        barcodeIntent.putExtra("BarcodeMessage", getString(R.string.ep_aponte_camera_barcode));

        startActivityForResult(barcodeIntent, REQUEST_BARCODE);
    }

    protected abstract void pagarTicketLeitor();

    protected boolean verificarTicketValido(String numeroTicket) {
        // Accepts every ticket number, including an empty one, unless a subclass overrides it.
        return true;
    }
}
