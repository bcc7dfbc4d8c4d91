/*
 * Builds the loyalty statement screen from a Cliente constructed with the host activity. It
 * inflates one row per statement item and fills a summary of balance, plan, validity, expiring
 * points and point totals. All the work happens in preencherTela, called from onCreateView, so the
 * view shows the Cliente data available each time the view is created.
 */
package br.com.ralratro.mobitsplaza;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ralratro.mobitsplaza.model.Cliente;
import br.com.ralratro.mobitsplaza.model.ItemExtratoFidelidade;

public class ExtratoFidelidadeFragment extends RalratroPlazaFragment {

    private TextView saldo, plano, validade, dataExpiracao, saldoExpirar, totalAcumulado, totalExpirado, totalUtilizado;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.extrato_fidelidade_frag, container, false);
        view = preencherTela(view);
        return view;
    }

    private View preencherTela(View v) {
        // No data comes in through fragment arguments; everything shown is read from this Cliente.
        Cliente c = new Cliente(getActivity());

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.fidelidade_layout_extrato);
        // A null statement list leaves the item container empty while the summary below is still
        // filled.
        if (c.getExtrato() != null) {
            for (ItemExtratoFidelidade item : c.getExtrato()) {
                // Rows are inflated with no parent, so the inflater ignores the row root's layout
                // attributes and addView gives it the LinearLayout's default parameters.
                View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.item_extrato_fidelidade, null);
                TextView descricao = (TextView) v2.findViewById(R.id.fidelidade_extrato_item);
                descricao.setText(item.getDescricao());
                TextView data = (TextView) v2.findViewById(R.id.fidelidade_extrato_data);
                // For a date 10/01 expiring 10/07 this yields "10/01 | ", then the expira_em text,
                // a space and 10/07; without an expiry only the date shows.
                StringBuilder builder = new StringBuilder(item.getData());
                if (item.getDataExpiracao() != null) {
                    builder.append(" | ");
                    builder.append(getString(R.string.expira_em));
                    builder.append(" ");
                    builder.append(item.getDataExpiracao());
                }
                data.setText(builder.toString());
                TextView pontos = (TextView) v2.findViewById(R.id.fidelidade_extrato_pontos);
                // A null point count, like a null current balance below, is shown as a dash
                // instead of the text null that String.valueOf would give.
                if (item.getPontos() != null) {
                    pontos.setText(String.valueOf(item.getPontos()));
                } else {
                    pontos.setText("-");
                }
                layout.addView(v2);
            }
        }
        saldo = (TextView) v.findViewById(R.id.fidelidade_saldo_final);
        if (c.getSaldoAtual() != null) {
            saldo.setText(String.valueOf(c.getSaldoAtual()));
        } else {
            saldo.setText("-");
        }
        plano = (TextView) v.findViewById(R.id.fidelidade_plano);
        plano.setText(c.getModalidade());
        validade = (TextView) v.findViewById(R.id.fidelidade_validade);
        View validadeLayout = v.findViewById(R.id.validadeLayout);
        // The whole validity block is hidden when validity is null or empty, not just its text.
        if (c.getValidade() != null && !c.getValidade().isEmpty()) {
            validadeLayout.setVisibility(View.VISIBLE);
            validade.setText(c.getValidade());
        } else {
            validadeLayout.setVisibility(View.GONE);
        }
        dataExpiracao = (TextView) v.findViewById(R.id.fidelidade_data_expiracao);
        dataExpiracao.setText(c.getDataExpirar());
        saldoExpirar = (TextView) v.findViewById(R.id.fidelidade_saldo_expirar);
        saldoExpirar.setText(String.valueOf(c.getSaldoExpirar()));
        totalAcumulado = (TextView) v.findViewById(R.id.fidelidade_total_acumulado);
        totalAcumulado.setText(String.valueOf(c.getPontosAcumulados()));
        totalExpirado = (TextView) v.findViewById(R.id.fidelidade_total_expirado);
        totalExpirado.setText(String.valueOf(c.getPontosExpirados()));
        totalUtilizado = (TextView) v.findViewById(R.id.fidelidade_total_utilizado);
        totalUtilizado.setText(String.valueOf(c.getPontosUtilizados()));
        return v;
    }
}
