/*
 * Asks for an email address to recover a password and hands it to a LoginMobilicidadeActivity
 * host. onCreateDialog builds the alert with one input and OK/cancel buttons. onResume first fills
 * the input from the value given to setEmail, locking it when that value is non-empty. It then
 * replaces the OK click handler, so an empty field shows a toast and keeps the dialog open. A
 * filled field is sent to the host's iniciarConexaoEsqueciMinhaSenha and the dialog is dismissed.
 */
package br.com.ralratro.mobitsplaza;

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

public class EsqueciMinhaSenhaMobilicidadeDialogFragment extends RalratroPlazaDialogFragment {
	
	private EditText editTextEmail;
	/**
	 * Prefill value from setEmail; on submit it is overwritten with the typed text.
	 */
	private String email;
	private String erro;
	
	public static EsqueciMinhaSenhaMobilicidadeDialogFragment newInstance() {
		EsqueciMinhaSenhaMobilicidadeDialogFragment dialogFragment = new EsqueciMinhaSenhaMobilicidadeDialogFragment();
        return dialogFragment;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.recuperar_senha));
		builder.setMessage(R.string.mobilicidade_esqueci_senha_mensagem);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.esqueci_minha_senha_dialog, null);

		editTextEmail = dialogView.findViewById(R.id.esqueci_minha_senha_email);
		
		// Left empty because onResume installs the real handler; a handler set here would let
		// AlertDialog dismiss on every click, even with an empty field.
		builder.setView(dialogView).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
				}).setNegativeButton(R.string.cancelar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EsqueciMinhaSenhaMobilicidadeDialogFragment.this.getDialog().cancel();
					}
				});

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so typed text is replaced by the stored email each time the dialog
		// resumes.
		editTextEmail.setText(email);
		
		// A prefilled address cannot be edited; with no prefill the field stays editable.
		if(editTextEmail.getText() != null && editTextEmail.getText().length() > 0)
			editTextEmail.setEnabled(false);
		
		AlertDialog d = (AlertDialog) getDialog();
		// The button exists only once the dialog is shown, which DialogFragment has done before
		// onResume.
		Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (emailComErro()) {
					Toast toast = Toast.makeText(getActivity(), erro, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 0);
					toast.show();
				} else {
					email = editTextEmail.getText().toString();
					((LoginMobilicidadeActivity)getActivity()).iniciarConexaoEsqueciMinhaSenha(email);
					EsqueciMinhaSenhaMobilicidadeDialogFragment.this.getDialog().dismiss();
				}
			}
		});
	}

	/**
	 * Must be called before the dialog resumes to take effect.
	 */
	public void setEmail(String email) {
		this.email = email;
	}
	
	/**
	 * Checks only that the field is non-empty, not the address format; erro is reset on each call
	 * so a stale message is never shown.
	 */
	private boolean emailComErro() {
		erro = "";

		boolean retorno = false;

		if (editTextEmail.length() == 0) {
			retorno = true;
			erro = getString(R.string.email_preencha);
		}

		return retorno;
	}

}
