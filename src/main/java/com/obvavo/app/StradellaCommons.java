/*
 * Drives the animations and drag callbacks of the activity's baixaria view. It slides that view up
 * or down by the keyboard settings panel's height while fading an overlay, and it moves, clamps
 * and finally saves its position during a drag. Drag handling runs in the order start, during,
 * stop, each wrapping Util's layout-scrolling calls, and stop sets toquesPermitidos only once the
 * scroll settles.
 */
package com.obvavo.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.obvavo.activity.ObvaVoActivity;
import com.obvavo.app.util.Util;

public class StradellaCommons {
	ObvaVoActivity aa;
	
	public StradellaCommons(ObvaVoActivity aa){
		this.aa=aa;
	}
	
/**
 * Opening moves the baixaria up by the panel height and fades the overlay in; closing reverses
 * both. The start Y is captured once, so with Y 1000 and height 300, opening at value 0.5 puts it
 * at 850.
 */
public void  abrirPainelAjustesTeclado(final boolean abrir ,final ObvaVoActivity.OnAnimacaoPainelAjustesListener userListener,final boolean checarGapAoFechar){
	final BaixariaConfigurationNovo bc = aa.baixaria.baixariaConfiguration;
	final float posYAntesBaixaria = aa.baixaria.getY();
	final float quantoDeslocaBaixaria = aa.painelAjustesTeclado.getHeight();
	
	if (abrir){
		// The overlay must exist before the first frame so its alpha can rise from 0.
		bc.adicionarIvEsmaecer();
	}
	
	ValueAnimator propertyAnimator =  ValueAnimator.ofFloat(0, 1).setDuration(aa.DURACAO_ANIMACAO_DEFAULT * 1);
	propertyAnimator.setInterpolator(new DecelerateInterpolator());
	propertyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {

			Float valor = (Float) animation.getAnimatedValue();
			aa.baixaria.setY(posYAntesBaixaria+(abrir?-1:1) *(valor*quantoDeslocaBaixaria));
			
			if (bc.esmaecableComponent.ivEsmaecer!=null) 
				bc.esmaecableComponent.ivEsmaecer.setAlpha(abrir? valor: 1-valor);

			bc.atualizarTamIvPreenchedorGap();
			
		}});

	
	
	propertyAnimator.addListener(new AnimatorListenerAdapter(){
		@Override
		public void onAnimationEnd(Animator animation) {
			if (!abrir) bc.removerIvEsmaecer();
			aa.onInnerFimAnimacaoAbrirPainelAjustes(abrir, aa.painelAjustesTeclado,new ObvaVoActivity.OnAnimacaoPainelAjustesListener() {
				public void onTerminouAnimar(boolean p_bJaTerminouAnim) {
					// The user listener gets abrir, not the flag passed in by the activity, and
					// when closing with checarGapAoFechar it waits for removerGapViaScale.
					Runnable r  = new Runnable() {
						@Override
						public void run() {
							if (userListener!=null) userListener.onTerminouAnimar(abrir);
						}
					};
					
					if (!abrir && checarGapAoFechar){
						bc.removerGapViaScale(r);
					}else r.run();
;				}});
		}});
	
	propertyAnimator.start();
	// Wheel and slider animation starts alongside the baixaria slide, not after it.
	aa.onInnerAnimarWheelESlidersAbrirPainelAjustes(abrir,null,aa.painelAjustesTeclado,true);
	
	}

public void onIniciarMoverBaixaria(){
	Util.preRolarLayout(-1, new Runnable() {
		@Override
		public void run() {
			Util.duranteRolarLayout(aa.baixaria.getY());
		}});
	
}

public static GerenciadorLayout.AbstractRestricaoMovimento[] obterTodasRestricoes(){
	return new GerenciadorLayout.AbstractRestricaoMovimento[]{
			GerenciadorLayout.restricaoGapAcimaBaixaria,
			GerenciadorLayout.restricaoGapCaixaRegTocouBottomTela,
			GerenciadorLayout.restricaoGapTopPCTocouTopTela,
			GerenciadorLayout.restricaoGapAbaixoTeclado,
			GerenciadorLayout.restricaoGapPCCTocouBottomTela
	};
}

public void onDuranteMoverBaixaria(float deltaEventX,float deltaEventY){
	if (!aa.teclado.tecladoConfiguration.isPreAjustandoAlturaTeclado()) {
		// Only the vertical delta is clamped by the restrictions; the horizontal delta moves each
		// baixo unclamped, and nothing moves while the keyboard height is being pre-adjusted.
		float delta= GerenciadorLayout.aplicarClampDeltaYBloqueios(deltaEventY, obterTodasRestricoes());
		Util.duranteRolarLayout(aa.baixaria.getY()+delta);

		// move os Baixos
		for (AbstractBaixo[]fileira : aa.baixaria.baixariaConfiguration.baixos) {
			for (AbstractBaixo b : fileira) 
				b.setX(b.getX()+deltaEventX); 
		}
		
		
	}
}

public void onPararMoverBaixaria(){
	Util.posRolarLayout(Math.round(Util.tamTela.y-(aa.painelAjustesBaixos.getY()+aa.painelAjustesBaixos.getHeight())), new Runnable() {
		@Override
		public void run() {
			aa.baixaria.getLayoutConfiguration().carregarBotoesVisiveis(null);
			float alturaPC = aa.PC.getHeight();
			float posYBaixariaAntiga = aa.baixaria.getY();
			// Adds half the PC height when Y is at least that half, else |Y|: with PC 200, Y 150
			// saves 250, Y -40 saves 0 and Y 30 saves 60.
			float novaPosY =posYBaixariaAntiga >=  alturaPC/2f? alturaPC/2f:Math.abs(posYBaixariaAntiga);
				
			Util.salvarConfigPref("posYBaixaria",posYBaixariaAntiga+novaPosY);
			// The X reference is baixos[4][15], so the grid needs at least five rows of sixteen.
			Util.salvarConfigPref("posXBaixaria", aa.baixaria.baixariaConfiguration.baixos[4][15].getX());
				
			aa.toquesPermitidos=true;
		}});
}

public View getViewReferencialRolarLayout(){
	return Util.aa().baixaria;
}



	
}
