/*
 * Turns slider drags into a live resize of the keyboard's button rows. A drag start snapshots the
 * current geometry, and each scroll value is read as a wanted button width and shown at once as a
 * scale animation on every Botoneira. The drag end bakes the scale into the real layout and saves
 * it to preferences. Start and stop wait for a pending layout pass when one is requested, and
 * iniciouEscala keeps animation and commit from acting before the snapshot exists.
 */
package com.obvavo.app;

import android.view.ViewTreeObserver;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.obvavo.app.util.Util;
import com.obvavo.app.view.SliderRangeView;
import com.obvavo.free.R;

public class SlideScaleTecladoListener implements SliderRangeView.SliderRangeViewListener  {
	private Teclado t;
	private float scaleFactor = 1.0f;
	/**
	 * Set only by iniciarScala and cleared at each drag start; scroll updates animate only while
	 * it is true.
	 */
	private boolean iniciouEscala = false;
	static final String TAG ="SlideScaleBaixariaListener";
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListenerScale = null;
	private float larguraBotaoOriginal;
	private float distHorOri;
	private float distVertOri;
	
	private float inclinacaoInicial;
	private float larguraBotaoInicial;
	
	 float scrollInicial;
	 float focusXStart;
	 float focusYStart;
	

	public SlideScaleTecladoListener(Teclado teclado) {
		t = teclado;
		scaleFactor=1.0f;
		larguraBotaoOriginal = t.getResources().getDimension(R.dimen.largura_tecla_branca);
		
	};
	
	/**
	 * Records the geometry at drag start; the focus point, the keyboard's horizontal centre at its
	 * top edge, is used as the animation pivot.
	 */
	public void iniciarScala(){
		// guarda os valores iniciais antes de escalar
		iniciouEscala = true;
		larguraBotaoInicial = t.tecladoConfiguration.larguraBotao; 
		distHorOri = t.tecladoConfiguration.distanciaHorizontal;
		distVertOri = t.tecladoConfiguration.distanciaVertical;
		inclinacaoInicial = t.tecladoConfiguration.inclinacao;
		
		Util.configuracoesPreferences.getInt("numLinhasBotoneirasExibidas", Util.appCtx().getResources().getInteger(R.integer.numDefaultLinhasBotoneiras));
				
		
		
		focusXStart  = t.tecladoConfiguration.posicaoXInicial + t.tecladoConfiguration.getLargura()/2.0f;		
		focusYStart = 0;
		
	}
	
	private void terminarEscala(){
		// remove a animacao das botoneiras e atualiza os componentes
		clearAnimation();
		// The layout must absorb scaleFactor before it is reset to 1, because the next drag
		// animates from 1 relative to the new sizes.
		t.tecladoConfiguration.atualizarLayoutBotoneiras(scaleFactor,true);
		scaleFactor=1;
		Util.salvarConfigPref("larguraTeclaBranca", t.tecladoConfiguration.larguraBotao);
		Util.salvarConfigPref("inclinacaoBotoneiras", t.tecladoConfiguration.inclinacao);
		Util.salvarConfigPref("disHorizontalBotoneiras", t.tecladoConfiguration.distanciaHorizontal);
		Util.salvarConfigPref("disVerticaBotoneiras",  t.tecladoConfiguration.distanciaVertical);
		Util.salvarConfigPref("posXInicialTecla", t.tecladoConfiguration.posicaoXInicial);
		t.getLayoutConfiguration().carregarBotoesVisiveis(null);
	}
	
	

	private void aplicarEscalaAnimation(float scaleInicial , float scaleFinal,float xScaleStart,float yScaleStart){
		ScaleAnimation a = new ScaleAnimation(scaleInicial, scaleFinal, scaleInicial, scaleFinal, xScaleStart, yScaleStart);
		// Zero duration with fill-after makes the scale show at once and stay until
		// clearAnimation, without changing layout.
		a.setDuration(0);
		a.setFillAfter(true);
		for (Botoneira[] b: t.tecladoConfiguration.matrizBotoneiras) {
			// pula linhas null
			if (b[0]==null) continue;
			for (Botoneira bot: b) {
				bot.startAnimation(a);
			}
		}
		
	}
	
	
	public void clearAnimation(){
		for (Botoneira[] b: t.tecladoConfiguration.matrizBotoneiras) {
			// pula linhas null
			if (b[0]==null) continue;
			for (Botoneira bot: b) {
				bot.clearAnimation();
			}
		}
	
	}

	@Override
	public void onStartScroll(SliderRangeView sliderRangeView, float scroll) {
		iniciouEscala=false;
		if (t.isLayoutRequested()) {
			t.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					t.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					iniciarScala();
				}
			});
		}else iniciarScala();
		
		scrollInicial = Math.max(1, scroll); 
		
	}

	@Override
	public void onScrollChanged(SliderRangeView sliderRangeView ,float scroll) {
		// ajusta o tamanho das keys com base no valor do scroll
		float escalaAnterior = scaleFactor;
		
		float larguraBotaoDesejada=scroll;
		// The scroll value is the wanted button width, so the ratio is the scale, e.g. width 80
		// and scroll 100 give 1.25.
		float desejadaScale = larguraBotaoDesejada/ t.tecladoConfiguration.larguraBotao;
		float altBotDesejada = Teclado.calcUtilAlguraBotoneiras
				(t.tecladoConfiguration.getNumLinhasBotoneiras(),
				t.tecladoConfiguration.larguraBotao*desejadaScale,
				t.tecladoConfiguration.distanciaVertical*desejadaScale
				);		
		
		// Height plus bottomMargin is the floor the scaled rows must reach; with height 400 and
		// margin 100, a shorter result falls back to 500/400 = 1.25.
		RelativeLayout.LayoutParams paramsTeclado = (RelativeLayout.LayoutParams) t.getLayoutParams();
		
		// se a altura desejada nao cobre altura + bottomMargin do teclado, usa a escala minima que cobre
		if (altBotDesejada >= paramsTeclado.height+ paramsTeclado.bottomMargin ){ 
			scaleFactor = desejadaScale;
		}else scaleFactor = (float)(paramsTeclado.height+ paramsTeclado.bottomMargin )/paramsTeclado.height ;

				
		// Animates from the previous factor to the new one around the focus point; nothing runs
		// before iniciarScala or when the factor is unchanged.
		if (iniciouEscala && scaleFactor!=escalaAnterior ) {

			
			aplicarEscalaAnimation(escalaAnterior,scaleFactor,focusXStart,focusYStart);
			
		}
		
	}

	@Override
	public void onStopScroll(SliderRangeView sliderRangeView,float scroll) {
		 // With a layout pending and no snapshot yet, the commit waits for that layout and is
		 // dropped if iniciarScala still has not run; otherwise it commits at once.
		 if (t.isLayoutRequested() && !iniciouEscala) {
			t.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					t.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (iniciouEscala) terminarEscala();
				}
			});
		}else {
			terminarEscala();
		}
		
	}
		
	}
