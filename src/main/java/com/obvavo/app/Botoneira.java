/*
 * Draws a keyboard key that can be paired with a second Botoneira in `duplicata`. Position moves,
 * animation clearing, drawable changes and invalidation are repeated on that partner. Marked keys
 * use the configuration's marked white-key drawables, and hidden keys skip drawing.
 */
package com.obvavo.app;

import android.content.Context;
import android.graphics.Canvas;

public class Botoneira  extends Tecla {
	
	/**
	 * Optional partner key; when set, setX/setY with refletirDuplicata, clearAnimation,
	 * setTipoResource and invalidate are forwarded to it.
	 */
	public Botoneira duplicata;
	public boolean ehOculta;
	public boolean ehMarcada;
	public boolean ehTopo;
	

	public Botoneira(Context context, AbstractComponenteSonorizador pai,
			String[] notacoesNotasExibirNotas, int numero, Tipo tipo) {
		super(context, pai, notacoesNotasExibirNotas, numero, tipo);
	}

	/**
	 * Index is numero minus one minus FATOR_BORSETA; for example, numero 5 with a factor of 2
	 * would give 2.
	 */
	public int getIdxTeclasOrdenadas() {
		return numero - 1 - TecladoConfigurationNovo.FATOR_BORSETA;
	}
	
	@Override
	float getDeslocamenteTextoExibirNotasPressionado() {
		// Text drops while this key plays, or when it has no partner and its arrayBotoes entry at
		// numero-1 plays; for example, height 100 and factor 0.6 give 100*0.4*0.9 = 36.
		if(tocando || (duplicata==null && pai.getLayoutConfiguration().arrayBotoes[numero-1].tocando)){
			TextoExibirNotasInfo info = pai.getLayoutConfiguration().getTextoExibirNotasInfo(this, false, false);
			return ultimoTamComputado.y * (1f - info.tamanhoUtilizadoFactor.y) * 0.9f;
		}
		else{
			return 0;
		}
	}
	
	@Override
	public void setPosX(float x, boolean refletirDuplicata) {
		setX(x, refletirDuplicata);
	}
	
	@Override
	public void setPosY(float y, boolean refletirDuplicata) {
		setY(y, refletirDuplicata);
	}

	public void setX(float x, boolean refletirDuplicata) {
		if(refletirDuplicata && duplicata!=null){
			// The partner is moved first, because dif must be read before this key moves; partner
			// at 300 and this at 100, moving to 150 puts the partner at 350.
			float dif = duplicata.getX() - getX();
			duplicata.setX(dif+x);
		}
		setX(x);
	}
	
	public void setY(float y, boolean refletirDuplicata) {
		if(refletirDuplicata && duplicata!=null){
			float dif = duplicata.getY() - getY();
			duplicata.setY(dif+y);
		}
		setY(y);
	}

	@Override
	public void clearAnimation() {
		super.clearAnimation();
		if(duplicata!=null)
			duplicata.clearAnimation();
	}
	
	@Override
	public void setTipoResource(boolean ehPressionar, boolean ehHightLight) {
		TecladoConfigurationNovo tc = (TecladoConfigurationNovo) pai.getLayoutConfiguration();
		if(ehMarcada){
			// Marked keys use the white-key marked drawables; the highlight variant is chosen only
			// when the key is pressed.
			setImageDrawable(ehPressionar?(ehHightLight?tc.dTeclaBrancaPressMarcadaHighlight:tc.dTeclaBrancaPressMarcada):tc.dTeclaBrancaSoltaMarcada);
		}else{
			super.setTipoResource(ehPressionar, ehHightLight);
		}
		// The partner gets the same flags but chooses its drawable from its own ehMarcada.
		if(duplicata!=null)
			duplicata.setTipoResource(ehPressionar, ehHightLight);
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		if(duplicata!=null)
			duplicata.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// Hidden keys still lay out and take calls, but paint nothing.
		if(!ehOculta)
			super.onDraw(canvas);
	}
}
