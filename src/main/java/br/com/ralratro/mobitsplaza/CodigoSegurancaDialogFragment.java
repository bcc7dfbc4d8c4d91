/*
 * Dialog asking for a security code: it builds an AlertDialog with one text field, and in onResume
 * replaces the OK button's handler so that an empty code shows a toast and keeps the dialog open.
 * A non-empty code is stored, the attaching activity (which must implement
 * CodigoSegurancaDialogListener) is notified, and the dialog closes; the host reads the value back
 * through getCodigoSeguranca.
 */
package br.com.ralratro.mobitsplaza;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public class CodigoSegurancaDialogFragment extends RalratroPlazaDialogFragment {

	public interface CodigoSegurancaDialogListener {
		void onDialogPositiveClick(CodigoSegurancaDialogFragment dialog);
	}

	private CodigoSegurancaDialogListener mListener;
	private EditText editTextCodigo;
	/**
	 * Null until OK is pressed with a non-empty code.
	 */
	private String codigoSeguranca;
	private String erro;

	public String getCodigoSeguranca() {
		return codigoSeguranca;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.codigo_seguranca));

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View codigoSeguranca = inflater.inflate(R.layout.codigo_seguranca_cartao_dialog, null);
		editTextCodigo = (EditText) codigoSeguranca.findViewById(R.id.numero_codigo_seguranca);

		builder.setView(codigoSeguranca)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			// Left empty because onResume swaps this handler out; AlertDialog closes itself after
			// its own button handlers run, which would close the dialog even on an error.
			public void onClick(DialogInterface dialog, int id) {

			}
		})
		.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				getDialog().cancel();
			}
		});
		return builder.create();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener, or attaching fails with a
			// ClassCastException.
			mListener = (CodigoSegurancaDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ValidadeCartaoDialogListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The button exists only once the dialog has been shown, which has happened by the time
		// onResume runs.
		AlertDialog d = (AlertDialog) getDialog();
		Button positiveButton = (Button) d.getButton(Dialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (codigoComErro()) {
					Toast toast = Toast.makeText(getActivity(), erro, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				} else {
					codigoSeguranca = editTextCodigo.getText().toString();
					mListener.onDialogPositiveClick(CodigoSegurancaDialogFragment.this);
					getDialog().dismiss();
				}
			}
		});
	}

	/**
	 * Only emptiness is checked; any non-empty text is accepted.
	 */
	private boolean codigoComErro() {
		erro = "";
		boolean retorno = false;

		if (editTextCodigo.length() == 0) {
			retorno = true;
			erro = getString(R.string.cod_seguranca_vazio);
		}

		return retorno;
	}
}
