/*
 * Asks for an email address to recover a password and hands it to a LoginNTKActivity host.
 * onCreateDialog builds the alert with one input and OK/cancel buttons. onResume then replaces the
 * OK click handler, so an empty field shows a toast at the top and keeps the dialog open. A filled
 * field is sent to the host's iniciarConexaoEsqueciMinhaSenha, and the dialog is dismissed. The
 * input is never prefilled.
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

public class EsqueciMinhaSenhaNTKDialogFragment extends RalratroPlazaDialogFragment {
	
	private EditText editTextEmail;
	private String email;
	private String erro;
	
	public static EsqueciMinhaSenhaNTKDialogFragment newInstance() {
		EsqueciMinhaSenhaNTKDialogFragment dialogFragment = new EsqueciMinhaSenhaNTKDialogFragment();
        return dialogFragment;
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(getString(R.string.recuperar_senha));
		builder.setMessage(R.string.esqueci_senha_mensagem_ntk);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.esqueci_minha_senha_dialog, null);

		editTextEmail = dialogView.findViewById(R.id.esqueci_minha_senha_email);
		
		// Left empty because onResume installs the real handler, which keeps AlertDialog from
		// dismissing automatically when validation fails.
		builder.setView(dialogView).setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
				}).setNegativeButton(R.string.cancelar,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						EsqueciMinhaSenhaNTKDialogFragment.this.getDialog().cancel();
					}
				});

		return builder.create();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		AlertDialog d = (AlertDialog) getDialog();
		// Available only after the dialog is shown, which DialogFragment has done before onResume.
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
					((LoginNTKActivity)getActivity()).iniciarConexaoEsqueciMinhaSenha(email);
					EsqueciMinhaSenhaNTKDialogFragment.this.getDialog().dismiss();
				}
			}
		});
	}
	
	/**
	 * Only an empty field is rejected; any non-empty text, whatever its format, passes.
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
