package br.com.ralratro.mobitsplaza.componente;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Span que aplica uma fonte dos assets a um trecho de texto (títulos da action bar, itens do
 * menu). Each font file is loaded once and kept for the life of the process.
 */
public class TypefaceSpan extends MetricAffectingSpan {

	private static final String TAG = "TypefaceSpan";

	private static final Map<String, Typeface> fontesCarregadas = new HashMap<String, Typeface>();

	private final Typeface typeface;

	/**
	 * caminhoFonte is a path inside assets, e.g. "fonts/Roboto-Bold.ttf". An empty path or a
	 * missing file leaves the text in its current typeface.
	 */
	public TypefaceSpan(Context context, String caminhoFonte) {
		this.typeface = carregarFonte(context, caminhoFonte);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		aplicarFonte(paint);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		aplicarFonte(paint);
	}

	private void aplicarFonte(TextPaint paint) {
		if (typeface == null) {
			return;
		}
		paint.setTypeface(typeface);
		// Same flag the custom-font widgets set, for smoother glyph positioning.
		paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
	}

	private static Typeface carregarFonte(Context context, String caminhoFonte) {
		if (context == null || caminhoFonte == null || caminhoFonte.length() == 0) {
			return null;
		}

		synchronized (fontesCarregadas) {
			Typeface fonte = fontesCarregadas.get(caminhoFonte);
			if (fonte == null) {
				try {
					fonte = Typeface.createFromAsset(context.getApplicationContext().getAssets(), caminhoFonte);
				} catch (RuntimeException e) {
					// A failed load is not cached, so a later span tries again.
					Log.e(TAG, "Fonte nao encontrada: " + caminhoFonte);
					return null;
				}
				fontesCarregadas.put(caminhoFonte, fonte);
			}
			return fonte;
		}
	}
}
