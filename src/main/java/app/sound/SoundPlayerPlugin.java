package app.sound;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import wg.j_2;
import wg.k_2;

import app.audio.AudioUtils;
import app.audio.PitchShiftConfig;
import app.audio.PitchShiftParams;
import app.util.DevicePerformanceClass;
import app.util.UriUtils;
import logutil.Logger;

/**
 * Keeps one SoundPlayer per nativeId and dispatches each incoming call by its method name; every
 * call except newInstance must carry a nativeId.
 */
public class SoundPlayerPlugin implements rg.a_2, k_2.c_2, sg.a_2 {
	// NECESSÁRIO PARA CANAIS
	public Context context;
	public rg.a_2.b_2 pluginBinding;
	public k_2 channel;
	public sg.c_2 activityBinding;
	public Handler handler;
	
	public HashMap<Integer,SoundPlayer> mapSoundPlayers = new HashMap<Integer,SoundPlayer>();

    @Override
    public void onAttachedToEngine(rg.a_2.b_2 flutterPluginBinding) {
		channel = new k_2(flutterPluginBinding.b(), "soundplayergm");
		channel.e(this); //responsável por receber os métodos passados pelo plugin do flutter e executa-los no nativo(onMethodCall)
	
		pluginBinding = flutterPluginBinding;
		context = flutterPluginBinding.a();
		// Bound to the main looper so that posted Runnables run on the main thread.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onMethodCall(j_2 call, k_2.d_2 result) {
		if(Logger.enabled){Logger.log("onMethodCall()" + " NATIVE" + ", MethodCallHandler.hashcode: " + this.hashCode() + ", channel.hashcode(): " + channel.hashCode() + ", call.method: " + call.a + ", arguments: " + call.b());}

		if(call.a.equals("newInstance")){
			int numStreamsMax = (int) call.a("numStreams");
			result.a(createSoundPlayer(numStreamsMax));
			return;
		}else{
			int nativeId = (int) call.a("nativeId");
			SoundPlayer sp = mapSoundPlayers.get(nativeId);
			// nativeId -2 is let through with no registered player, so calls that do not use sp
			// (sample rate, SDK level, install times, file name) can run; sp is null in that case.
			if(sp == null && nativeId != -2){
				result.b("1", "SoundPlayer nao encontrado para o nativeId: " + nativeId, "mapSoundPlayers.keySet(): " + mapSoundPlayers.keySet());
				return;
			}else{
                switch(call.a){
					case "unload":{
						//obtendo parametros
						int soundId = (int) call.a("soundId");
						
						// When absent, soundKey is -1 and idSoundBank is "", the same defaults
						// "load" stores the sample under.
						int soundKey = -1;
						if(call.c("soundKey")){
							soundKey = (int) call.a("soundKey");
						}
						String idSoundBank = "";
						if(call.c("idSoundBank")){
							idSoundBank = call.a("idSoundBank");
						}

						//metodo
						boolean retorno = unloadSound(sp, soundId, soundKey, idSoundBank);

						result.a(retorno);

						break;
					}case "load":{
						//obtendo parametros
						byte[] arquivoAudioBytes = null;
                        if(call.c("arquivoAudioBytes")){
                            arquivoAudioBytes = call.a("arquivoAudioBytes");
                        }

						// The float literal widens to the double 1.0, so the exact != 1f
						// comparisons further down match an unchanged default.
						double tempoTimeStretching = 1f;
						if(call.c("tempoTimeStretching")){
							tempoTimeStretching = call.a("tempoTimeStretching");
						}
						int numSubdivTruncate = 0;
						if(call.c("numSubdivTruncate")){
							numSubdivTruncate = call.a("numSubdivTruncate");
						}
						boolean corrigir1SampleFaltando = false;
						if(call.c("corrigir1SampleFaltando")){
							corrigir1SampleFaltando = call.a("corrigir1SampleFaltando");
						}
						//timeStretching
						int sequenceMs = 82; /* let's define number of milliseconds per sequence */
						if(call.c("sequenceMs")){
							sequenceMs = call.a("sequenceMs");
						}
						int seekWindowMs = 28; /* seeking window for similar sequence */
						if(call.c("seekWindowMs")){
							seekWindowMs = call.a("seekWindowMs");
						}
						int overlapMs = 12; /* overlap between sequences */
						if(call.c("overlapMs")){
							overlapMs = call.a("overlapMs");
						}
						long customTimestamp = -1;
						if(call.c("customTimestamp")){
							customTimestamp = call.a("customTimestamp");
						}
						boolean permitirRessample = false;
						if(call.c("permitirRessample")){
							permitirRessample = call.a("permitirRessample");
						}
						int sampleRateInput = -1;
						if(call.c("sampleRateInput")){
							sampleRateInput = call.a("sampleRateInput");
						}
						boolean audioIsWave = false;
						if(call.c("audioIsWave")){
							audioIsWave = call.a("audioIsWave");
						}

						String filePath = null;
						if(call.c("filePath")){
							filePath = call.a("filePath");
						}
						boolean isAsset = false;
						if(call.c("isAsset")){
							isAsset = call.a("isAsset");
						}
						int offsetFile = 0;
						if(call.c("offsetFile")){
							offsetFile = call.a("offsetFile");
						}
						if(Logger.enabled){Logger.log("call.hasArgument(offsetFile): " + (call.c("offsetFile")));}

						//timeStretch
						PitchShiftParams timeStretchParams = null;
						// Exactly 1 means no time stretching, and loadSample then gets null
						// params; any other tempo builds them with the sequence, seek and overlap
						// values above.
						if(tempoTimeStretching != 1f){
							timeStretchParams = new PitchShiftParams(tempoTimeStretching, sequenceMs, seekWindowMs, overlapMs, numSubdivTruncate, corrigir1SampleFaltando);
						}

						int soundKey = -1;
						if(call.c("soundKey")){
							soundKey = call.a("soundKey");
						}
						String idSoundBank = "";
						if(call.c("idSoundBank")){
							idSoundBank = call.a("idSoundBank");
						}
						double pitchShiftFactor = 1f;
						if(call.c("pitchShiftFactor")){
							pitchShiftFactor = call.a("pitchShiftFactor");
						}
						//pitchShift
						PitchShiftConfig pitchShiftConfig = null;
						// Same rule as the tempo: a factor of exactly 1 passes null, so no pitch
						// shift is configured.
						if(pitchShiftFactor != 1f){
							pitchShiftConfig = new PitchShiftConfig(pitchShiftFactor);
						}
						
						//metodo
						loadSound(sp, result, idSoundBank, soundKey, filePath, isAsset, offsetFile, arquivoAudioBytes, timeStretchParams, pitchShiftConfig, customTimestamp, permitirRessample, sampleRateInput, audioIsWave);
						break;
					}case "play":{
						//obtendo parametros
						int soundId = call.a("soundId");
						// leftVol, rightVol and rate are read without a presence check, so callers
						// must send all three as doubles.
						float leftVol = ((Double) call.a("leftVol")).floatValue();
						float rightVol = ((Double) call.a("rightVol")).floatValue();
						int loop = 0;
						if(call.c("loop")){
							loop = call.a("loop");
						}
						float rate = ((Double) call.a("rate")).floatValue();

						//metodo
						int streamId = playSound(sp, soundId, leftVol, rightVol, loop, rate);
						
						result.a(streamId);

						if(Logger.enabled){Logger.log("play(): soundId: "+soundId+", streamId(res): " +streamId+", leftVol: " +leftVol+", rightVol: " +rightVol+", rate: " +rate+", loop: "+loop);}
						
						break;
					}case "stop":{
						int streamId = call.a("streamId");

						int msFade = 0;
						if(call.c("msFade")){
							msFade = call.a("msFade");
						}else{
							// -2 marks that no msFade was sent, and the check below then stops the
							// stream at once instead of fading it.
							msFade = -2;
						}
						double limiarVolumeMinimoPararFade = 0.03f;
						if(call.c("limiarVolumeMinPararFade")){
							limiarVolumeMinimoPararFade = call.a("limiarVolumeMinPararFade");
						}

						int duracaoMinimaFastTap = 50;
						if(call.c("duracaoMinimaFastTap")){
							duracaoMinimaFastTap = call.a("duracaoMinimaFastTap");
						}
						
						if(Logger.enabled){Logger.log("stop(): streamId: " + streamId + ", msFade: " + msFade + ", limiarVolumeMinPararFade: " + limiarVolumeMinimoPararFade);}
						if(msFade == -2){
							stopStream(sp, streamId);
						}else{
							sp.stopWithFade(streamId, msFade, (float) limiarVolumeMinimoPararFade, duracaoMinimaFastTap);
						}
						result.a(null);
						break;
					}case "pause":{
						int streamId = call.a("streamId");
						pauseStream(sp, streamId);
						
						result.a(null);
						break;
					}case "resume":{
						int streamId = call.a("streamId");
						
						resumeStream(sp, streamId);
						
						result.a(null);
						break;
					}case "setVolume":{
						int streamId = call.a("streamId");
						float leftVol = ((Double) call.a("leftVol")).floatValue();
						float rightVol = ((Double) call.a("rightVol")).floatValue();
						// streamId -2 addresses every stream of the player rather than a single
						// one.
						if(streamId == -2){
							boolean excluirFadeThreads = false;
							if(call.c("excluirFadeThreads")){
								excluirFadeThreads = call.a("excluirFadeThreads");
							}
							sp.setAllVolumes(leftVol, rightVol, excluirFadeThreads);
						}else{
							setStreamVolume(sp, streamId, leftVol, rightVol);
						}
						
						result.a(null);
						break;
					}case "setPolifonia":{
						int numStreams = call.a("numStreams");
						setPolyphony(sp, numStreams);
						
						result.a(null);
						break;
					}case "onDestroy":{
						disposeAll();

						result.a(null);
						break;
					}case "getNativeSampleRate":{
						result.a(AudioUtils.getNativeSampleRate(context));
						break;
					}case "getFirstInstallTimeELastUpdateTime":{
						result.a(AudioUtils.getInstallAndUpdateTimes(context));
						break;
					}case "getDevicePerformanceClass":{
						result.a(DevicePerformanceClass.getDevicePerformanceClass(context));
						break;
					}case "getAndroidSdkInt":{
						result.a(android.os.Build.VERSION.SDK_INT);
						break;
                    }case "getFileNameFromPathAndroidContentProvider":{
						String uriStr = "";
						if(call.c("uriStr")){
							uriStr = call.a("uriStr");
						}
						result.a(UriUtils.getFileNameFromUri(uriStr, context));
						break;
					}
                    //parte extra
                    case "iniciarTremolo":{ //duracaoCicloMs dentro do if pois unsafe cast
						int duracaoCicloMs = -1;
						if(call.c("duracaoCicloMs")){
							duracaoCicloMs = call.a("duracaoCicloMs");
						}
						int duracaoThreadSleepMs = -1;
						if(call.c("duracaoThreadSleepMs")){
							duracaoThreadSleepMs = call.a("duracaoThreadSleepMs");
						}
						float porcValeTremolo = 0.0F;
						if(call.c("porcValeTremolo")){
							porcValeTremolo = ((Double) call.a("porcValeTremolo")).floatValue();
						}
                        int ciclosQtd = 0;
						if(call.c("curve")){
							// The cycle count is read from the "curve" argument.
							ciclosQtd = (int) call.a("curve");
						}
                        float tInicial = 1f;
						if(call.c("customTInicial")){
                            // The value arrives as a double and is narrowed to float.
                            tInicial = (float) ((double) call.a("customTInicial"));
						}
						sp.iniciarTremolo(duracaoCicloMs, porcValeTremolo, duracaoThreadSleepMs, ciclosQtd, tInicial);
						result.a(null);
						break;
					}case "pararTremolo":{
						sp.pararTremolo();
						result.a(null);
						break;
                    }case "isExecutandoTremolo":{
						TremoloOscillator tremolo = sp.tremolo;
						// tremolo is null until a tremolo has been started, which reports false
						// here.
						result.a(tremolo != null && tremolo.isRunning());
						break;
                    }case "setTremoloDuracaoCicloMs":{
						int duracaoCicloMs = -1;
						if(call.c("duracaoCicloMs")){
							duracaoCicloMs = call.a("duracaoCicloMs");
						}
                        if(Logger.enabled){Logger.log("setTremoloDuracaoCicloMs plugin, duracaoCicloMs: " + duracaoCicloMs);}
						// A missing or negative duration leaves the tremolo cycle unchanged.
						if(duracaoCicloMs >= 0){
							sp.setTremoloDuracaoCicloMs(duracaoCicloMs);
						}
						result.a(null);
						break;
					}case "stopTodosStreamsExecutando":{
						// As in "stop", -2 marks that no msFade was sent.
						int msFadeMaximoStreams = -2;
						if(call.c("msFade")){
							msFadeMaximoStreams = call.a("msFade");
						}
						int duracaoMinimaFastTap = 50;
						if(call.c("duracaoMinimaFastTap")){
							duracaoMinimaFastTap = call.a("duracaoMinimaFastTap");
						}
						
						if(Logger.enabled){Logger.log("stopTodosStreamsExecutando() msFade: " + msFadeMaximoStreams);}

						sp.stopTodosStreamsExecutando(msFadeMaximoStreams, duracaoMinimaFastTap);
						result.a(null);

						break;
                    }
					default:
						// Method names not matched by any case above end here.
						result.c();
						break;
				}
			}
		}
	}
    
    public void loadSound(final SoundPlayer sp, k_2.d_2 result, String idSoundBank, int soundKey, String filePath, boolean isAsset, int offsetFile, byte[] arquivoAudioBytes, PitchShiftParams timestretchParams, PitchShiftConfig pitchShiftConfig, long customTimestamp, boolean permitirRessample, int sampleRateInput, boolean audioIsWave){
		// The reply is not sent here but from the listener once the sample has loaded, so result
		// stays open until then.
		// Audio sent as bytes is loaded from a cache file, which onDestroy deletes with the others.
		if(arquivoAudioBytes != null){
			try{
				File temp = File.createTempFile("soundplayergm", "bytes", context.getCacheDir());
				java.nio.file.Files.write(temp.toPath(), arquivoAudioBytes);
				filePath = temp.getAbsolutePath();
				isAsset = false;
			}catch(java.io.IOException e){
				e.printStackTrace();
			}
		}
		sp.load(pluginBinding, filePath, isAsset, offsetFile, idSoundBank, soundKey, timestretchParams, pitchShiftConfig, customTimestamp, permitirRessample, sampleRateInput, audioIsWave, true, new SoundPlayer.SampleLoadListener(){
			@Override
			public void onSampleLoaded(final int sampleId, final String idUniqueTempFile){
				// The reply is posted to the main looper's handler instead of being sent from
				// whichever thread calls the listener.
				runOnMainThread(new Runnable(){
					public void run(){
						// The reply is a two-item list of strings, e.g. sampleId 7 gives ["7",
						// idUniqueTempFile].
						result.a(Arrays.asList(new String[]{Integer.toString(sampleId), idUniqueTempFile}));
					}
				});
			}
		});
	}

	public int playSound(SoundPlayer sp, int soundId, float leftVol, float rightVol, int loop, float rate){
		// Every stream is started with the fixed priority 1000.
		int streamIdExecutando = sp.play2(soundId, leftVol, rightVol, 1000, loop, rate);

		return streamIdExecutando;
	}

	public final int createSoundPlayer(int numStreams){
		Logger.log("Instanciando soundpool, numStreams: "+numStreams+", mapSoundPlayers.size() antes: " + mapSoundPlayers.size());

		SoundPlayer sp = new SoundPlayer(context, numStreams);
		
		// The player's hashCode is the id returned to the caller, and every later call looks the
		// player up in mapSoundPlayers by it.
		int nativeId = sp.hashCode();
		
		mapSoundPlayers.put(nativeId, sp);
		
		return nativeId;
	}

	public final boolean unloadSound(SoundPlayer sp, int soundId, int soundKey, String idSoundBank){
		if(Logger.enabled){Logger.log("unload() soundId: "+soundId);}

		sp.unloadSample(soundId, soundKey, idSoundBank);

		return true;
	}
	
	public void disposeAll(){
		if(Logger.enabled){Logger.log("onDestroy()");}

		//parando todos os streams
		for(SoundPlayer sp : mapSoundPlayers.values()){
			// All players unload their samples before the leftover temp files are deleted.
			sp.unloadAll();
		}
		
		//apagar arquivo temporario no dispose que eventualmente possa ser deixado de sessoes anteriores
		try{
			File tempDir = context.getCacheDir();
			if(tempDir.isDirectory()){
				for(File f : tempDir.listFiles()) {
					if(Logger.enabled){Logger.log("arquivo na pasta temp: f: "+f);}
					
					// Only cache files whose names start with "soundplayergm" are deleted; other
					// cache files are left alone.
					if(f.getName().startsWith("soundplayergm")){
						if(Logger.enabled){Logger.logAlert("deletando arquivo temporario remanescente!", true);}
						f.delete();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public final void setPolyphony(SoundPlayer sp, int numStreams){
		Logger.log("setPolifonia() numStreams: " + numStreams);

		Logger.log("FALTA IMPLEMENTAR O setPolifonia()");
	}
	
	public void pauseStream(SoundPlayer sp, int streamId){
		// pause(int streamID) - Pause a playback stream. Paused streams can be resumed by calling resume(int). Pause does not affect a stream that is not playing.
		Logger.log("pause() streamId: "+streamId);
		if(streamId == -1){
			Logger.log("forçando show pois -1, streamId: "+streamId);
		}
		
		// An exception from pause is logged and swallowed, so the caller still receives its reply.
		try{
			sp.pause(streamId);
		}catch(Exception e){
			if(Logger.enabled){Logger.logAlert("opa, exception no soundPool.pause(), streamId: "+streamId+"\n:e:\n"+e, true);}
			e.printStackTrace();
		}
	}

	public void resumeStream(SoundPlayer sp, int streamId){
		// resume(int streamID) - Resume a playback stream. Does not affect streams that are already playing.
		Logger.log("resume() streamId: "+streamId);
		if(streamId == -1){
			Logger.log("forçando show pois -1, streamId: "+streamId);
		}
		
		// As with pause, a failing resume is only logged.
		try{
			sp.resume(streamId);
		}catch(Exception e){
			if(Logger.enabled){Logger.logAlert("opa, exception no soundPool.resume(), streamId: "+streamId+"\n:e:\n"+e, true);}
			e.printStackTrace();
		}
	}
	
	public final void setStreamVolume(SoundPlayer sp, int streamId, float leftVol, float rightVol){
		sp.setStreamVolume(streamId, leftVol, rightVol);
	}
	
	public void stopStream(SoundPlayer sp, int streamId){
		// -1 is only logged; the id is still passed to stop2.
		if(streamId == -1){
			Logger.log("forçanddo show pois -1, streamId: "+streamId);
		}
		
		// As with pause, a failing stop is only logged.
		try{
			sp.stop2(streamId);
		}catch(Exception e){
			if(Logger.enabled){Logger.logAlert("opa, exception no soundPool.stop(), streamId: "+streamId+"\n:e:\n"+e, true);}
			e.printStackTrace();
		}
	}

	public void runOnMainThread(Runnable runnable) { handler.post(runnable); }

	@Override
    public void onDetachedFromEngine(rg.a_2.b_2 binding) {
		// Removing this plugin as the channel's handler stops further calls from reaching it after
		// detach.
		channel.e(null);
		pluginBinding = null;
	}

	@Override
	public void onAttachedToActivity(sg.c_2 binding){
		//volume
		activityBinding = binding;
		final Activity activity = binding.g();
		// While this activity is in front, the hardware volume keys adjust STREAM_MUSIC.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);//garantia
	}

	@Override
	public void onDetachedFromActivityForConfigChanges(){
		
	}

	@Override
	public void onReattachedToActivityForConfigChanges(sg.c_2 binding){
		
	}

	@Override
	public void onDetachedFromActivity(){
		
	}
}
