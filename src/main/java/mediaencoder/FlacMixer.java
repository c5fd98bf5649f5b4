package mediaencoder;

import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Pair;

import app.audio.AudioUtils;
import app.audio.ByteArrayDataSource;
import app.audio.PitchShiftConfig;
import app.audio.PitchShiftParams;
import logutil.Logger;
import mathutil.TempoRatio;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Classe que gera a faixa de audio a partir de uma lista de eventos de audio e um map de samples flacs
 * 1- Primeira etapa: decodificacao dos flacs para PCM
 * 2- Segunda etapa: fazer o mix dos PCMs
 * 3- Terceira etapa: converter o PCM final para AAC
 */
public class FlacMixer {

    /**
     * Shared by all decode tasks of one batch; it is only read and written while holding the lock
     * on the PCM map.
     */
    public static class Counter {
        public int count;
        public boolean falhou; // set by the first decode that fails, which posts a null map
    }

    public static class SoundEvent {

        public static int TYPE_SAMPLE = 1; // evento de sample (nota/som)
        public static int TYPE_TIME_STRETCH = 2; // evento de sample com time stretch
        public static int TYPE_FADE = 3; // evento de fade

        public int type; // tipo do evento (TYPE_SAMPLE, TYPE_TIME_STRETCH, TYPE_FADE)
        public String keySample; // key do sample no map de samples
        public long timestamp; // timestamp em us para o evento ocorrer
        public long duration; // duracao em us (-1 se nao informada)
        public float pan; // pan aplicado no sample
        public int fadeType; // duracao do fade em ms (negativo: fade logaritmico)
        public int bpm; // bpm usado no time stretching
        public int bpmOriLoop; // bpm do loop original, usado no time stretching
        public int numSubdivTruncate; // numero de subdivisoes truncadas

        public int numRepeats; // numero de repeticoes do sample (-1: repete ate o fim do evento)
        // para sons sinteticos (que precisam fazer pitch shifting apartir de uma nota de referencia)
        public String keySampleGenerator; // key do sample usado para sintetizar este sample
        public double freqSampleGenerator; // freq do sample sintetizado

        /**
         * Every map value is a String and is parsed here. A missing "tipo" or "ts" makes the parse
         * throw NumberFormatException, and a non-String value throws ClassCastException. Optional
         * keys fall back to defaults: duration -1, pan and fade 0, bpm fields 0, repeats 0,
         * generator key null, generator frequency -1.
         */
        public SoundEvent(HashMap map) {
            type = Integer.parseInt((String) map.get("tipo"));
            keySample = (String) map.get("keySample");
            timestamp = Long.parseLong((String) map.get("ts"));
            duration = map.containsKey("duracao") ? Long.parseLong((String) map.get("duracao")) : -1;
            pan = Float.parseFloat((String) (map.containsKey("pan") ? map.get("pan") : "0"));
            fadeType = Integer.parseInt((String) (map.containsKey("tipoFade") ? map.get("tipoFade") : "0"));

            // para time stretch
            bpm = map.containsKey("bpm") ? Integer.parseInt((String) map.get("bpm")) : 0;
            bpmOriLoop = map.containsKey("bpmOriLoop") ? Integer.parseInt((String) map.get("bpmOriLoop")) : 0;
            numSubdivTruncate = map.containsKey("numSubdivTruncate") ? Integer.parseInt((String) map.get("numSubdivTruncate")) : 0;

            // repeticoes e pitch shifting
            numRepeats = map.containsKey("numRepeticoes") ? Integer.parseInt((String) map.get("numRepeticoes")) : 0;
            keySampleGenerator = map.containsKey("keySampleGerador") ? (String) map.get("keySampleGerador") : null;
            freqSampleGenerator = map.containsKey("freqSampleGerador") ? Double.parseDouble((String) map.get("freqSampleGerador")) : -1;
        }

        @Override
        public String toString() {
            return "Evento{" +
                    "tipo=" + type +
                    ", keySample='" + keySample + '\'' +
                    ", ts=" + timestamp +
                    ", duracao=" + duration +
                    ", pan=" + pan +
                    ", tipoFade=" + fadeType +
                    ", bpm=" + bpm +
                    ", bpmOriLoop=" + bpmOriLoop +
                    ", numSubdivTruncate=" + numSubdivTruncate +
                    ", numRepeticoes=" + numRepeats +
                    ", keySampleGerador=" + keySampleGenerator +
                    ", freqSampleGerador=" + freqSampleGenerator +
                    '}';
        }

    }

    /**
     * Configuracoes da entrada de samples provenentes do flutter
     */
    public static int SAMPLE_RATE = 48000;
    public static int BITS_PER_SAMPLE = 16;
    public static int CHANNELS_MONO = 1; // samples sao mono
    public static int CHANNELS_STEREO = 2;

    /**
     * Configuracoes da saida da encodificao
     */
    public static int AAC_SAMPLE_RATE = 48000;
    public static int AAC_CHANNELS = 2;
    public static int AAC_BITRATE = 64_000; // bitrate para audio (64k)


    /**
     * Runs on the calling pool thread and adds no threading of its own.
     */
    public static void decodeFlacAsync(boolean isFlac, byte[] bytesFlacOuWave, HashMap mapSamplesPCMFloat, Map.Entry e, Counter counter, int size, long ts, Handler mainHandler, MapDecodedListener callback, ThreadPoolExecutor pool) {
        decodeFlacToPcm(isFlac, bytesFlacOuWave, mapSamplesPCMFloat, e, counter, size, ts, mainHandler, callback, pool);
    }

    /**
     * Decodifica um sample (flac ou wave) para PCM float e o adiciona ao map.
     * Quando todos os samples estiverem decodificados, notifica o callback na thread do handler.
     */
    public static void decodeFlacToPcm(boolean isFlac, byte[] bytesFlacOuWave, HashMap mapSamplesPCMFloat, Map.Entry e, Counter counter, int size, long ts, Handler mainHandler, MapDecodedListener callback, ThreadPoolExecutor pool) {
        byte[] bytes = null;
        try {
            Logger.startTimer();
            Logger.log("isFlac: " + isFlac + ", flacBytes.length: " + bytesFlacOuWave.length);
            if (isFlac) {
                // Flac
                ByteArrayDataSource dataSource = new ByteArrayDataSource(bytesFlacOuWave);
                bytes = AudioUtils.decodeToMemory(dataSource); // Decodifica o FLAC em bytes PCM
            } else {
                // .wave
                if (bytesFlacOuWave.length >= 44) {// Header WAVE tem 44 bytes
                    bytes = new byte[bytesFlacOuWave.length - 44];
                    System.arraycopy(bytesFlacOuWave, 44, bytes, 0, bytes.length);
                } else {
                    // Arquivo inválido
                    bytes = new byte[0];
                }
            }


            // Every sample is read as 16-bit mono at SAMPLE_RATE, whatever the source held.
            float[] pcmFloatStereoOuMono = AudioUtils.bytesToFloats(bytes, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS_MONO); // converte o PCM para float
            // Put and count share one lock on the map, so exactly one task sees count reach size
            // and posts the callback only once.
            synchronized (mapSamplesPCMFloat) {
                mapSamplesPCMFloat.put(e.getKey(), pcmFloatStereoOuMono);
                counter.count++;

                // If any decode throws IOException, its entry is never counted, so count never
                // reaches size; that decode posts the callback with a null map instead. An empty
                // map is posted by decodeFlacMapToPcm.
                if (counter.count == size) {
                    Logger.logElapsed("Tempo gasto total para decodificar todos os flacs", ts);

                    // Notifica a UI thread
                    mainHandler.post(() -> {
                        callback.onMapDecoded(mapSamplesPCMFloat);
                    });
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            synchronized (mapSamplesPCMFloat) {
                if (!counter.falhou) {
                    counter.falhou = true;
                    mainHandler.post(() -> callback.onMapDecoded(null));
                }
            }
        }

    }

    public interface MapDecodedListener {
        void onMapDecoded(HashMap mapSamplesPCMFloat);// chamado apos todos os samples estarem decodificados (null se algum falhou)
    }

    // Task do runnable que vai rodar nas threads
    private static class DecodeFlacTask implements Runnable {
        private final boolean isFlac;
        private final byte[] flacBytes;
        private final HashMap mapSamplesPCMFloat;
        private final Map.Entry e;
        private final Counter counter;
        private final int size;
        private final long ts;
        private final Handler mainHandler;
        private final MapDecodedListener callback;
        private final ThreadPoolExecutor pool;

        // Construtor
        public DecodeFlacTask(boolean isFlac, byte[] flacBytes, HashMap mapSamplesPCMFloat, Map.Entry e, Counter counter, int size, long ts, Handler mainHandler, MapDecodedListener callback, ThreadPoolExecutor pool) {
            this.isFlac = isFlac;
            this.flacBytes = flacBytes;
            this.mapSamplesPCMFloat = mapSamplesPCMFloat;
            this.e = e;
            this.counter = counter;
            this.size = size;
            this.ts = ts;
            this.mainHandler = mainHandler;
            this.callback = callback;
            this.pool = pool;
        }

        @Override
        public void run() {
            decodeFlacAsync(isFlac, flacBytes, mapSamplesPCMFloat, e, counter, size, ts, mainHandler, callback, pool);
        }
    }


    /**
     * Decodifica um mapa de flacs em paralelo usando 2 threads.
     * Ao terminar, o callback recebe o map de PCMs (keySample -> PCM float) na thread do handler.
     *
     * @param mapSamplesFlac
     * @param handler
     */
    public void decodeFlacMapToPcm(HashMap mapSamplesFlac, Handler handler, MapDecodedListener callback) {
        Logger.log("decodeMapFlacToPCMFloat(), inicia decodifica\u00e7\u00e3o do map de flacs mapSamplesFlac.size: " + mapSamplesFlac.size() + ", com 2 threads no pool");
        long tRef = Logger.startTimer();

        // Fixed at two threads; the pool is shut down once every task is queued.
        int numThreads = 2;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newFixedThreadPool(numThreads);
        int size = mapSamplesFlac.size();
        Counter counter = new Counter();
        // Filled concurrently by the tasks; every write goes through a lock on this map.
        HashMap mapSamplesPCMFloat = new HashMap(); // Chave: keySample, Valor array de floats PCM
        // Each value must be a Pair of byte[] and Boolean; any other type fails with
        // ClassCastException in this loop.
        for (Map.Entry entry : (Iterable<Map.Entry>) mapSamplesFlac.entrySet()) {
            byte[] bytesFlacOuTexto = (byte[]) ((Pair) (entry.getValue())).first;

            boolean isFlac = (boolean) ((Pair) (entry.getValue())).second; // se falso sao bytes de um wave

            FlacMixer.DecodeFlacTask decodeTask = new FlacMixer.DecodeFlacTask(isFlac, bytesFlacOuTexto, mapSamplesPCMFloat, entry, counter, size, tRef, handler, callback, pool);
            pool.execute(decodeTask);
        }
        if (size == 0) {// sem samples nenhuma task conta, entao o map vazio e entregue aqui
            handler.post(() -> callback.onMapDecoded(mapSamplesPCMFloat));
        }
        pool.shutdown();

    }


    /**
     * A duracaoAac of -1 omits KEY_DURATION; numChannels is the channel count of the PCM to encode.
     */
    public static MediaFormat createAacFormat(long duracaoAac, int numChannels) {
        MediaFormat format = MediaFormat.createAudioFormat(AudioUtils.MIME_AAC, AAC_SAMPLE_RATE, numChannels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, numChannels);
        format.setInteger(MediaFormat.KEY_AAC_MAX_OUTPUT_CHANNEL_COUNT, numChannels); // número máximo de canais de saída

        // AAC_CHANNEL_MASK baseado no número de canais
        int channelMask = (numChannels == 1)
                ? AudioFormat.CHANNEL_OUT_MONO
                : AudioFormat.CHANNEL_OUT_STEREO;
        // The mask follows numChannels: 1 maps to mono, anything else to stereo.
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, channelMask);

        format.setInteger(MediaFormat.KEY_BIT_RATE, AAC_BITRATE);
        if(duracaoAac != -1) {
            format.setLong(MediaFormat.KEY_DURATION, duracaoAac);
        }

        // Definir tamanho máximo de entrada
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 16);

        return format;
    }

    /**
     * Ao terminar de decodificar os samples flacs para PCM:
     * Gera a faixa de audio
     * 1. Mixa os PCMs decodificados
     * 2. Converte o PCM final para AAC (ou WAVE se gerarSomentePCM)
     *
     * @param eventos
     * @param duracaoUs
     * @param mapSamplesFlac
     * @param gerarSomentePCM           gera o wave (para fins de teste) ao inves do AAC
     * @param forcarSaidaMono
     * @param outputAAC
     */
    public void generateAudioTrack(List eventos, long duracaoUs, HashMap mapSamplesFlac, boolean gerarSomentePCM, String outputAAC, boolean forcarSaidaMono, Handler mainHandler, AudioUtils.EncodeCallback callback) {
        // Returns right after queuing decode work; mixing and encoding happen later in the
        // listener, on mainHandler's thread.
        Logger.log("gerarFaixaAudio() eventos.lenght: " + eventos.size() + ", duracaoUs: " + duracaoUs + ", mapSamplesFlac.lenght: " + mapSamplesFlac.size() + ", gerarSomentePCM: " + gerarSomentePCM + ", forcarSaidaMono: " + forcarSaidaMono);

        // 1. Primerio fase decoficicar os flacs para PCM
        // a etapa de mix so deve ser feita depois que o decode estiver pronto
        decodeFlacMapToPcm(mapSamplesFlac, mainHandler, new MapDecodedListener() {
            @Override
            public void onMapDecoded(HashMap mapSamplesPCMFloat) {
                if (mapSamplesPCMFloat == null) {// um sample falhou ao decodificar: sem faixa, sem bytes e sem path
                    callback.onComplete(null, null);
                    return;
                }
                Logger.log("onMapDecoded() mapSamplesPCMFloat.size(): " + mapSamplesPCMFloat.size() + ", mapSamplesPCMFloat.keySet(): " + mapSamplesPCMFloat.keySet());


                // 2. Etapa 2 - Mix da faixa de audio
                Logger.log("Faz o mix dos PCMs");
                // Track length in floats comes from duracaoUs via a byte count; at 48000 Hz 16-bit
                // mono, 1 s gives 96000 bytes and 48000 floats.
                double numBytesFaixaAudio = AudioUtils.usToBytes(duracaoUs, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS_MONO);
                int numFloatsFaixaAudio = AudioUtils.bytesToSampleCount(numBytesFaixaAudio, BITS_PER_SAMPLE);
                Logger.log("duracaoUs: " + duracaoUs + ", SAMPLE_RATE_SAMPLES: " + SAMPLE_RATE + ", CHANNELS_SAMPLES: " + CHANNELS_MONO + ", numBytesFaixaAudio: " + numBytesFaixaAudio + ", numFloatsFaixaAudio: " + numFloatsFaixaAudio);

                // One array per channel, each sized for the full duration; events that run past
                // the end are cut by the loop bound.
                float pcmFloatsFaixaAudioDireita[] = new float[numFloatsFaixaAudio];
                float pcmFloatsFaixaAudioEsquerda[] = new float[numFloatsFaixaAudio];

                // The fade of the first TYPE_SAMPLE event is used for every sample event. With no
                // sample event, msFade stays -1, which selects the logarithmic fade.
                int msFade = -1;
                for (SoundEvent e : (Iterable<SoundEvent>) eventos) {
                    if (e.type != SoundEvent.TYPE_SAMPLE) {
                        continue;// nao eh um evento de sample, nao tem o tipo fade, pula ateh achar o primeiro evento de sample
                    } else {
                        msFade = e.fadeType;
                        if (Logger.DEBUG) {
                            Logger.log("Opa, encontrou o tipo do fade, msFade: " + msFade);
                        }
                        break;
                    }
                }

                float arrayVolumesFade[] = inicialiarArrayVolumesFade(msFade, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS_MONO); // array de volumes para os fades
                float arraySemFade[] = new float[0];

                for (SoundEvent e : (Iterable<SoundEvent>) eventos) {
                    //////// fade
                    float[] volumesFadeEvento;
                    // Fade and time-stretch events get an empty fade array, so their span gets no
                    // tail beyond the duration.
                    if (e.type == SoundEvent.TYPE_FADE || e.type == SoundEvent.TYPE_TIME_STRETCH) {
                        volumesFadeEvento = arraySemFade;// sem fade
                    } else {// eh tipo sample, aplica o fade do arrayVolumesFade
                        volumesFadeEvento = arrayVolumesFade;
                    }


                    // Null here is expected for a synthesized note; the generator branch below
                    // fills it.
                    float[] pcmFloatsSample = (float[]) mapSamplesPCMFloat.get(e.keySample);
                    if (pcmFloatsSample == null) {
                        Logger.log("N\u00c3O TEM FLAC PARA A KEY, e.keySample: " + e.keySample + ", provavelmente \u00e9 sintetizado, ee.keySampleGerador: " + e.keySampleGenerator);
                    }


                    // Aplica o time stretch se o type for o timestretch
                    if (e.type == SoundEvent.TYPE_TIME_STRETCH) {
                        // aplicar o time stretch
                        double ratio = TempoRatio.ratio(e.bpm, e.bpmOriLoop);
                        // A ratio of exactly 1.0 skips the stretch and mixes the decoded PCM
                        // unchanged.
                        if (ratio != 1.0) {
                            PitchShiftParams pitchShiftParams = new PitchShiftParams(
                                    ratio,
                                    31,
                                    14,
                                    10,
                                    e.numSubdivTruncate,
                                    true
                            );
                            // pega o array de pcm float atualizado após o time stretch
                            pcmFloatsSample = (float[]) AudioUtils.applyTimeStretchFloats(pcmFloatsSample, pitchShiftParams, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS_MONO).first;
                        }
                    }

                    // TIPO_EVENTO_SAMPLE normal
                    if (e.type == SoundEvent.TYPE_SAMPLE) {
                        Logger.log(" - TIPO_EVENTO_SAMPLE e.keySample: " + e.keySample);

                        if (e.keySampleGenerator != null) {
                            /**
                             * Sample sintetizado: gera o PCM aplicando o Pitch Shift no sample gerador
                             */
                            Logger.log("OPA \u00c9 SAMPLE SINTETIZADO, Deve aplicar o Pitch Shift e.keySampleGerador: " + e.keySampleGenerator + ", e.freqSampleGerador: " + e.freqSampleGenerator + ", pcmFloatsSample: " + (pcmFloatsSample != null ? pcmFloatsSample.length : "null"));


                            float[] pcmFloatsSampleGerador = (float[]) mapSamplesPCMFloat.get(e.keySampleGenerator);
                            Logger.log("pcmFloatsSampleGerador.lenght: " + ((pcmFloatsSampleGerador != null) ? pcmFloatsSampleGerador.length : "NULL CARAI NAO PODE"));

                            // The generator frequency is inverted into the shift factor, so a
                            // value of 2.0 gives 0.5.
                            double factor = 1.0 / e.freqSampleGenerator;
                            PitchShiftConfig pitchShiftConfig = new PitchShiftConfig(factor);
                            pcmFloatsSample = (float[]) AudioUtils.aplicarPitchShiftFloats(pcmFloatsSampleGerador, pitchShiftConfig, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS_MONO).first;
                            /**
                             * Armazena o PCM gerado no map para não ter que gerar novamente
                             */
                            Logger.log("Ao t\u00e9rmino do pitch shift, adiciona o pcm da nota sisnteizada no map dde samples para n\u00e3o ter que gerar novamente para ela, e.keySample: " + e.keySample + ", pcmFloatsSample.lenght: " + pcmFloatsSample.length);
                            // This writes into the decoded map, so a later event with this
                            // keySample and no generator key finds this PCM at the lookup above.
                            mapSamplesPCMFloat.put(e.keySample, pcmFloatsSample);// adiciona o keyx no map de samples
                        }
                    }


                    int posIteratorPcm = 0;// controla a posicao durante a leitura do array pcmFloatsSample
                    int posFade = 0;// controla a posicao durante a leitura do array de volumes do fade

                    // The event time is converted to a start index in floats; at 48000 Hz mono,
                    // 500000 us lands at index 24000.
                    int initIteratorEvento_Floats = AudioUtils.bytesToSampleCount(AudioUtils.usToBytes(e.timestamp, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS_MONO), BITS_PER_SAMPLE);
                    // With duration -1, the sample length times 2 is its size in 16-bit bytes, so
                    // the event spans the whole sample.
                    int duracaoEventoX_Floats = AudioUtils.bytesToSampleCount((e.duration >= 0) ? AudioUtils.usToBytes(e.duration, SAMPLE_RATE, BITS_PER_SAMPLE, CHANNELS_MONO) : pcmFloatsSample.length * 2, BITS_PER_SAMPLE); // sem duracao, usa a duracao do PCM do sample
                    // Faz o loop ate completar a duracao do evento (mais o fade), fazendo o mix dos PCMs nos arrays da faixa
                    for (int i = initIteratorEvento_Floats; i < Math.min(initIteratorEvento_Floats + duracaoEventoX_Floats + volumesFadeEvento.length, numFloatsFaixaAudio); i++) {

                        if (posIteratorPcm < pcmFloatsSample.length) {// nao terminou o pcm
                            float pcmFloatThis = pcmFloatsSample[posIteratorPcm];

                            // Past the duration, the fade array is applied one entry per float.
                            // The loop bound stops at duration plus fade length, which keeps
                            // posFade below the fade length.
                            if (posIteratorPcm > duracaoEventoX_Floats) {
                                // é maior que a duração, aplica o fade
                                pcmFloatThis *= volumesFadeEvento[posFade];
                                posFade++;
                            }

                            // aplicar o pan e adicionar o PCM da nota
                            pcmFloatsFaixaAudioDireita[i] += applyPan(pcmFloatThis, e.pan, true);
                            pcmFloatsFaixaAudioEsquerda[i] += applyPan(pcmFloatThis, e.pan, false);

                        } else {
                            // acabou o sample
                            if (e.numRepeats != -1) {
                                // Any count other than -1, including the default 0, ends the event
                                // when the sample runs out. Only -1 restarts from the beginning
                                // until the span ends.
                                if (e.numRepeats > 0) {
                                    Logger.log("OPA, numRepeticoes > 0 N\u00c3O IMPLEMENTADO AINDA!");
                                }
                                Logger.log("      Opa, j\u00e1 preencheu todos os itens do sample, mas a ddura\u00e7\u00e3o da nota ainda \u00e9 maior (soou at\u00e9 acabar o sample e continuou pressionando). Ent\u00e3o apenas preencho (mixo) com zero");
                                break;// acabou o pcm do sample, sai do for
                            }
                            // infinitas repeticoes, volta para o inicio do sample (continua tocando):
                            // o ++ abaixo leva a 0 e este mesmo i recebe o primeiro float do sample
                            posIteratorPcm = -1;
                            if (pcmFloatsSample.length > 0) {
                                i--;
                            }

                        }

                        posIteratorPcm++;

                    }/// END for INTERNO (somar o pcm ao pcmFloats final da faixa de audio)

                }


                /**
                 * A partir daqui converte o pcmFloat para bytes que serao convertidos em aac (ou wave)
                 */
                float[] pcmFloatsFaixaAudioStereo = AudioUtils.monoToStereo(pcmFloatsFaixaAudioEsquerda, pcmFloatsFaixaAudioDireita);

                float[] pcmFloatsFaixaAudioFinal = pcmFloatsFaixaAudioStereo;// usa o stereo
                // Mixed events can sum beyond the float range, so clipping runs once on the merged
                // stereo and before any mono downmix.
                AudioUtils.applyVolumeClipDefault(pcmFloatsFaixaAudioFinal);// aplica clip
                int numChannelsFinal = CHANNELS_STEREO;


                // Each channel is halved before summing, so the result has half the floats and
                // numChannelsFinal must follow.
                if (forcarSaidaMono) { // converte do stereo para mono (mixando os canais com volume 0.5 em cada!)
                    pcmFloatsFaixaAudioFinal = AudioUtils.stereoToMonoWithVolume(pcmFloatsFaixaAudioFinal, 0.5f);
                    numChannelsFinal = CHANNELS_MONO;
                }


                Logger.log("numChannelsFinal: " + numChannelsFinal + ", pcmFloatsFaixaAudioStereo.lenght: " + pcmFloatsFaixaAudioStereo.length + ", pcmFloatsFaixaAudioFinal.lenght: " + pcmFloatsFaixaAudioFinal.length);
                // The channel count passed here must match the array chosen above, stereo or
                // downmixed.
                byte[] pcmBytesFaixaAudio = AudioUtils.floatsToBytes(pcmFloatsFaixaAudioFinal, SAMPLE_RATE, BITS_PER_SAMPLE, numChannelsFinal);
                Logger.log("pcmBytesFaixaAudio(" + pcmBytesFaixaAudio.length + "): " + Logger.describeBytes(pcmBytesFaixaAudio));

                Logger.log("convertenddo PCM para AAC ou WAVE");

                // This path returns bytes with a null path; the caller uses whichever of the two
                // is set.
                if (gerarSomentePCM) {
                    // ao inves de .acc, gera o wave (para fins de teste)
                    byte[] wavFile_blocoHeader = AudioUtils.buildWavHeader(SAMPLE_RATE, (short) BITS_PER_SAMPLE, (short) numChannelsFinal, pcmBytesFaixaAudio.length);
                    byte[] wavFile_criarWAV_TODOS_BYTES = Logger.concat(wavFile_blocoHeader, pcmBytesFaixaAudio);
                    callback.onComplete(wavFile_criarWAV_TODOS_BYTES, null);
                } else {
                    // conversao do PCM para .acc, o resultado vem no callback
                    long tsConverterPCMToAAC = Logger.startTimer();
                    // Passing -1 leaves KEY_DURATION unset.
                    MediaFormat mediaFormatAAC = FlacMixer.createAacFormat(-1, numChannelsFinal);
                    try {
                        AudioUtils.encodeAacToFile(null, pcmBytesFaixaAudio, mediaFormatAAC, outputAAC, new AudioUtils.EncodeCallback() {
                            @Override
                            public void onComplete(byte[] bytes, String outputPath) {
                                Logger.logElapsed("Tempo gasto para converter pcm to aac metodo ASYNC", tsConverterPCMToAAC);
                                callback.onComplete(bytes, outputPath);
                            }
                        });
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        callback.onComplete(null, null);// sem bytes e sem path: falhou
                    }
                }


            }

        });

    }


    /**
     * Retorna um array com os volumes do fade
     * msFade < 0: fade logaritmico (10% a menos a cada 10ms, ate ficar abaixo de 3%)
     * msFade >= 0: fade linear de 100% a 0% em msFade ms
     *
     * @param msFade
     * @return
     */
    public final float[] inicialiarArrayVolumesFade(int msFade, int sampleRate, int bitsPerSample, int numChannels) {
        Logger.log("inicialiarArrayVolumesFade() msFade: " + msFade);
        float arrayVolumesFade[] = new float[0];
        // In the logarithmic fade, each 10 ms frame is 90% of the previous, starting at 90%, and
        // the first frame below 3% ends it. That gives 33 frames (0.9^33 ≈ 0.031): 330 ms, or
        // 15840 entries at 48000 Hz mono.
        if (msFade < 0) {
            ArrayList<Float> arrayVolumesFadeTemp = new ArrayList<>();
            int frameDurationMS = 10; // granularidade do fade em ms
            float volume = 1.0f;//volume inicial é 100%
            boolean finalizarFade = false;
            while (!finalizarFade) {

                // Same value on every pass: 480 entries per 10 ms frame at 48000 Hz mono.
                int numFloatsCurrentParaFade = AudioUtils.bytesToSampleCount(AudioUtils.usToBytes(frameDurationMS * 1000L, sampleRate, bitsPerSample, numChannels), bitsPerSample); // numero de itens em 10ms
                volume *= 0.9f;// fade logaritmico;
                if (volume >= 0.03f) {
                    // coloca o volume n vezes (duracao do frame)
                    for (int i = 0; i < numFloatsCurrentParaFade; i++) {
                        arrayVolumesFadeTemp.add(volume);
                    }
                } else {
                    finalizarFade = true;
                }

            } // fim while
            // Transforma em array de float
            arrayVolumesFade = new float[arrayVolumesFadeTemp.size()];
            for (int i = 0; i < arrayVolumesFadeTemp.size(); i++) {
                arrayVolumesFade[i] = arrayVolumesFadeTemp.get(i);
            }


        } else {
            /**
             * Fade linear de 100% a 0% em msFade
             */
            double numFloatsDuracaoFade = AudioUtils.bytesToSampleCount(AudioUtils.usToBytes(msFade * 1000L, sampleRate, bitsPerSample, numChannels), bitsPerSample);
            // Volume is lowered before each store, so the first entry is 1 - step and the last is
            // near 0. An msFade of 0 gives no entries.
            double stepPorc = 1.0f / numFloatsDuracaoFade;
            ArrayList<Float> arrayVolumesFadeTemp = new ArrayList<>();
            if (Logger.DEBUG) {
                Logger.log("fade linear, msFade: " + msFade + ", numBytesDuracaoFade: " + numFloatsDuracaoFade + ", stepPorc: " + stepPorc);
            }
            float volumeAtual = 1.0f;
            // One entry per float, as in the logarithmic branch.
            for (int i = 0; i < numFloatsDuracaoFade; i++) {
                volumeAtual -= (float) stepPorc;
                arrayVolumesFadeTemp.add(volumeAtual);// bota na fila
            }

            // Transforma em array de float
            arrayVolumesFade = new float[arrayVolumesFadeTemp.size()];
            for (int i = 0; i < arrayVolumesFadeTemp.size(); i++) {
                arrayVolumesFade[i] = arrayVolumesFadeTemp.get(i);
            }


        }
        Logger.log("Ao final, array de fades" + Logger.describeFloats(arrayVolumesFade));
        return arrayVolumesFade;
    }


    /**
     * Aplica o pan em um canal: com pan positivo multiplica o canal da direita por pan,
     * com pan negativo multiplica o canal da esquerda por |pan|. Caso contrario retorna o sample sem alteracao.
     */
    public static float applyPan(float sampleToPan, float pan, boolean right) {
        // Only the side matching the sign of pan is scaled by |pan|; the other passes unchanged. A
        // pan of 0.25 leaves the left at full and the right at 25%; 0 and ±1 change nothing.
        if ((right == true && pan > 0) || right == false && pan < 0) {
            float absPan = Math.abs(pan);
            sampleToPan *= absPan;
        }
        return sampleToPan;
    }

}///// END Class
