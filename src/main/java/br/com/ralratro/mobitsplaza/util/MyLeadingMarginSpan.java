package br.com.ralratro.mobitsplaza.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Classe que implementa um objeto modelo para separacao da margem do texto.
 * Este objeto e utilizado na funcao tryFlowText().
 */
public class MyLeadingMarginSpan implements LeadingMarginSpan.LeadingMarginSpan2 {
	/**
	 * Valor da margem em pixels
	 */
	private int margin;
	/**
	 * Numero de linhas referentes a margem
	 */
	private int lines;
	
	/**
	 * Constutor da classe definindo os atributos lines(número de linhas) e margin(margem)
	 * @param lines - Número de linhas que recebem a margem
	 * @param margin - Tamanho da margem para o texto fluir
	 */
    public MyLeadingMarginSpan(int lines, int margin) {
        this.margin = margin;
        this.lines = lines;
    }
    
    /**
     * Metodo da interface que recebe o boolean true ou false e retorna um inteiro.
     * Retorna a margem da linha caso seja a primeira linha, caso contrário retorna 0.
     */
	@Override
    public int getLeadingMargin(boolean first) {
        // With LeadingMarginSpan2, "first" is true for each of the first getLeadingMarginLineCount
        // lines. The margin therefore covers every line beside the image.
        if (first) {
            return margin;
        }
        return 0;
    }
	
	/**
     * Metodo da interface que retorna o numero de linhas que recebem a margem.
     */
    @Override
    public int getLeadingMarginLineCount() {
        return lines;
    }
    
    /**
     * Metodo que define o texto que irá fluir ao redor da imagem.
     * 
     * @param text - texto a ser exibido
     * @param imgView - imagem ao lado da qual o texto flui
     * @param txt - textview do texto a ser exibido
     * @param disp - tamanho da resolucao do display
     * @param margem - tamanho da margem referente a distancia do icone
     */
    public static void tryFlowText(String text, View imgView, TextView txt, Display disp, int margem){
    	// If LeadingMarginSpan2 cannot be loaded, this returns without setting any text, so the
    	// caller must set it.
    	boolean sdkGTcupcake = false;
    	try {
	    	Class.forName("android.text.style.LeadingMarginSpan$LeadingMarginSpan2");
	    	sdkGTcupcake = true;
	    } catch (Exception e) {
	    	sdkGTcupcake = false;
	    }
    	
    	if (!sdkGTcupcake){  return; }
    	
        imgView.measure(disp.getWidth(), disp.getHeight());
        int height = imgView.getMeasuredHeight();
        int width = imgView.getMeasuredWidth();
        // Example: an image 120 px wide with margem 10 gives a 130 px margin.
        width = width + margem;
        
        txt.measure(width, height);
        // The text size stands in for line height and ignores line spacing, so the line count is
        // approximate.
        float lineHeight = txt.getPaint().getTextSize();
        int padding = txt.getTotalPaddingTop();
        
        // Example: an image 200 px high with 20 px top padding and text size 30 gives round(180 /
        // 30) = 6 lines.
        int lines = 0;
        
        //computa o numero de linhas que a imagem ocupará
        lines = Math.round((float)(height-padding)/lineHeight);
        
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new MyLeadingMarginSpan(lines, width), 0, ss.length(), 0);
        txt.setText(ss);
        
        android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txt.getLayoutParams();
        // Clearing RIGHT_OF lets the text span the full width beside the image. The cast requires
        // a RelativeLayout parent.
        lp.getRules()[RelativeLayout.RIGHT_OF] = 0;
    }

	/**
	 * Nothing is drawn; the span only reserves space.
	 */
	@Override
	public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir,
			int top, int baseline, int bottom, CharSequence text, int start,
			int end, boolean first, Layout layout) {
	}
}
