/*
 * Password-recovery dialog for EntrarContaActivity. It picks its message from the application's
 * login mode, collects one text value and returns it through onReturnEnviarEmail. onCreateDialog
 * builds the alert, and onResume replaces the OK click handler so an empty field shows a toast and
 * keeps the dialog open. A filled field is passed to the host, and then the dialog is dismissed.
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

public class EsqueciSenhaDialogFragment extends RalratroPlazaDialogFragment {
	
	public static final int DIALOG_FRAGMENT = 1214;
	
	private EditText editTextEmail;
	private String email;
	private String erro;
	
	public static EsqueciSenhaDialogFragment newInstance() {
		EsqueciSenhaDialogFragment dialogFragment = new EsqueciSenhaDialogFragment();
        return dialogFragment;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The default message is used when neither single-field login mode is active. Email-only
		// is checked first, so it wins if both flags are true.
		int mensagem = R.string.esqueci_senha_mensagem;
		if (RalratroPlazaApplication.isLoginSomenteEmail()){
			mensagem = R.string.esqueci_senha_mensagem_informe_email;
		}else if (RalratroPlazaApplication.isLoginSomenteCPF()){
			mensagem = R.string.esqueci_senha_mensagem_informe_cpf;
		}
		builder.setTitle(getString(R.string.recuperar_senha));
		builder.setMessage(mensagem);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.esqueci_minha_senha_dialog, null);

		// The same input is used whichever message asks for email or CPF.
		editTextEmail = dialogView.findViewById(R.id.esqueci_minha_senha_email);
		
		// Left empty so onResume can install a handler that does not dismiss on validation
		// failure.
		builder.setView(dialogView).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
				}).setNegativeButton(R.string.cancelar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EsqueciSenhaDialogFragment.this.getDialog().cancel();
					}
				});

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		AlertDialog d = (AlertDialog) getDialog();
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
					((EntrarContaActivity)getActivity()).onReturnEnviarEmail(email);
					EsqueciSenhaDialogFragment.this.getDialog().dismiss();
				}
			}
		});
	}
	
	/**
	 * Rejects only empty input, with no email or CPF format check; erro is cleared on every call.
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
