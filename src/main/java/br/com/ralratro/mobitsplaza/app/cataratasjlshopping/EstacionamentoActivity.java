/*
 * Parking screen. A fixed static list of floors, each with its own sectors, drives two spinners.
 * Choosing a floor reloads the sector spinner. Saving stores the two labels joined as "piso -
 * setor". Showing a saved spot splits that text back, collapses a repeated label, and adds the
 * saved date and time. The options layout and the saved-spot layout are shown one at a time.
 */
package br.com.ralratro.mobitsplaza.app.cataratasjlshopping;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.util.UtilData;

import java.util.ArrayList;

public class EstacionamentoActivity extends
		br.com.ralratro.mobitsplaza.EstacionamentoActivity {

	/**
	 * The list is filled once, when the class loads. Its order defines the floor spinner
	 * positions, and onItemSelected indexes the list directly by position.
	 */
	public static ArrayList<EstacionamentoHolder> opcoesVaga = new ArrayList<EstacionamentoHolder>();
	static {
		// @formatter:off
		ArrayList<String> setores = new ArrayList<String>();
		setores.add("Setor A");
		opcoesVaga.add(new EstacionamentoHolder("G1", setores));
		// A new list is created for each floor, so no two entries receive the same list object.
		setores = new ArrayList<String>();
		setores.add("Setor B");
		setores.add("Setor C");
		opcoesVaga.add(new EstacionamentoHolder("G2", setores));
		setores = new ArrayList<String>();
		// Extension entries use the same text for the floor and the sector. Saving one gives
		// "Extensão Verde - Extensão Verde", which exibirVagaSalva collapses.
		setores.add("Extensão Verde");
		opcoesVaga.add(new EstacionamentoHolder("Extensão Verde", setores));
		setores = new ArrayList<String>();
		setores.add("Extensão Azul");
		opcoesVaga.add(new EstacionamentoHolder("Extensão Azul", setores));
		setores = new ArrayList<String>();
		setores.add("Extensão Rosa");
		opcoesVaga.add(new EstacionamentoHolder("Extensão Rosa", setores));
		setores = new ArrayList<String>();
		setores.add("Setor D");
		setores.add("Setor E");
		setores.add("Setor F");
		opcoesVaga.add(new EstacionamentoHolder("G3", setores));
		setores = new ArrayList<String>();
		setores.add("Extensão Amarela");
		opcoesVaga.add(new EstacionamentoHolder("Extensão Amarela", setores));
		// @formatter:on
	}

	private LinearLayout opcoesVagaLayout;
	private LinearLayout vagaSalvaLayout;
	private Spinner pisoEstacionadoSpinner;
	private Spinner setorEstacionadoSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		opcoesVagaLayout = (LinearLayout) findViewById(R.id.estacionamento_opcoes_vaga);
		vagaSalvaLayout = (LinearLayout) findViewById(R.id.estacionamento_vaga_salva);

		pisoEstacionadoSpinner = (Spinner) findViewById(R.id.estacionamento_spinner_piso);
		setorEstacionadoSpinner = (Spinner) findViewById(R.id.estacionamento_spinner_setor);

		Button salvarVagaButton = (Button) findViewById(R.id.estacionamento_bt_salvar);
		salvarVagaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sector spinner holds only the chosen floor's sectors, because each floor
				// selection replaces its adapter.
				String piso = pisoEstacionadoSpinner.getSelectedItem()
						.toString();
				String setor = setorEstacionadoSpinner.getSelectedItem()
						.toString();
				// The " - " separator is the one exibirVagaSalva splits on.
				salvarVaga(piso + " - " + setor);
			}
		});

		Button limparVagaButton = (Button) findViewById(R.id.estacionamento_bt_limpar);
		limparVagaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				limparVagaSalva();
			}
		});
	}

	@Override
	protected void exibirOpcoesDeVaga() {
		super.exibirOpcoesDeVaga();
		// The labels are copied in list order, so spinner position i is opcoesVaga entry i.
		String[] pisos = new String[opcoesVaga.size()];
		int i = 0;
		for (EstacionamentoHolder vaga : opcoesVaga) {
			pisos[i] = vaga.piso;
			i++;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, pisos);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		pisoEstacionadoSpinner.setAdapter(adapter);
		pisoEstacionadoSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Selecting a floor rebuilds the sector spinner for that floor.
						preencherSetoresDoAndar(opcoesVaga.get(position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Picking a spot and showing a saved spot are mutually exclusive. exibirVagaSalva reverses
		// this toggle.
		opcoesVagaLayout.setVisibility(View.VISIBLE);
		vagaSalvaLayout.setVisibility(View.GONE);
	}

	@Override
	protected void exibirVagaSalva(String vaga, long dataHoraEstacionamento) {
		super.exibirVagaSalva(vaga, dataHoraEstacionamento);

		TextView vagaEstacionado = (TextView) findViewById(R.id.estacionamento_vaga_marcada);
		vagaEstacionado.setText(vaga);

		// Caso haja 2 textos iguais, fique apenas com 1
		String[] vagas = vaga.split(" - ");
		// For example, "G2 - Setor B" stays as it is, while "Extensão Azul - Extensão Azul"
		// becomes "Extensão Azul". Any split that does not give exactly two parts keeps the full
		// text.
		if (vagas.length > 0) {
			if (vagas.length == 2) {
				if (vagas[0].equals(vagas[1])) {
					vagaEstacionado.setText(vagas[0]);
				}
			}
		}

		TextView dataEstacionado = (TextView) findViewById(R.id.estacionamento_data_salvo);
		// The date and the time are both formatted from the same saved timestamp.
		dataEstacionado.setText(getString(R.string.salvo_em_as,
				UtilData.formatarDataParaDDMMYYYY(dataHoraEstacionamento),
				UtilData.formatarHoraParaHHMM(dataHoraEstacionamento)));

		opcoesVagaLayout.setVisibility(View.GONE);
		vagaSalvaLayout.setVisibility(View.VISIBLE);
	}

	protected void preencherSetoresDoAndar(EstacionamentoHolder vaga) {
		// The sectors are copied into an array for the adapter. Setting a new adapter replaces the
		// previous floor's choices.
		String[] setores = new String[vaga.setores.size()];
		int i = 0;
		for (String setor : vaga.setores) {
			setores[i] = setor;
			i++;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, setores);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setorEstacionadoSpinner.setAdapter(adapter);
		setorEstacionadoSpinner.invalidate();
	}

}
