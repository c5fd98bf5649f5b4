/*
 * Bridges a Flutter method channel named "soundplayergm" to native SoundPlayer instances, each
 * kept in mapSoundPlayers under an integer id. A Dart caller must first send "newInstance", which
 * builds a player and returns its id. Every other call carries that id as "nativeId", is routed
 * through onMethodCall's switch to a small wrapper or straight to the player, and answers through
 * the Flutter Result. Loading replies later from a listener, posted to the main thread. Sound data
 * sent as bytes goes to cache files that disposeAll deletes by their shared name prefix.
 */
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

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import app.assets.AssetSource;
import app.audio.AudioUtils;
import app.audio.PitchShiftConfig;
import app.audio.PitchShiftParams;
import app.util.DevicePerformanceClass;
import app.util.UriUtils;
import logutil.Logger;

/**
 * Engine and activity lifecycle callbacks set up the channel, the main-thread handler and the
 * volume stream; onMethodCall handles all traffic in between.
 */
public class SoundPlayerPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {
	// NECESSÁRIO PARA CANAIS
	public Context context;
	/**
	 * Kept so loadSound can build an AssetSource from it; it is set to null on detach from the
	 * engine.
	 */
	public FlutterPlugin.FlutterPluginBinding pluginBinding;
	public MethodChannel channel;
	public ActivityPluginBinding activityBinding;
	/**
	 * Bound to the main looper, so runnables posted through runOnMainThread run on the thread
	 * Flutter replies are sent from.
	 */
	public Handler handler;
	
	/**
	 * Keys are the hash codes returned by createSoundPlayer, and Dart sends them back as
	 * "nativeId".
	 */
	public HashMap<Integer,SoundPlayer> mapSoundPlayers = new HashMap<Integer,SoundPlayer>();

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
		channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "soundplayergm");
		channel.setMethodCallHandler(this); //responsável por receber os métodos passados pelo plugin do flutter e executa-los no nativo(onMethodCall)
	
		pluginBinding = flutterPluginBinding;
		context = flutterPluginBinding.getApplicationContext();
		// Created here rather than in the field initializer, so the main looper is only looked up
		// once the engine attaches the plugin.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onMethodCall(MethodCall call, Result result) {
		if(Logger.enabled){Logger.log("onMethodCall()" + " NATIVE" + ", MethodCallHandler.hashcode: " + this.hashCode() + ", channel.hashcode(): " + channel.hashCode() + ", call.method: " + call.method + ", arguments: " + call.arguments());}

		// "newInstance" is the only method that needs no existing player; it returns the new id
		// directly.
		if(call.method.equals("newInstance")){
			int numStreamsMax = call.argument("numStreams");
			result.success(createSoundPlayer(numStreamsMax));
			return;
		}else{
			// call.argument unboxes to int here, so a call without "nativeId" fails with a
			// NullPointerException instead of reaching the error reply below.
			int nativeId = call.argument("nativeId");
			SoundPlayer sp = mapSoundPlayers.get(nativeId);
			// An id of -2 passes even when no player matches, leaving sp null; the cases that read
			// only context or build info never touch sp.
			if(sp == null && nativeId != -2){
				result.error("1", "SoundPlayer nao encontrado para o nativeId: " + nativeId, "mapSoundPlayers.keySet(): " + mapSoundPlayers.keySet());
				return;
			}else{
                switch(call.method){
					case "unload":{
						//obtendo parametros
						int soundId = call.argument("soundId");
						
						// When absent, soundKey is -1 and idSoundBank is "", the same defaults
						// "load" stores the sample under.
						int soundKey = -1;
						if(call.hasArgument("soundKey")){
							soundKey = call.argument("soundKey");
						}
						String idSoundBank = "";
						if(call.hasArgument("idSoundBank")){
							idSoundBank = call.argument("idSoundBank");
						}

						//metodo
						boolean retorno = unloadSound(sp, soundId, soundKey, idSoundBank);

						result.success(retorno);

						break;
					}case "load":{
						//obtendo parametros
						byte[] arquivoAudioBytes = null;
                        if(call.hasArgument("arquivoAudioBytes")){
                            arquivoAudioBytes = call.argument("arquivoAudioBytes");
                        }

						// Every optional argument falls back to a default when absent; the doubles
						// are typed double because Dart numbers arrive as Double.
						double tempoTimeStretching = 1f;
						if(call.hasArgument("tempoTimeStretching")){
							tempoTimeStretching = call.argument("tempoTimeStretching");
						}
						int numSubdivTruncate = 0;
						if(call.hasArgument("numSubdivTruncate")){
							numSubdivTruncate = call.argument("numSubdivTruncate");
						}
						boolean corrigir1SampleFaltando = false;
						if(call.hasArgument("corrigir1SampleFaltando")){
							corrigir1SampleFaltando = call.argument("corrigir1SampleFaltando");
						}
						//timeStretching
						int sequenceMs = 82; /* let's define number of milliseconds per sequence */
						if(call.hasArgument("sequenceMs")){
							sequenceMs = call.argument("sequenceMs");
						}
						int seekWindowMs = 28; /* seeking window for similar sequence */
						if(call.hasArgument("seekWindowMs")){
							seekWindowMs = call.argument("seekWindowMs");
						}
						int overlapMs = 12; /* overlap between sequences */
						if(call.hasArgument("overlapMs")){
							overlapMs = call.argument("overlapMs");
						}
						long customTimestamp = -1;
						if(call.hasArgument("customTimestamp")){
							customTimestamp = call.argument("customTimestamp");
						}
						boolean permitirRessample = false;
						if(call.hasArgument("permitirRessample")){
							permitirRessample = call.argument("permitirRessample");
						}
						int sampleRateInput = -1;
						if(call.hasArgument("sampleRateInput")){
							sampleRateInput = call.argument("sampleRateInput");
						}
						boolean audioIsWave = false;
						if(call.hasArgument("audioIsWave")){
							audioIsWave = call.argument("audioIsWave");
						}

						String filePath = null;
						if(call.hasArgument("filePath")){
							filePath = call.argument("filePath");
						}
						boolean isAsset = false;
						if(call.hasArgument("isAsset")){
							isAsset = call.argument("isAsset");
						}
						int offsetFile = 0;
						if(call.hasArgument("offsetFile")){
							offsetFile = call.argument("offsetFile");
						}
						if(Logger.enabled){Logger.log("call.hasArgument(offsetFile): " + (call.hasArgument("offsetFile")));}

						//timeStretch
						PitchShiftParams timeStretchParams = null;
						// Time-stretch parameters are only built when the tempo differs from 1, so
						// a plain load passes null to the player.
						if(tempoTimeStretching != 1f){
							timeStretchParams = new PitchShiftParams(tempoTimeStretching, sequenceMs, seekWindowMs, overlapMs, numSubdivTruncate, corrigir1SampleFaltando);
						}

						int soundKey = -1;
						if(call.hasArgument("soundKey")){
							soundKey = call.argument("soundKey");
						}
						String idSoundBank = "";
						if(call.hasArgument("idSoundBank")){
							idSoundBank = call.argument("idSoundBank");
						}
						double pitchShiftFactor = 1f;
						if(call.hasArgument("pitchShiftFactor")){
							pitchShiftFactor = call.argument("pitchShiftFactor");
						}
						//pitchShift
						PitchShiftConfig pitchShiftConfig = null;
						// Same rule for pitch: a factor of exactly 1 leaves pitchShiftConfig null.
						if(pitchShiftFactor != 1f){
							pitchShiftConfig = new PitchShiftConfig(pitchShiftFactor);
						}
						
						//metodo
						loadSound(sp, result, idSoundBank, soundKey, filePath, isAsset, offsetFile, arquivoAudioBytes, timeStretchParams, pitchShiftConfig, customTimestamp, permitirRessample, sampleRateInput, audioIsWave);
						break;
					}case "play":{
						//obtendo parametros
						int soundId = call.argument("soundId");
						// Volumes and rate arrive as Double and are narrowed to float; the casts
						// throw if the argument is missing or sent as an int.
						float leftVol = ((Double) call.argument("leftVol")).floatValue();
						float rightVol = ((Double) call.argument("rightVol")).floatValue();
						int loop = 0;
						if(call.hasArgument("loop")){
							loop = call.argument("loop");
						}
						float rate = ((Double) call.argument("rate")).floatValue();

						//metodo
						int streamId = playSound(sp, soundId, leftVol, rightVol, loop, rate);
						
						result.success(streamId);

						if(Logger.enabled){Logger.log("play(): soundId: "+soundId+", streamId(res): " +streamId+", leftVol: " +leftVol+", rightVol: " +rightVol+", rate: " +rate+", loop: "+loop);}
						
						break;
					}case "stop":{
						int streamId = call.argument("streamId");

						// An absent "msFade" is marked with -2, which selects a plain stop below;
						// any sent value, including 0, takes the fade path.
						int msFade = 0;
						if(call.hasArgument("msFade")){
							msFade = call.argument("msFade");
						}else{
							msFade = -2;
						}
						// Defaults for the fade: the threshold volume 0.03 is narrowed to float
						// when passed, and duracaoMinimaFastTap is 50.
						double limiarVolumeMinimoPararFade = 0.03f;
						if(call.hasArgument("limiarVolumeMinPararFade")){
							limiarVolumeMinimoPararFade = call.argument("limiarVolumeMinPararFade");
						}

						int duracaoMinimaFastTap = 50;
						if(call.hasArgument("duracaoMinimaFastTap")){
							duracaoMinimaFastTap = call.argument("duracaoMinimaFastTap");
						}
						
						if(Logger.enabled){Logger.log("stop(): streamId: " + streamId + ", msFade: " + msFade + ", limiarVolumeMinPararFade: " + limiarVolumeMinimoPararFade);}
						if(msFade == -2){
							stopStream(sp, streamId);
						}else{
							sp.stopWithFade(streamId, msFade, (float) limiarVolumeMinimoPararFade, duracaoMinimaFastTap);
						}
						result.success(null);
						break;
					}case "pause":{
						int streamId = call.argument("streamId");
						pauseStream(sp, streamId);
						
						result.success(null);
						break;
					}case "resume":{
						int streamId = call.argument("streamId");
						
						resumeStream(sp, streamId);
						
						result.success(null);
						break;
					}case "setVolume":{
						int streamId = call.argument("streamId");
						float leftVol = ((Double) call.argument("leftVol")).floatValue();
						float rightVol = ((Double) call.argument("rightVol")).floatValue();
						// A streamId of -2 applies the volumes to every stream through
						// setAllVolumes instead of a single stream.
						if(streamId == -2){
							boolean excluirFadeThreads = false;
							if(call.hasArgument("excluirFadeThreads")){
								excluirFadeThreads = call.argument("excluirFadeThreads");
							}
							sp.setAllVolumes(leftVol, rightVol, excluirFadeThreads);
						}else{
							setStreamVolume(sp, streamId, leftVol, rightVol);
						}
						
						result.success(null);
						break;
					}case "setPolifonia":{
						int numStreams = call.argument("numStreams");
						setPolyphony(sp, numStreams);
						
						result.success(null);
						break;
					}case "onDestroy":{
						disposeAll();

						result.success(null);
						break;
					}case "getNativeSampleRate":{
						// These queries read only the application context or the platform, so no
						// player state is used.
						result.success(AudioUtils.getNativeSampleRate(context));
						break;
					}case "getFirstInstallTimeELastUpdateTime":{
						result.success(AudioUtils.getInstallAndUpdateTimes(context));
						break;
					}case "getDevicePerformanceClass":{
						result.success(DevicePerformanceClass.getDevicePerformanceClass(context));
						break;
					}case "getAndroidSdkInt":{
						result.success(android.os.Build.VERSION.SDK_INT);
						break;
                    }case "getFileNameFromPathAndroidContentProvider":{
						// With no "uriStr" the empty string is passed on to UriUtils.
						String uriStr = "";
						if(call.hasArgument("uriStr")){
							uriStr = call.argument("uriStr");
						}
						result.success(UriUtils.getFileNameFromUri(uriStr, context));
						break;
					}
                    //parte extra
                    case "iniciarTremolo":{ //duracaoCicloMs dentro do if pois unsafe cast
						// Each argument is read inside its hasArgument check, so an absent one
						// keeps its default instead of unboxing null.
						int duracaoCicloMs = -1;
						if(call.hasArgument("duracaoCicloMs")){
							duracaoCicloMs = call.argument("duracaoCicloMs");
						}
						int duracaoThreadSleepMs = -1;
						if(call.hasArgument("duracaoThreadSleepMs")){
							duracaoThreadSleepMs = call.argument("duracaoThreadSleepMs");
						}
						float porcValeTremolo = 0.0F;
						if(call.hasArgument("porcValeTremolo")){
							porcValeTremolo = ((Double) call.argument("porcValeTremolo")).floatValue();
						}
                        // The "curve" argument is read into ciclosQtd as an int.
                        int ciclosQtd = 0;
						if(call.hasArgument("curve")){
							ciclosQtd = call.argument("curve");
						}
                        float tInicial = 1f;
						if(call.hasArgument("customTInicial")){
                            // customTInicial arrives as a Double; it is unboxed to double and then
                            // narrowed to float.
                            tInicial = (float) ((double) call.argument("customTInicial"));
						}
						sp.iniciarTremolo(duracaoCicloMs, porcValeTremolo, duracaoThreadSleepMs, ciclosQtd, tInicial);
						result.success(null);
						break;
					}case "pararTremolo":{
						sp.pararTremolo();
						result.success(null);
						break;
                    }case "isExecutandoTremolo":{
						// Reads the player's tremolo field once, so the null check and isRunning
						// use the same object; no tremolo answers false.
						TremoloOscillator tremolo = sp.tremolo;
						result.success(tremolo != null && tremolo.isRunning());
						break;
                    }case "setTremoloDuracaoCicloMs":{
						int duracaoCicloMs = -1;
						if(call.hasArgument("duracaoCicloMs")){
							duracaoCicloMs = call.argument("duracaoCicloMs");
						}
                        if(Logger.enabled){Logger.log("setTremoloDuracaoCicloMs plugin, duracaoCicloMs: " + duracaoCicloMs);}
						// A negative or absent cycle length is ignored, yet the call still
						// succeeds.
						if(duracaoCicloMs >= 0){
							sp.setTremoloDuracaoCicloMs(duracaoCicloMs);
						}
						result.success(null);
						break;
					}case "stopTodosStreamsExecutando":{
						// Unlike "stop", the -2 default is not handled here but passed on to the
						// player as the fade length.
						int msFadeMaximoStreams = -2;
						if(call.hasArgument("msFade")){
							msFadeMaximoStreams = call.argument("msFade");
						}
						int duracaoMinimaFastTap = 50;
						if(call.hasArgument("duracaoMinimaFastTap")){
							duracaoMinimaFastTap = call.argument("duracaoMinimaFastTap");
						}
						
						if(Logger.enabled){Logger.log("stopTodosStreamsExecutando() msFade: " + msFadeMaximoStreams);}

						sp.stopTodosStreamsExecutando(msFadeMaximoStreams, duracaoMinimaFastTap);
						result.success(null);

						break;
                    }
					// Unknown method names get notImplemented, which Dart sees as a
					// MissingPluginException.
					default:
						result.notImplemented();
						break;
				}
			}
		}
	}
    
    public void loadSound(final SoundPlayer sp, Result result, String idSoundBank, int soundKey, String filePath, boolean isAsset, int offsetFile, byte[] arquivoAudioBytes, PitchShiftParams timestretchParams, PitchShiftConfig pitchShiftConfig, long customTimestamp, boolean permitirRessample, int sampleRateInput, boolean audioIsWave){
		// The reply is not sent here but from the listener once the sample has loaded, so result
		// stays open until then.
		// Audio sent as bytes is loaded from a cache file, which onDestroy deletes with the others.
		if(arquivoAudioBytes != null){
			// The cache file is named with the prefix "soundplayergm" and suffix "bytes"; its path
			// replaces filePath and forces isAsset off.
			try{
				File temp = File.createTempFile("soundplayergm", "bytes", context.getCacheDir());
				java.nio.file.Files.write(temp.toPath(), arquivoAudioBytes);
				filePath = temp.getAbsolutePath();
				isAsset = false;
			}catch(java.io.IOException e){
				// If writing fails, the load still goes ahead with the filePath and isAsset the
				// caller sent.
				e.printStackTrace();
			}
		}
		// The literal true is passed unchanged on every load.
		sp.load(AssetSource.of(pluginBinding), filePath, isAsset, offsetFile, idSoundBank, soundKey, timestretchParams, pitchShiftConfig, customTimestamp, permitirRessample, sampleRateInput, audioIsWave, true, new SoundPlayer.SampleLoadListener(){
			@Override
			public void onSampleLoaded(final int sampleId, final String idUniqueTempFile){
				// The reply is posted through the main-thread handler, since the listener may be
				// called off that thread and Flutter results must be sent on it.
				runOnMainThread(new Runnable(){
					public void run(){
						// The reply is a two-element list of strings: the sample id as text, for
						// example "3", then the temp file id the player reports.
						result.success(Arrays.asList(new String[]{Integer.toString(sampleId), idUniqueTempFile}));
					}
				});
			}
		});
	}

	public int playSound(SoundPlayer sp, int soundId, float leftVol, float rightVol, int loop, float rate){
		// A fixed 1000 is passed as the fourth argument on every play; the returned stream id goes
		// straight back to Dart.
		return sp.play(soundId, leftVol, rightVol, 1000, loop, rate);
	}

	public final int createSoundPlayer(int numStreams){
		Logger.log("Instanciando soundpool, numStreams: "+numStreams+", mapSoundPlayers.size() antes: " + mapSoundPlayers.size());

		SoundPlayer sp = new SoundPlayer(context, numStreams);
		
		// The player's identity hash serves as its id; if two players shared one, put would
		// replace the earlier entry.
		int nativeId = sp.hashCode();
		
		mapSoundPlayers.put(nativeId, sp);
		
		return nativeId;
	}

	public final boolean unloadSound(SoundPlayer sp, int soundId, int soundKey, String idSoundBank){
		if(Logger.enabled){Logger.log("unload() soundId: "+soundId);}

		// The reply is always true; the outcome of unloadSample does not affect it.
		sp.unloadSample(soundId, soundKey, idSoundBank);

		return true;
	}
	
	/**
	 * Reached through the "onDestroy" method call; the players are unloaded but stay in
	 * mapSoundPlayers, so their ids still resolve afterward.
	 */
	public void disposeAll(){
		if(Logger.enabled){Logger.log("onDestroy()");}

		//parando todos os streams
		for(SoundPlayer sp : mapSoundPlayers.values()){
			sp.unloadAll();
		}
		
		//apagar arquivo temporario no dispose que eventualmente possa ser deixado de sessoes anteriores
		try{
			// Deleting by prefix also removes byte files left by earlier sessions, not only those
			// from this run.
			File tempDir = context.getCacheDir();
			if(tempDir.isDirectory()){
				// listFiles can return null; that NullPointerException, like any other failure
				// here, is caught below and printed.
				for(File f : tempDir.listFiles()) {
					if(Logger.enabled){Logger.log("arquivo na pasta temp: f: "+f);}
					
					// Only names starting with "soundplayergm" match, the prefix loadSound gives
					// its temp files; other cache files are left alone.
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
	
	/**
	 * Only logs the requested count; the player and its streams are not changed.
	 */
	public final void setPolyphony(SoundPlayer sp, int numStreams){
		Logger.log("setPolifonia() numStreams: " + numStreams);

		Logger.log("FALTA IMPLEMENTAR O setPolifonia()");
	}
	
	public void pauseStream(SoundPlayer sp, int streamId){
		// pause(int streamID) - Pause a playback stream. Paused streams can be resumed by calling resume(int). Pause does not affect a stream that is not playing.
		Logger.log("pause() streamId: "+streamId);
		// A streamId of -1 is only logged; the id is still passed on to pause.
		if(streamId == -1){
			Logger.log("forçando show pois -1, streamId: "+streamId);
		}
		
		// Exceptions from the player are logged and swallowed, so the "pause" call still answers
		// success to Dart.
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
		// As in pauseStream, -1 only adds a log line before the id is used.
		if(streamId == -1){
			Logger.log("forçando show pois -1, streamId: "+streamId);
		}
		
		// Failures are swallowed here too, and "resume" still replies success.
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
		// -1 is only logged; the id is still passed to stop.
		if(streamId == -1){
			Logger.log("forçanddo show pois -1, streamId: "+streamId);
		}
		
		// Exceptions from stop are logged and printed, then dropped, so the "stop" call still
		// replies success.
		try{
			sp.stop(streamId);
		}catch(Exception e){
			if(Logger.enabled){Logger.logAlert("opa, exception no soundPool.stop(), streamId: "+streamId+"\n:e:\n"+e, true);}
			e.printStackTrace();
		}
	}

	/**
	 * Posts instead of running inline, so the runnable always runs later on the main looper, even
	 * when called from the main thread.
	 */
	public void runOnMainThread(Runnable runnable) { handler.post(runnable); }

	@Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
		// Removing the handler stops further calls from reaching this plugin; context, handler and
		// the map of players are kept.
		channel.setMethodCallHandler(null);
		pluginBinding = null;
	}

	@Override
	public void onAttachedToActivity(ActivityPluginBinding binding){
		//volume
		activityBinding = binding;
		final Activity activity = binding.getActivity();
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);//garantia
	}

	@Override
	public void onDetachedFromActivityForConfigChanges(){
		
	}

	/**
	 * activityBinding keeps the binding from onAttachedToActivity; this callback and the two
	 * detach callbacks leave it and the volume setting unchanged.
	 */
	@Override
	public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding){
		
	}

	@Override
	public void onDetachedFromActivity(){
		
	}
}
