package br.com.ralratro.mobitsplaza;

import androidx.fragment.app.DialogFragment;

/**
 * Classe base para os diálogos do app. The router finds a "&lt;Nome&gt;DialogFragment" by name
 * when a menu item has no activity, creates it with newInstance() and shows it, so every subclass
 * needs a public no-argument constructor.
 */
public class RalratroPlazaDialogFragment extends DialogFragment {

    public RalratroPlazaDialogFragment() {
        super();
    }

}
