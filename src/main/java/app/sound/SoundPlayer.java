/*
 * Wraps an Android SoundPool to load audio samples and play them, and tracks the streams that are
 * playing. Loading runs on a single-thread executor or on the caller's thread. It can resample,
 * time-stretch or pitch-shift the audio, in that order, and then hands SoundPool either the
 * original file descriptor or a temporary WAV file. load records each pending sample id with its
 * listener, and onLoadComplete removes that entry, both under the player's lock. Playback state is
 * shared through streamVolumes (streamId to left, right and play time), the fade-out list and the
 * active-stream counter. play, stop, the fade threads and the tremolo callback all read and update
 * these.
 */
package app.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;
import android.util.Pair;
import android.view.animation.LinearInterpolator;

import java.util.concurrent.ConcurrentHashMap;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.assets.AssetSource;
import app.audio.AudioUtils;
import app.audio.ByteArrayDataSource;
import app.audio.PitchShiftConfig;
import app.audio.PitchShiftParams;
import app.debug.LogTags;
import logutil.ValueCallback;

public class SoundPlayer  {

	/**
	 * One shared interpolator instance, passed to every TremoloOscillator this class creates.
	 */
	public static final LinearInterpolator linearInterpolator;

	static {
		linearInterpolator = new LinearInterpolator();
	}

	/**
	 * Built in the constructor by instanciarSoundPool, whose load listener forwards to
	 * onLoadComplete.
	 */
	public SoundPool soundPool;

	/**
	 * play increments this when SoundPool returns a non-zero stream. stop and freeStreamIfFull
	 * decrement it, and freeStreamIfFull compares it against numStreams.
	 */
	public int qntStreamAtivos = 0;
	/**
	 * Used both as SoundPool's maxStreams and as the threshold at which freeStreamIfFull reclaims
	 * a fading stream.
	 */
	public final int numStreams;

	// Esta lista contém as stream ids que estão fazendo fade-out.
	// É usada para não deixar o fade ser aplicado no tremolo. Só não vai executar o tremolo em streams que estão fazendo fade.
	public List listaStreamsFadeaOut = Collections.synchronizedList(new ArrayList<>());

	// Mapa de volume dos streams ativos: streamId -> volume esquerdo/direito e instante do play
	public ConcurrentHashMap streamVolumes = new ConcurrentHashMap<>();

	// Executor single thread usado para carregar e descarregar os samples
	public ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Maps a SoundPool sample id to its listener and the processing-time text. load fills it under
	 * the player's lock, and onLoadComplete or unloadSample remove the entry.
	 */
	public HashMap<Integer, Pair<SampleLoadListener, String>> mapSamplesCarregando = new HashMap<>();
	/**
	 * Maps the "bank_soundKey" string from montarHashMap to the SoundPool sample id. unloadSample
	 * and unloadAll read it.
	 */
	public HashMap<String, Integer> mapLoadedSome = new HashMap<>();

	/**
	 * Assumed rate of the source audio. It is the default when load receives a rate of zero or
	 * less, and the value the device's native rate is compared against to decide on resampling.
	 */
	public static int SAMPLE_RATE_SAMPLES = 48000;
	/**
	 * Bit depth used for every WAV header, decode and float-to-byte conversion in load. The byte
	 * counts in load assume 2 bytes per sample.
	 */
	public static int AUDIO_BITDEPTH = 16;

	/**
	 * Non-null only while a tremolo runs. iniciarTremolo returns early if it is set, and
	 * pararTremolo stops it and clears it.
	 */
	public TremoloOscillator tremolo;
	/**
	 * Holds the latest position reported by the oscillator callback.
	 */
	public float tremoloValor = 0;

	public Context context;

	/**
	 * Cap on simultaneous fade-outs. At this count, stopWithFade stops the stream at once instead
	 * of starting another FadeThread.
	 */
	public static int maxFades = 6;

	/**
	 * id is the SoundPool sample id with the processing-time text, or -1 with the exception text
	 * when load failed.
	 */
	public interface SampleLoadListener {
		void onSampleLoaded(int id, String mensagem);
	}

	public SoundPlayer(Context ctx, int numStreams) {

		context = ctx;
		this.numStreams = numStreams;

		if (logutil.Logger.enabled) logutil.Logger.log("Construtor SoundPlayer, numStreams: " + numStreams + ", soundPool: " + soundPool);

		AudioUtils.logAudioHardware(ctx);

		// Depends on numStreams having been assigned just above, since SoundPool's maxStreams
		// comes from it.
		soundPool = instanciarSoundPool(numStreams);

	}

	/**
	 * Delegates to decodeToWavBuffers; load uses it to decode compressed input into mono PCM with
	 * a WAV header.
	 */
	public static byte[][] buildAudioBuffers(byte[] audioBytes, int sRate, int audioBitdepth, int numChannels) {
		return decodeToWavBuffers(audioBytes, sRate, audioBitdepth, numChannels);
	}

	// decodes the given audio bytes and builds a WAV header for them
	public static byte[][] decodeToWavBuffers(byte[] audioBytes, int sRate, int audioBitdepth, int numChannels) {

		// Slot 0 receives the WAV header and slot 1 the decoded PCM. If decoding throws
		// IOException, both slots stay null.
		byte[][] res = new byte[2][];

		try {

			byte[] dados = AudioUtils.decodeToMemory(new ByteArrayDataSource(audioBytes));
			res[1] = dados;

			res[0] = AudioUtils.buildWavHeader(sRate, (short) audioBitdepth, (short) numChannels, dados.length);

		}
		catch(IOException e){
			e.printStackTrace();
		}

		return res;

	}

	// Lerp -- linear interpolation
	public static float lerp(float a1, float a2, float b1, float b2, float i) {
		// Maps i from the range a1..a2 onto b1..b2. For example, lerp(0, 1, 0.2, 0.8, 0.5) = 0.2 +
		// 0.5 * 0.6 = 0.5. When a1 equals a2 the float division yields infinity or NaN.
		return b1 + ((i - a1) / (a2 - a1)) * (b2 - b1);
	}

	/**
	 * Reads a whole sample file into memory, skipping its first offsetFileLixo bytes. It returns
	 * an empty array if the read fails before the buffer is allocated.
	 */
	public byte[] carregarArquivo(String filePath, boolean isAssetBolao, int offsetFileLixo, AssetSource aSrc) {

		byte[] res = null;

		logutil.Logger.log("carregarArquivo() filePath: " + filePath + ", isAsset: " + isAssetBolao + ", offsetFileLixo: " + offsetFileLixo);

		try {

			// carrega o arquivo referente ao audio
			if (isAssetBolao) {
				String assetPath = aSrc.getPathResolver().resolve(filePath);
				logutil.Logger.log("assetPath: " + assetPath);
				AssetFileDescriptor afd = aSrc.getContext().getAssets().openFd(assetPath);
				logutil.Logger.log("afd.getLength(): " + afd.getLength() + ", afd.getDeclaredLength(): " + afd.getDeclaredLength() + ", afd.getStartOffset(): " + afd.getStartOffset() + ", afd.getFileDescriptor(): " + afd.getFileDescriptor() + ", afd.getFileDescriptor().getClass().getName(): " + afd.getFileDescriptor().getClass().getName());
				FileInputStream in = new FileInputStream(afd.getFileDescriptor());
				// An asset descriptor can point inside a larger packed file, so the size comes
				// from the descriptor and the skip adds its start offset. For example, start
				// offset 1000, length 5044 and offset 44 give a 5000-byte buffer after skipping
				// 1044 bytes.
				res = new byte[Math.toIntExact(afd.getLength()) - offsetFileLixo];
				logutil.Logger.log("res.length: " + res.length + ", in.available(): " + in.available());
				in.skip(afd.getStartOffset() + offsetFileLixo);
				int read = in.read(res);
				logutil.Logger.log("read: " + read);
				in.close();
				afd.close();
			} else {
				File file = new File(filePath);
				logutil.Logger.log("f.exists(): " + file.exists());
				FileInputStream in = new FileInputStream(filePath);
				// For a plain file, the descriptor starts at byte 0, so only the header offset is
				// skipped. The buffer is the file length minus that offset.
				in.skip(offsetFileLixo);
				res = new byte[Math.toIntExact(file.length()) - offsetFileLixo];
				int read = in.read(res);
				logutil.Logger.log("read: " + read);
				in.close();
			}

		} catch(Exception e) {
			e.printStackTrace();
		}

		// Turns a failed open into an empty array, so callers never receive null.
		if(res == null) res = new byte[0];

		return res;

	}

	/**
	 * Builds the key used in mapLoadedSome; for example, bank "b1" with key 7 gives "b1_7".
	 */
	public String montarHashMap(String idSoundBank, int soundKey) {
		return idSoundBank + "_" + soundKey;
	}

	//iniciar efeito tremolo
	public void iniciarTremolo(int duracaoCicloMs, float porcValeTremolo, int duracaoThreadSleepMs, int tremoloTipo, float easePow) {

		if(logutil.Logger.enabled) logutil.Logger.log("iniciarTremolo() duracaoCicloMs: " + duracaoCicloMs + ", porcValeTremolo: " + porcValeTremolo + ", duracaoThreadSleepMs: " + duracaoThreadSleepMs + ", curve: " + tremoloTipo);

		if (tremolo != null) {
			if(logutil.Logger.enabled) logutil.Logger.log("osciladorTremolo != null, retorna");
			return;
		}

		// The baseline is copied once because each tick writes the scaled volume back into
		// streamVolumes. Reading streamVolumes on every tick would compound the scaling until the
		// sound faded to nothing.
		final HashMap mapVolumesAnteriores = new HashMap<Integer, Number[]>();
		Set<Map.Entry<Integer, Number[]>> set = streamVolumes.entrySet();
		for(Map.Entry<Integer, Number[]> entry: set) {
			mapVolumesAnteriores.put(entry.getKey(), new Number[]{entry.getValue()[0], entry.getValue()[1]});
		}

		tremolo = new TremoloOscillator(duracaoCicloMs, duracaoThreadSleepMs, linearInterpolator, new ValueCallback() {
			@Override
			public void onValue(Object beginLimit, Object endLimit) {
				onTremolo((Float) beginLimit, (Float) endLimit);
			}

			public void onTremolo(Float beginLimit, Float endLimit) {

				if(logutil.Logger.enabled) logutil.Logger.log("onValor() t: " + beginLimit + ", val: " + endLimit);

				tremoloValor = beginLimit;

				Set<Map.Entry<Integer, Number[]>> set = streamVolumes.entrySet();
				for(Map.Entry<Integer, Number[]> entry : set) {
					// Se o stream atual correspondente ao volume estiver fazendo fadeout então o tremollo não pode afetar
					if(listaStreamsFadeaOut.contains(entry.getKey()))
						continue;

					Number[] volAnterior = (Number[]) mapVolumesAnteriores.get(entry.getKey());
					// A stream started after the tremolo began gets its baseline on its first
					// tick, taken from the volume play stored.
					if(volAnterior == null) {
						volAnterior = new Number[]{entry.getValue()[0], entry.getValue()[1]};
						mapVolumesAnteriores.put(entry.getKey(), volAnterior);
					}
					// For example, with base 0.8, valley 0.5 and beginLimit 0.25: lerp gives 0.4 +
					// 0.25 * (0.8 - 0.4) = 0.5. beginLimit 0 gives the valley and 1 gives the full
					// base.
					float novoLeftVol = lerp(0, 1, volAnterior[0].floatValue() * porcValeTremolo, volAnterior[0].floatValue(), beginLimit);
					float novoRightVol = lerp(0, 1, volAnterior[1].floatValue() * porcValeTremolo, volAnterior[1].floatValue(), beginLimit);
					if(logutil.Logger.enabled) logutil.Logger.log(" - streamId: " + entry.getKey() + ", novoLeftVol: " + novoLeftVol + ", novoRightVol: " + novoRightVol);
					// Passing true also updates streamVolumes, so a later stopWithFade starts from
					// the modulated volume.
					setStreamVolume(entry.getKey(), novoLeftVol, novoRightVol, true);
				}
			}
		});

		tremolo.start(easePow);

	}

	// Cria o SoundPool com o número máximo de streams simultâneos
	public final SoundPool instanciarSoundPool(int numStreams) {

		SoundPool res;

		if(logutil.Logger.enabled) logutil.Logger.log("instanciarSoundPool(), numStreams: " + numStreams);

		AudioAttributes.Builder b = new AudioAttributes.Builder();
		// The attributes tell the system these are short game sound effects.
		b.setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
		res = new SoundPool.Builder().setAudioAttributes(b.build()).setMaxStreams(numStreams).build();

		res.setOnLoadCompleteListener((arg0, id, status) -> onLoadComplete(arg0, id, status));

		return res;

	}

	/**
	 * Synchronized on the player, the same lock load holds while loading and putting the pending
	 * entry. This means a fast completion still finds its listener. The status is only logged, so
	 * the listener is called whatever status SoundPool reports.
	 */
	public final synchronized void	onLoadComplete(SoundPool arg0, int id, int status) {

		if(logutil.Logger.enabled) logutil.Logger.log("onLoadComplete() oplens, sampleId: " + id + ", status: " + status + ", mapSamplesCarregando.containsKey(sampleId): " + mapSamplesCarregando.containsKey(id));

		if(mapSamplesCarregando.containsKey(id)) {

			Pair<SampleLoadListener, String> p = mapSamplesCarregando.remove(id);
			if (p != null) p.first.onSampleLoaded(id, p.second);

		}
		else {
			if(logutil.Logger.enabled) logutil.Logger.log("ERRO: AQUI NO onLoadComplete() NÃO FOI ENCONTRADO SOUNDID, sampleId: " + id);
		}

	}

	// Carrega um sample no SoundPool, aplicando resample, time-stretching e pitch-shift quando pedidos
	public void load(AssetSource assetSource, String filePath, boolean isAssetBolao, int offsetFileLixo, String idSoundBankDebug, int soundKeyDebug, PitchShiftParams timeStretchingParams, PitchShiftConfig pitchShiftParams, long customTimestamp, boolean permitirRessampleParam, int sampleRateParam, boolean audioIsPCM_param, boolean carregarAssincrono, SampleLoadListener listener) {

		if(logutil.Logger.enabled) logutil.Logger.log("load() idSoundBankDebug: " + idSoundBankDebug + ", soundKeyDebug: " + soundKeyDebug + ", permitirRessample: " + permitirRessampleParam + ", customTimestamp: " + customTimestamp + ", timeStretchingParams: " + timeStretchingParams + ", sampleRateInput: " + sampleRateParam + ", audioIsPCM_param: " + audioIsPCM_param + ", listener: " + listener + ",filePath: " + filePath + ", isAsset: " + isAssetBolao + ", offsetFile: " + offsetFileLixo);

		final int sampleRate = sampleRateParam;
		final boolean permitirRessample = permitirRessampleParam;
		final boolean audioIsPCM = audioIsPCM_param;

		Runnable task = new Runnable() {
			public void run() {

				if(logutil.Logger.enabled) logutil.Logger.log("Iniciando carregamento do sample na single thread executor, soundKeyDebug: " + soundKeyDebug);

				boolean audioIsPCM_final = audioIsPCM;
				int sampleRate_final = sampleRate;
				// For example, sampleRateParam 0 becomes 48000 (SAMPLE_RATE_SAMPLES).
				if(sampleRate_final <= 0) sampleRate_final = SAMPLE_RATE_SAMPLES;

				byte[][] arquivoAudioBytesFinal = null;

				byte[] arquivoRawBytes = null;

				if(permitirRessample) {

					// Obtem o samplerate nativo deste device
					int nativeSampleRate = AudioUtils.getNativeSampleRate(context);
					// A native rate of 0 is treated as unknown and skips resampling. For example,
					// a 44100 Hz device differs from 48000, so the file is read and resampled to
					// 44100.
					if (nativeSampleRate != 0 && nativeSampleRate != SAMPLE_RATE_SAMPLES) {

						if(filePath != null) arquivoRawBytes = carregarArquivo(filePath, isAssetBolao, offsetFileLixo, assetSource);

						try {

							long elapsedTime = logutil.Logger.now();

							if(audioIsPCM) {
								arquivoAudioBytesFinal = AudioUtils.resampleAndPack(audioIsPCM, arquivoRawBytes, SAMPLE_RATE_SAMPLES, AUDIO_BITDEPTH, 1, nativeSampleRate, true);
								audioIsPCM_final = true;
							} else {
								arquivoAudioBytesFinal = AudioUtils.resampleAndPack(audioIsPCM, arquivoRawBytes, SAMPLE_RATE_SAMPLES, AUDIO_BITDEPTH, 1, nativeSampleRate, true);
								// Either branch returns PCM, so later steps treat the data as
								// already decoded.
								audioIsPCM_final = true;	// sao retornados os bytes do PCM, precisa marcar como true
							}

							// Later steps, the headers and the decode all use the native rate from
							// here on.
							sampleRate_final = nativeSampleRate;

							if(logutil.Logger.enabled) logutil.Logger.logElapsed("Tempo gasto em todo o processo de ressample", elapsedTime);

						} catch(IOException e) {

							e.printStackTrace();
							logutil.Logger.log("ERRO: Erro ao fazer resample, usa o audio original");

							// Como não foi possível fazer o resample, então vamos usar o audio original
							arquivoAudioBytesFinal = new byte[2][];
							// The fallback keeps the raw file bytes with no header, and
							// audioIsPCM_final keeps the caller's value.
							arquivoAudioBytesFinal[1] = arquivoRawBytes;

						}

					}

				}

				if(arquivoAudioBytesFinal != null) {
					if(logutil.Logger.enabled) logutil.Logger.log("ao final arquivoAudioBytesFinal[0]: " + (arquivoAudioBytesFinal[0] != null ? arquivoAudioBytesFinal[0].length : "null") + ", arquivoAudioBytesFinal[1]: " + (arquivoAudioBytesFinal[1] != null ? arquivoAudioBytesFinal[1].length : "null") + ", audioIsPCM: " + audioIsPCM_final);
				}

				String tempoGasto = "";


				if(timeStretchingParams != null && timeStretchingParams.tempo != 1) {

					// Compressed input must be decoded before stretching. If nothing has been read
					// yet, the file is read here, and buildAudioBuffers decodes it as mono at
					// sampleRate_final.
					if(!audioIsPCM_final) {
						if(arquivoRawBytes == null) {
							arquivoRawBytes = carregarArquivo(filePath, isAssetBolao, offsetFileLixo, assetSource);
							arquivoAudioBytesFinal = new byte[2][];
							arquivoAudioBytesFinal[1] = arquivoRawBytes;
						}
						arquivoAudioBytesFinal = buildAudioBuffers(arquivoAudioBytesFinal[1], sampleRate_final, AUDIO_BITDEPTH, 1);
						audioIsPCM_final = true;
					}

					// Reached for PCM input that no earlier step has read. The first 44 bytes, the
					// size of a canonical WAV header, are dropped, and Math.min keeps copyOfRange
					// valid for shorter files.
					if(arquivoAudioBytesFinal == null) {
						arquivoRawBytes = carregarArquivo(filePath, isAssetBolao, offsetFileLixo, assetSource);
						arquivoAudioBytesFinal = new byte[2][];
						arquivoAudioBytesFinal[1] = Arrays.copyOfRange(arquivoRawBytes, Math.min(44, arquivoRawBytes.length), arquivoRawBytes.length);
					}

					Pair<float[], String> res = AudioUtils.applyTimeStretchBytes(null, arquivoAudioBytesFinal[1], timeStretchingParams, sampleRate_final, AUDIO_BITDEPTH, 1);

					// Each float becomes one 16-bit mono sample, so the byte size is twice the
					// sample count.
					float numBytesAposTS = res.first.length * 2;
					if(logutil.Logger.enabled) logutil.Logger.log("Após o time-stretching, analiza se excedeu o limite de 1MB do soundpool e aplica o algoritmo de truncate via subvdivisão, numBytesAposTS: " + numBytesAposTS + " bytes (" + numBytesAposTS / 1024.0 + "Kb, " + (numBytesAposTS / 1024.0 / 1024.0) + " Mb), timeStretchingParams.numSubdivTruncate: " + timeStretchingParams.numSubdivTruncate);


					// limite de 1MB do soundpool
					float SOUND_POOL_LIMIT = 1048576;
					// Cuts the stretched audio down to the whole subdivisions that fit in 1 MB.
					// For example, 3,000,000 bytes in 10 subdivisions is 300,000 bytes each, and
					// 1,048,576 / 300,000 = 3. That keeps 900,000 bytes, or 450,000 floats. With
					// numSubdivTruncate 0 nothing is cut.
					if(numBytesAposTS > SOUND_POOL_LIMIT && timeStretchingParams.numSubdivTruncate > 0) {

						float numBytesEmCadaSubDiv = numBytesAposTS / timeStretchingParams.numSubdivTruncate;
						int numSubDivsEm1MB = (int) (SOUND_POOL_LIMIT / numBytesEmCadaSubDiv);
						int numBytesAposTruncar = (int) numBytesEmCadaSubDiv * numSubDivsEm1MB;

						// TRUNCA os subdivs caso passe 1MB
						if(logutil.Logger.enabled) logutil.Logger.log("Opa, aplica o truncate removendo subdivs, numBytesEmCadaSubDiv: " + numBytesEmCadaSubDiv + ", numSubDivsEm1MB: " + numSubDivsEm1MB + ", numBytesAposTruncar: " + numBytesAposTruncar);

						res = Pair.create(Arrays.copyOf(res.first, numBytesAposTruncar / 2), res.second);

						// Imprime somente para fins de debug
						int numBytesAposTrunc = res.first.length * 2;
						if(logutil.Logger.enabled) logutil.Logger.log("Após truncar o audio aplicando subdivisoes, numBytesAposTrunc: " + numBytesAposTrunc + " bytes (" + (float) numBytesAposTrunc / 1024.0 + "Kb, " + ((float) numBytesAposTrunc / 1024.0 / 1024.0) + " Mb)");

					}

					// The header is rebuilt from the new data length because stretching and
					// truncation change the size.
					arquivoAudioBytesFinal[1] = AudioUtils.floatsToBytes(res.first, sampleRate_final, AUDIO_BITDEPTH, 1);
					arquivoAudioBytesFinal[0] = AudioUtils.buildWavHeader(sampleRate_final, (short)AUDIO_BITDEPTH, (short)1, arquivoAudioBytesFinal[1].length);

					tempoGasto = res.second;

					if(logutil.Logger.enabled) logutil.Logger.log("Tamanho após time-stratching: arquivoAudioBytesFinal[1].length: " + arquivoAudioBytesFinal[1].length + " bytes (" + ((float) arquivoAudioBytesFinal[1].length / 1024.0) + "Kb, " + ((float) arquivoAudioBytesFinal[1].length / 1024.0 / 1024.0) + " Mb)");

				}

				if(pitchShiftParams != null && pitchShiftParams.factor != 1) {

					if(logutil.Logger.enabled) logutil.Logger.log("Tem pitch-shift, pitchShiftParams.factor: " + pitchShiftParams.factor + ", audioIsPCM: " + audioIsPCM_final + ", sampleRateFinal: " + sampleRate_final);

					// Sem resample nem time-stretching o arquivo ainda não foi carregado
					if(arquivoAudioBytesFinal == null) {
						arquivoRawBytes = carregarArquivo(filePath, isAssetBolao, offsetFileLixo, assetSource);
						arquivoAudioBytesFinal = new byte[2][];
						// PCM input loses its 44-byte header here. Compressed input keeps its
						// container bytes so the decode below can read them.
						arquivoAudioBytesFinal[1] = audioIsPCM_final ? Arrays.copyOfRange(arquivoRawBytes, Math.min(44, arquivoRawBytes.length), arquivoRawBytes.length) : arquivoRawBytes;
					}

					// O árquivo ainda não é convertido (decodeado) então é necessário a conversão antes continuar
					if(!audioIsPCM_final) {
						arquivoAudioBytesFinal = buildAudioBuffers(arquivoAudioBytesFinal[1], sampleRate_final, AUDIO_BITDEPTH, 1);
					}

					Pair<float[], String> res = AudioUtils.applyPitchShiftBytes(null, arquivoAudioBytesFinal[1], pitchShiftParams, sampleRate_final, AUDIO_BITDEPTH, 1);
					arquivoAudioBytesFinal[1] = AudioUtils.floatsToBytes(res.first, sampleRate_final, AUDIO_BITDEPTH, 1);
					// The header is rebuilt again because pitch-shifting rewrites the data.
					arquivoAudioBytesFinal[0] = AudioUtils.buildWavHeader(sampleRate_final, (short)AUDIO_BITDEPTH, (short)1, arquivoAudioBytesFinal[1].length);

					tempoGasto = res.second;

				}


				// Carrega o som usando o SoundPool

				// The completion may arrive on another thread before the put below, so the load
				// and the put hold the player's lock, as onLoadComplete does.
				synchronized(SoundPlayer.this) { try {

					int soundId = 0;

					// The direct file-descriptor load is possible only when no bytes were read or
					// transformed. Time-stretching params with a tempo of exactly 1 transform
					// nothing, so they keep this path.
					if(filePath != null && (timeStretchingParams == null || timeStretchingParams.tempo == 1) && arquivoRawBytes == null) {

						if(logutil.Logger.enabled) logutil.Logger.log("EXECUTANDO CARREGAMENTO RÁPIDO DIRETO DO FILE DESCRIPTOR, offsetFile: " + offsetFileLixo + ", filePath: " + filePath);

						long offset = 0;
						long length = 0;

						AssetFileDescriptor afd = null;
						FileInputStream in = null;
						FileDescriptor fileDescriptor = null;

						if(isAssetBolao) {
							String assetPath = assetSource.getPathResolver().resolve(filePath);
							if(logutil.Logger.enabled) logutil.Logger.log("assetPath: " + assetPath);
							afd = assetSource.getContext().getAssets().openFd(assetPath);
							if(logutil.Logger.enabled) logutil.Logger.log("afd.getLength(): " + afd.getLength() + ", afd.getDeclaredLength(): " + afd.getDeclaredLength() + "afd.getStartOffset(): " + afd.getStartOffset() + ", afd.getFileDescriptor(): " + afd.getFileDescriptor() + ", afd.getFileDescriptor().getClass().getName(): " + afd.getFileDescriptor().getClass().getName());
							fileDescriptor = afd.getFileDescriptor();
							offset = afd.getStartOffset();
							length = afd.getLength();
						}
						else {

							File file = new File(filePath);

							in = new FileInputStream(filePath);
							fileDescriptor = in.getFD();
							offset = 0;
							length = file.length();

						}

						// Esse algoritmo é o mais rápido para carregar o som, direto do caminho
						soundId = soundPool.load(fileDescriptor, offset + offsetFileLixo, length - offsetFileLixo, 1);

						// The asset descriptor or input stream opened above is closed here, after
						// the SoundPool load call returns.
						if(afd != null) afd.close();
						if(in != null) in.close();

					}
					else {

						if(logutil.Logger.enabled) logutil.Logger.log("EXECUTANDO CARREGAMENTO LENTO, CRIANDO FILE TEMP, PROVAVELMTNE TEVE TIMESTRETCHING OU RESSAMPLE DEVIDO NATIVE SAMPLE RATE != SAMPLE_RATE_SAMPLES: " + SAMPLE_RATE_SAMPLES);

						// The file goes in the app cache directory. It has a header only when a
						// step produced one, so the resample fallback writes raw bytes without a
						// header.
						File temp = File.createTempFile("soundplayergm", "MeuSufixo", context.getCacheDir());
						if(logutil.Logger.enabled) logutil.Logger.log("temp: " + temp.getAbsolutePath());
						temp.deleteOnExit();
						FileOutputStream out = new FileOutputStream(temp);
						if(arquivoAudioBytesFinal[0] != null) {
							out.write(arquivoAudioBytesFinal[0]);
						}
						out.write(arquivoAudioBytesFinal[1]);
						out.close();

						soundId = soundPool.load(temp.getAbsolutePath(), 0);

						// Deleted once load returns; deleteOnExit registers a second cleanup.
						temp.delete();

					}

					if(logutil.Logger.enabled) logutil.Logger.log("Já retornou do soundpool para a soundKey: " + soundKeyDebug);

					// Recorded even when the slow path was taken, so unloadSample and unloadAll
					// can find the sample by bank and key.
					mapLoadedSome.put(montarHashMap(idSoundBankDebug, soundKeyDebug), soundId);
					// Keyed by the id returned from SoundPool, so onLoadComplete can find this
					// listener and the processing-time text when loading finishes.
					mapSamplesCarregando.put(soundId, Pair.create(listener, tempoGasto));

				} catch(Exception e) {
					e.printStackTrace();
					// -1 marks a sample that does not exist, so the caller hears of the failure.
					listener.onSampleLoaded(-1, e.toString());
				} }

			}
		};

		// With carregarAssincrono false, the whole pipeline, including file reads and processing,
		// runs on the caller's thread.
		if(carregarAssincrono)
			executor.execute(task);
		else
			task.run();

	}


	/**
	 * Queued on the same executor as asynchronous loads, so it runs after any load already queued.
	 * Neither map is cleared.
	 */
	public void unloadAll() {
		// Sempre executar na threadsingle
		executor.execute(new Runnable() {
			public void run() {
				for (int soundId : mapLoadedSome.values()) {
					soundPool.unload(soundId);
				}
			}
		});
	}

	public void pararTremolo() {

		if(logutil.Logger.enabled) logutil.Logger.log("pararTremolo()");
		if(tremolo != null) {
			tremolo.stop();
			tremolo = null;
		}

	}


	public void pause(int streamId) {
		soundPool.pause(streamId);
	}

	/**
	 * Returns -1 unchanged for a sample marked failed by load. Otherwise it returns SoundPool's
	 * stream id, where 0 is neither counted nor tracked.
	 */
	public int play(int soundId, float leftVolume, float rightVolume, int priority,  int loop, float rate) {

		if(logutil.Logger.enabled) Log.d(LogTags.TAG, "play() ANTES soundId: " + soundId + ", qntStreamAtivos: " + qntStreamAtivos);

		if(soundId == -1) return -1;

		// Se atingir a quantidade de sons simultâneos, então pegue um som correspondente a um que esteja em fade e apague o som
		freeStreamIfFull();

		// Stored as the third element of the volume entry; stopWithFade passes it to FadeThread as
		// the play time.
		long agora = System.currentTimeMillis();
		int streamId = soundPool.play(soundId, leftVolume, rightVolume, priority, loop, rate);

		// Coloca no mapa de volume
		if(streamId != 0) {
			qntStreamAtivos++;
			streamVolumes.put(streamId, new Number[]{leftVolume, rightVolume, agora});
		}

		if(logutil.Logger.enabled) Log.d(LogTags.TAG, "play() APÓS streamId: " + streamId + ", qntStreamAtivos: " + qntStreamAtivos);

		return streamId;
	}

	/**
	 * At the stream limit, stops the stream that started fading first, to make room. If no stream
	 * is fading, nothing is freed here.
	 */
	public void freeStreamIfFull() {

		// Se atingir o limite máximo de streams simultâneos então escolhe um para excluir e imediatamente depois executa o som pedido para a execução
		if(qntStreamAtivos >= numStreams) {

			// Só libera se houver algum stream em fade-out
			if(listaStreamsFadeaOut.isEmpty() == false) {

				// Pega o streamId lá do primeiro som que pediu fade-out
				int idx = (int) listaStreamsFadeaOut.remove(0);
				soundPool.stop(idx);
				qntStreamAtivos--;
				streamVolumes.remove(idx);

			}

		}

	}

	public void resume(int streamId) {
		soundPool.resume(streamId);
	}

	public void setTremoloDuracaoCicloMs(int duracaoCicloMs) {

		if(logutil.Logger.enabled) logutil.Logger.log("setTremoloDuracaoCicloMs() duracaoCicloMs: " + duracaoCicloMs + "osciladorTremolo: " + tremolo);

		if(tremolo != null) tremolo.setCycleMs(duracaoCicloMs);

	}

	public void setStreamVolume(int streamId, float leftVolume, float rightVolume) {

		// Altera o volume e ao mesmo tempo atualiza o mapa de streamVolumes
		setStreamVolume(streamId, leftVolume, rightVolume, true);

	}

	public void setStreamVolume(int streamId, float leftVolume, float rightVolume, boolean atualizarMapa) {

		soundPool.setVolume(streamId, leftVolume, rightVolume);

		if(atualizarMapa) {
			// The array stored in the map is changed in place, and only for streams play
			// registered.
			Number[] vol = (Number[]) streamVolumes.get(streamId);
			if(vol != null) {
				vol[0] = leftVolume;
				vol[1] = rightVolume;
			}
		}

	}

	//Iterar os volumesStreamsAtivos aplicando novoVolume
	public void setAllVolumes(float leftVolume, float rightVolume, boolean ignorarFade) {

		Set<Integer> set = streamVolumes.keySet();
		for(int key : set) {
			if(ignorarFade && listaStreamsFadeaOut.contains(key))
				continue;
			setStreamVolume(key, leftVolume, rightVolume);
		}

	}

	/**
	 * Removes the stream from streamVolumes but not from the fade list. The counter is decremented
	 * for any id other than 0 and -1.
	 */
	public void stop(int streamId) {

		soundPool.stop(streamId);
		streamVolumes.remove(streamId);

		if(streamId != 0 && streamId != -1)
			qntStreamAtivos--;

		if(logutil.Logger.enabled) Log.d(LogTags.TAG, "stop() streamId: " + streamId + ", qntStreamAtivos: " + qntStreamAtivos);

	}

	//inicia a thread stopComFade
	public void	stopWithFade(int streamId, int duracaoFade, float minVolume, int duracaoMinimaFastTap) {

		// Skip for 0 and -1, which are never real stream ids, and for a stream already fading.
		if(streamId != -1 && streamId != 0 && !listaStreamsFadeaOut.contains(streamId)) {

			// Se o número de fades ativos atingir maxFades, simplesmente para o som sem fade e não faz o pedido da fade
			if(listaStreamsFadeaOut.size() >= maxFades) {
				if(logutil.Logger.enabled) logutil.Logger.log("NÚMERO DE FADES ATIVOS ATINGIDO (" + maxFades + "), NÃO INSTANCIA UMA NOVA FADE THREAD, APENAS PARA DE VERZ");
				stop(streamId);
				return;
			}

			// Registered before the thread starts, so the tremolo skips this stream and
			// freeStreamIfFull can reclaim it.
			listaStreamsFadeaOut.add(streamId);

			float volE;
			float volD;
			long when;

			Number[] vol = (Number[]) streamVolumes.get(streamId);
			if(vol != null) {
				volE = vol[0].floatValue();
				volD = vol[1].floatValue();
				when = vol[2].longValue();
			}
			else {

				if(logutil.Logger.enabled) logutil.Logger.log("stopComFade: NÃO ENCONTROU VOLUME PARA O STREAM ATUAL streamId: " + streamId + ", ISSO É UM ERRO GRAVE! TALVEZ PROBLEMA COM THREAD");

				// Valores padrão quando o volume do stream não foi encontrado
				volE = 0.5f;
				volD = 0.5f;
				when = -1;

			}

			FadeThread fadeIt = new FadeThread(this, streamId, volE, volD, duracaoFade, minVolume, when, duracaoMinimaFastTap);
			fadeIt.start();

		}

	}

	// Para todos os sons em execução
	public void stopTodosStreamsExecutando(int qntMsFade, int duracaoMinimaFastTap) {

		if(logutil.Logger.enabled) logutil.Logger.log("stopTodosStreamsExecutando() volumesStreamsAtivos.size(): " + streamVolumes.size() + ", msFade: " + qntMsFade + ", duracaoMinimaFastTap: " + duracaoMinimaFastTap);

		Set<Integer> set = streamVolumes.keySet();
		for(Integer k: set) {
			if(logutil.Logger.enabled) logutil.Logger.log(" - parando stream k: " + k);

			// -2 significa parar o som imediatamente, sem fade
			if(qntMsFade == -2) {
				stop(k);
			}
			else {
				stopWithFade(k, qntMsFade, 0.03f, duracaoMinimaFastTap);
			}
		}

	}

	/**
	 * Queued on the loading executor, so it runs after loads already queued. The sample id
	 * actually unloaded comes from mapLoadedSome by bank and key, and the soundId argument is used
	 * only to drop its pending listener.
	 */
	public void	unloadSample(int soundId, int soundKeyDebug, String idSoundBankDebug) {
		executor.execute(new Runnable() {
			public void run() {
				String hash = montarHashMap(idSoundBankDebug, soundKeyDebug);
				// Se houver, então remove a associação do unloadId (idSom) com soundKey e soundIdBank
				int unloadId = 0;
				if(mapLoadedSome.containsKey(hash)) {
					unloadId = mapLoadedSome.get(hash);
				}
				else unloadId = -2;

				mapLoadedSome.remove(hash);
				mapSamplesCarregando.remove(soundId);
				if(logutil.Logger.enabled) logutil.Logger.log(" run() começando soundPool.unload() soundId: " + soundId + ", soundIdInstantaneo: " + unloadId + ", soundKeyDebug: " + soundKeyDebug + ", idSoundBankDebug: " + idSoundBankDebug);
				boolean res = soundPool.unload(unloadId);
				if(logutil.Logger.enabled) logutil.Logger.log("  - res unload(): res: " + res);
			}
		});
	}

}
