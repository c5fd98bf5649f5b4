/*
 * Maps touch points on the Teclado to buttons for the non-overlapping interceptor base, reading
 * all geometry from the keyboard's TecladoConfigurationNovo. Grid rows and columns come from
 * matrizBotoneiras. getBotao turns a cell into the shared arrayBotoes entry through the
 * Botoneira's 1-based numero. The constructor needs the layout to be a Teclado whose configuration
 * is already set.
 */
package com.obvavo.app;

import android.widget.RelativeLayout;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;

public class InterceptadorTecla extends AbstractInterceptadorBotoesSemOverlap{
	
	Teclado teclado;
	TecladoConfigurationNovo tc;
	
	public InterceptadorTecla(RelativeLayout interceptador) {
		super(interceptador);
		teclado = (Teclado) interceptador;
		tc = teclado.tecladoConfiguration;
	}
	
	@Override
	protected float getLarguraTocavelBotao() {
		return tc.getLarguraTocavelBotao();
	}
	
	@Override
	protected float getAlturaTocavelBotao() {
		return tc.getAlturaTocavelBotao();
	}
	
	@Override
	public float getPosXInicialContainer(int idxLinha) {
		// The container starts half a horizontal gap left of the row's first key, so each touch
		// cell is centred on its key.
		return tc.matrizBotoneiras[idxLinha][0].getX() - tc.distanciaHorizontal/2f;
	}
	
	@Override
	public float getPosYInicialContainer() {
		// Util.loc receives screen coordinates; index 1 is y, moved up by half a vertical gap.
		tc.teclado.getLocationOnScreen(Util.loc);
		return Util.loc[1] - tc.distanciaVertical/2f;
	}
	
	@Override
	protected int getNumLinhas() {
		return teclado.tecladoConfiguration.getNumLinhasBotoneiras();
	}
	
	@Override
	protected int getNumCols(int idxLinha) {
		return teclado.tecladoConfiguration.getNumCols();
	}
	
	@Override
	protected boolean inverterIndiceLinha() {
		return false;
	}

	@Override
	protected boolean inverterIndiceColuna() {
		return false;
	}
	
	@Override
	protected Botao getBotao(int idxLinha, int idxCol) {
		Botoneira b1 = teclado.tecladoConfiguration.matrizBotoneiras[idxLinha][idxCol];
		return teclado.tecladoConfiguration.arrayBotoes[b1.numero-1];
	}
	
	//retornando sempre o O1
	protected Botoneira detectarColisaoBotoneiraO1(Teclado interceptador, float posXGlobal, float posYGlobal){
		// Row pitch is the button width plus the vertical gap.
		float disc = interceptador.tecladoConfiguration.larguraBotao+interceptador.tecladoConfiguration.distanciaVertical;
		int numLinhasBotoneiras = interceptador.tecladoConfiguration.getNumLinhasBotoneiras();
		float alturaBotoneiras = Teclado.calcUtilAlguraBotoneiras(numLinhasBotoneiras, interceptador.tecladoConfiguration.larguraBotao, interceptador.tecladoConfiguration.distanciaVertical);
		
		RelativeLayout.LayoutParams lpTeclado = (RelativeLayout.LayoutParams) ObvaVoActivity.thiz.teclado.getLayoutParams();
		// The top of the key block is the screen height minus the block height minus the
		// keyboard's bottom margin.
		float yYInicioBotoneira = Util.getTamTela().y - (alturaBotoneiras + lpTeclado.bottomMargin);
		
		if(posYGlobal < yYInicioBotoneira)
			return null;
		int i1 = (int) ((posYGlobal-yYInicioBotoneira)/disc);
		// Shifts visible rows onto the last rows of five; with 3 rows, the second band gives 1+2 =
		// 3, and a touch at the bottom edge gives 5, which is clamped to 4.
		i1 += (5-numLinhasBotoneiras);
		if(i1==5)
			i1 = 4;
		
		if(i1<0 || i1 > 4) return null;
		
		float disc2 = interceptador.tecladoConfiguration.larguraBotao+interceptador.tecladoConfiguration.distanciaHorizontal;
		// The column is the x distance from the row's first key divided by the
		// button-plus-horizontal-gap pitch.
		int i = (int) ((posXGlobal-interceptador.tecladoConfiguration.matrizBotoneiras[i1][0].getPosX())/disc2);
		if(i < 0 || i >= TecladoConfigurationNovo.numBotoneirasLinha)
			return null;				
		
		Botoneira b1 = interceptador.tecladoConfiguration.matrizBotoneiras[i1][i];
		return (Botoneira) interceptador.tecladoConfiguration.arrayBotoes[b1.numero-1];
	}

	
	@Override
	protected int getIdxRealEstruturaInterna(int idxLinha) {
		// Same offset as above; with 5 matrix rows and 3 shown, visible row 0 maps to internal row
		// 2.
		return idxLinha+(tc.matrizBotoneiras.length - tc.getNumLinhasBotoneiras());
	}
}
