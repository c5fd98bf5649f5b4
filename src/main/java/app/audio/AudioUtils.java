/*
 * Reads, reshapes and writes PCM audio on Android, working on flat arrays of samples. Raw bytes
 * become floats through the TarsosDSP converter, go through resampling, time-stretching,
 * pitch-shifting or volume clipping, and are turned back into bytes with the same sample rate and
 * bit depth. Compressed input is decoded by a blocking MediaExtractor/MediaCodec loop. AAC output
 * is encoded by an asynchronous MediaCodec whose callbacks feed a MediaMuxer, and
 * joinAudioAndVideo copies already-encoded samples into a new MP4. The time-stretch and
 * pitch-shift steps accept only mono, so their entry points downmix stereo first.
 */
package app.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.TarsosDSPAudioFloatConverter;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.UniversalAudioInputStream;
import be.tarsos.dsp.resample.RateTransposer;
import be.tarsos.dsp.resample.Resampler;
import logutil.Logger;

/**
 * Holds only static members and is declared abstract, so it is used through the class name and
 * never instantiated.
 */
public abstract class AudioUtils {

    /**
     * MIME type string that MediaFormat and MediaCodec use for AAC audio.
     */
    public static String MIME_AAC = "audio/mp4a-latm";

    /**
     * Returns a two-element array: index 0 is the 44-byte WAV header, or null when withHeader is
     * false, and index 1 is the resampled PCM. The header is built from outSampleRate and the
     * final PCM length, so it describes the output rather than the input.
     */
    public static byte[][] resampleAndPack(boolean isWav, byte[] sampleData, int inputSampleRate, int bitDepth, int channels, int outSampleRate, boolean withHeader) throws IOException
    {
        // Obtém o PCM cru
        byte[] pcmData;
        // The WAV branch assumes a canonical 44-byte header with no extra chunks. If the input is
        // shorter than 44 bytes, the new array gets a negative size and throws
        // NegativeArraySizeException.
        if (isWav) {
            // Ignora os 44 bytes do cabeçalho WAV (já sabemos os parâmetros de áudio)
            int pcmLength = sampleData.length - 44;
            pcmData = new byte[pcmLength];
            System.arraycopy(sampleData, 44, pcmData, 0, pcmLength);
        } else {
            // Compressed input is decoded through MediaCodec. A decode failure yields an empty or
            // partial array rather than an exception.
            pcmData = AudioUtils.decodeToMemory(new ByteArrayDataSource(sampleData));
        }
        // bytesToFloats produces one float per sample value, so stereo data stays interleaved in a
        // single array while it is resampled.
        float[] floatsResampled = AudioUtils.resample(AudioUtils.bytesToFloats(pcmData, inputSampleRate, bitDepth, channels), inputSampleRate, bitDepth, channels, outSampleRate);
        byte[] soundPool = AudioUtils.floatsToBytes(floatsResampled, inputSampleRate, bitDepth, channels);

        // Adiciona o cabeçalho WAV
        byte[] header = withHeader ? buildWavHeader(outSampleRate, (short)bitDepth, (short)channels, soundPool.length) : null;

        // Header and data are returned separately, so the caller decides whether and how to
        // concatenate them.
        return new byte[][]{header, soundPool};
    }

    /**
     * The output length is the input length times the ratio, truncated. For example, 1000 floats
     * going from 48000 Hz to 44100 Hz give a ratio of 0.91875 and an output of 918 floats. The
     * last-batch flag set to true makes the resampler process the whole input in one call.
     */
    public static float[] resample(float[] inputData, int inputSampleRate, int bitDepth, int channels, int outSampleRate) {
        float ratio = (float) outSampleRate / inputSampleRate;
        float[] out = new float[(int) (inputData.length * ratio)];
        Resampler resampler = new Resampler(true, 0.1, 4.0);
        resampler.process(ratio, inputData, 0, inputData.length, true, out, 0, out.length);
        return out;
    }

    // Método de esticar o tempo (mantendo o pitch)
    public static float[] timeStretch(double stretchFactor, int sequenceMs, int seekWindowMs, int overlapMs, float[] pcmFloats, int sampleRateInput, int bitDepthInput, int channels) {
        // The stretch factor is a tempo: values above 1 shorten the audio. The caller
        // applyTimeStretchFloats expects the output length to be about the input length divided by
        // that factor.
        Logger.log("timeStretching() tempoFactor: "+stretchFactor+", sequenceMs: "+sequenceMs+", seekWindowMs: "+seekWindowMs+", overlapMs: "+overlapMs+", sampleRate: "+sampleRateInput+", bitDepth: "+bitDepthInput+", channels: "+channels+", pcmFloats"+Logger.previewFloats(pcmFloats));

        // The mono requirement is enforced here, so callers must downmix before calling.
        if(channels > 1)
            throw new RuntimeException("numero de canais deve ser MONO, pois o WSOLA Time-stretcher só funciona em mono");

        // Describes signed, little-endian PCM, matching the bytes that floatsToBytes produces on
        // the next line.
        TarsosDSPAudioFormat inputFormat = new TarsosDSPAudioFormat(sampleRateInput, bitDepthInput, channels, true, false);
        byte[] pcmBytes = floatsToBytes(pcmFloats, sampleRateInput, bitDepthInput, channels);

        PcmCollector audioCollector = new PcmCollector();

        // WSOLA parameters derive its input buffer size and overlap from the sequence, seek-window
        // and overlap lengths in milliseconds at this sample rate. The dispatcher below is sized
        // from those values.
        WaveformSimilarityBasedOverlapAdd wsola = new WaveformSimilarityBasedOverlapAdd(new WaveformSimilarityBasedOverlapAdd.Parameters(stretchFactor, sampleRateInput, sequenceMs, seekWindowMs, overlapMs));
        UniversalAudioInputStream audioInputStream = new UniversalAudioInputStream(new ByteArrayInputStream(pcmBytes), inputFormat);

        // Time-streching
        AudioDispatcher audioDispatcher = new AudioDispatcher(audioInputStream, wsola.getInputBufferSize(), wsola.getOverlap());
        // Connects WSOLA to the dispatcher that feeds it. This happens before run() starts pulling
        // buffers.
        wsola.setDispatcher(audioDispatcher); // Liga o WSOLA ao dispatcher
        audioDispatcher.addAudioProcessor(wsola);
        // Processors run in the order they are added, so the collector receives the buffers WSOLA
        // has already stretched.
        audioDispatcher.addAudioProcessor(audioCollector);
        try {
            // run() executes on the calling thread and returns when the in-memory stream is
            // exhausted.
            audioDispatcher.run();
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is only printed. Callers see a RuntimeException with a fixed
            // message and no cause.
            throw new RuntimeException("Exception ao executar timestretching");
        }

        // The collected bytes are decoded with the same format used for the input, so the result
        // keeps the input's sample rate and bit depth.
        byte[] pcmBytesTS = audioCollector.getPcmBytes();
        return bytesToFloats(pcmBytesTS, sampleRateInput, bitDepthInput, channels);
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so the low byte comes first. For
     * example, 0x0102 is written as 02 01.
     */
    public static void writeShortLE(ByteArrayOutputStream out, short val) {
        out.write(val);
        out.write(val >> 8);
    }

    /**
     * Writes four bytes from least to most significant. For example, 44100 (0x0000AC44) becomes 44
     * AC 00 00.
     */
    public static void writeIntLE(ByteArrayOutputStream out, int val) {
        out.write(val);
        out.write(val >> 8);
        out.write(val >> 16);
        out.write(val >> 24);
    }

    /**
     * Writes the low byte of each char, which is only meaningful for the ASCII chunk tags used in
     * buildWavHeader.
     */
    public static void writeAscii(ByteArrayOutputStream out, String s) {
        for (int i = 0; i < s.length(); i++) out.write(s.charAt(i));
    }

    /**
     * Converts the bytes to floats with the given format, then delegates, so the returned Pair has
     * the same shape as aplicarPitchShiftFloats's result.
     */
    public static Pair applyPitchShiftBytes(byte[] pcmBytesLoopOriginal, byte[] pcmBytes, PitchShiftConfig pitchShiftParams, int sampleRateInput, int bitDepthInput, int channels)
    {
        if(Logger.debug) Logger.log("aplicarPitchShift() pcmBytes.lenght: "+pcmBytes.length+", pcmBytes firsts: "+Logger.previewBytes(pcmBytes));

        float[] pcmFloats = bytesToFloats(pcmBytes, sampleRateInput, bitDepthInput, channels);
        return aplicarPitchShiftFloats(pcmFloats, pitchShiftParams, sampleRateInput, bitDepthInput, channels);
    }
    /**
     * Returns a Pair of the shifted float[] and "OK". Only stereo is downmixed; any other channel
     * count above 1 reaches pitchShift and throws there.
     */
    public static Pair aplicarPitchShiftFloats(float[] pcmFloats, PitchShiftConfig pitchShiftParams, int sampleRateInput, int bitDepthInput, int channels)
    {
        // Antes de aplicar o pitch tenho que transformar em mono se for stereo
        float[] pcmFloatsInputFixo = pcmFloats;
        // Holds the channel count passed to pitchShift. It drops to 1 once stereo has been
        // downmixed.
        int channelsPitchShift = channels;
        // Downmixing sums each left/right pair and halves it with clipping, so the output has half
        // as many floats.
        if(channels == 2)
        {
            if(Logger.debug) Logger.log("Opa , enviou um audio stereo, devo trnsformar em mono antes de fazer o pitch-shift");
            pcmFloatsInputFixo = stereoToMono(pcmFloats);
            channelsPitchShift = 1;
        }

        // Obtem o resultado da aplicação do pitch-shift
        float[] pcmFloatsPitchShift = pitchShift(pitchShiftParams.factor, pcmFloatsInputFixo, sampleRateInput, bitDepthInput, channelsPitchShift);

        // Raw Pair: the first element is a float[] and the second a status string.
        return Pair.create(pcmFloatsPitchShift, "OK");
    }

    /**
     * Converts the bytes to floats with the given format, then delegates to
     * applyTimeStretchFloats.
     */
    public static Pair applyTimeStretchBytes(byte[] pcmBytesLoopOriginal, byte[] pcmBytes, PitchShiftParams tempoTimeStretch, int sampleRateInput, int bitDepthInput, int channels)
    {
        float[] pcmFloats = bytesToFloats(pcmBytes, sampleRateInput, bitDepthInput, channels);
        return applyTimeStretchFloats(pcmFloats, tempoTimeStretch, sampleRateInput, bitDepthInput, channels);
    }
    /**
     * Returns a Pair of the stretched float[] and a status string. The array length is forced to
     * round(input length / tempo) after any downmix or padding. Every exception is caught here, so
     * on failure the caller gets an empty array and an error status instead of a throw.
     */
    public static Pair applyTimeStretchFloats(float[] pcmFloats, PitchShiftParams tempoTimeStretch, int sampleRateInput, int bitDepthInput, int channels)
    {
        if(Logger.debug) Logger.log("aplicarTimeStretching() tempoTimeStretching: "+tempoTimeStretch+", pcmFloats.lenght: "+pcmFloats.length);

        // Antes de aplicar o TS tenho que transformar em mono se for stereo
        float[] pcmFloatsInputFixo = pcmFloats;
        int channelsTimeStretch = channels;
        // The length test only feeds the debug log here; the actual padding is decided below.
        if(Logger.debug) Logger.log("pcmFloats Original: (pcmFloatsTS.length % 10 == 9): "+(pcmFloats.length%10 == 9)+", "+describePcmFloats(pcmFloats, sampleRateInput, bitDepthInput, channels));
        // Stereo is downmixed because timeStretch throws for more than one channel. Any other
        // channel count above 1 reaches timeStretch unchanged, and its exception is caught below.
        if(channels == 2)
        {
            if(Logger.debug) Logger.log("Opa , enviou um audio stereo, devo trnsformar em mono antes de fazer o time-stretching");
            pcmFloatsInputFixo = AudioUtils.stereoToMono(pcmFloats);
            channelsTimeStretch = 1;
        }

        // Se faltar 1 sample (tamanho terminando em 9), repete o último sample
        if(tempoTimeStretch.padMissingSample && pcmFloatsInputFixo.length%10 == 9){
            if(Logger.debug) Logger.log("OPA! FALTOU 1 SAMPLE NO LOOP! REPETE O ULTIMO (isso é esperado nos meus novos flacs 48khz mono (os AAC eu fiz direto dos flacs, por isso o erro se repete))");

            // The padded copy is one float longer and repeats the last sample. For example, 47999
            // floats become 48000. A length ending in 9 is at least 9, so the index length-2
            // always exists.
            float[] pcmFloatsCorrigido = new float[pcmFloatsInputFixo.length+1];
            System.arraycopy(pcmFloatsInputFixo, 0, pcmFloatsCorrigido, 0, pcmFloatsInputFixo.length);
            pcmFloatsCorrigido[pcmFloatsCorrigido.length-1] = pcmFloatsCorrigido[pcmFloatsCorrigido.length-2];

            pcmFloatsInputFixo = pcmFloatsCorrigido;

            if(Logger.debug) Logger.log("pcmFloats (Após correção 1 sample): " + describePcmFloats(pcmFloatsInputFixo, sampleRateInput, bitDepthInput, channels));
        }

        // Obtem o resultado da aplicação do time-stretching
        float[] pcmFloatsTS;
        String status = "";
        try{
            // Essa marcação será usada para fazer a validação do tempo esperado com o obtido
            double delta_ts = tempoTimeStretch.tempo;
            // The tempo is passed straight through as WSOLA's stretch factor.
            pcmFloatsTS = timeStretch(delta_ts, tempoTimeStretch.sequenceMs, tempoTimeStretch.seekWindowMs, tempoTimeStretch.overlapMs, pcmFloatsInputFixo, sampleRateInput, bitDepthInput, channelsTimeStretch);


            // Calcula o número esperado de floats com base no delta_ts original (1/delta_ts = percentual de saída)
            int numFloatsCorreto = (int) Math.round(pcmFloatsInputFixo.length * (1 / delta_ts));
            // The expected float count was computed just above as round(length / tempo). For
            // example, 48000 floats at tempo 1.25 give 38400 floats, which the times-2 line turns
            // into 76800 bytes on the assumption of 16-bit samples. durationUs then reports 800000
            // us at 48000 Hz mono.
            int expectedBytesNovoLoop = numFloatsCorreto * 2; // conversão para bytes (16 bits = 2 bytes por sample)
            long duracaoUs = durationUs(sampleRateInput, bitDepthInput, channels, expectedBytesNovoLoop);

            // The detailed description is built only when debug logging is on. Otherwise the
            // status is a fixed success text.
            if(Logger.debug) status = "Original: "+describePcmSize(pcmFloatsInputFixo, sampleRateInput, bitDepthInput, channels)+"____"+
                    "Time-streched ("+tempoTimeStretch.tempo+"x): "+describePcmSize(pcmFloatsTS, sampleRateInput, bitDepthInput, channels)+"____"+
                    "Correto seria ("+tempoTimeStretch.tempo+"x): "+expectedBytesNovoLoop+" bytes, "+numFloatsCorreto+" floats, duracaoUs: "+duracaoUs+" ("+(duracaoUs/1000)+" ms)";
            else status = "sucess no dev";


            // Validação do tamanho. Numero de floats gerado tem que ser igual aquele esperado
            if (pcmFloatsTS.length != numFloatsCorreto) {
                if(Logger.debug) Logger.log("Houve discrepância entre o numero de bytes gerados pelo TS e o correto, status:\n" + status.replaceAll("____", "\n"));

                // A positive difference means WSOLA produced too many floats; a negative one means
                // too few.
                int numFloatsDiff = pcmFloatsTS.length - numFloatsCorreto;
                if(Logger.debug) Logger.log("pcmFloatsTS.length: "+pcmFloatsTS.length+", numFloatsCorreto: "+numFloatsCorreto+", numFloatsDiff: "+numFloatsDiff);

                // The replacement array has exactly the expected length, so both branches end with
                // the required size.
                float[] newPcmFloatsTS = new float[numFloatsCorreto];

                // Se gerou samples a mais: trunca
                if (numFloatsDiff > 0) {
                    if(Logger.debug) Logger.log("Gerou samples a mais, trunca para ficar com o tamanho desejado");
                    // Keeps the first numFloatsCorreto floats and drops the tail.
                    System.arraycopy(pcmFloatsTS, 0, newPcmFloatsTS, 0, numFloatsCorreto);
                } else {
                    if(Logger.debug) Logger.log("Gerou samples a menos, adiciona samples sinteticos para chegar na duração exata");

                    // Copia tudo que veio
                    System.arraycopy(pcmFloatsTS, 0, newPcmFloatsTS, 0, pcmFloatsTS.length);

                    // Completa espelhando os últimos samples gerados
                    int idOriginalCrescent = pcmFloatsTS.length;
                    int idTSDecrescent = pcmFloatsTS.length-1;
                    // Fills the gap by walking forward in the output while walking backward
                    // through the stretched data. For example, with 38397 floats and 38400 needed,
                    // indexes 38397, 38398 and 38399 receive stretched samples 38396, 38395 and
                    // 38394. If the shortfall exceeds the stretched length, the backward index
                    // goes negative, and the resulting exception lands in the catch below.
                    while(idOriginalCrescent < numFloatsCorreto){

                        newPcmFloatsTS[idOriginalCrescent] = pcmFloatsTS[idTSDecrescent];
                        idOriginalCrescent++;
                        idTSDecrescent--;
                    }
                }

                pcmFloatsTS = newPcmFloatsTS;
            }
        } catch (Exception e) {
            // Also catches the RuntimeExceptions from timeStretch, such as the mono check, so they
            // never reach the caller.
            e.printStackTrace();
            pcmFloatsTS = new float[0];
            status = "ERRO AO EXECUTAR TIME-STRETCHING";
        }

        return Pair.create(pcmFloatsTS, status);
    }

    // Só serve para passar 0.8 como default
    public static void applyVolumeClipDefault(float[] pcmFloats) {
        // Applies a fixed volume factor of 0.8 with clipping.
        applyVolumeClip(pcmFloats, 0.8f);
    }

    // Aplica o fator de volume e limita cada amostra entre -1 e 1
    public static void applyVolumeClip(float[] pcmFloats, float volFactor) {
        // Modifies the array in place and returns nothing. For example, 0.9 at factor 0.8 becomes
        // 0.72.
        Logger.log("aplicarTratamentoClip() pcmFloats.lenght: "+pcmFloats.length+", volFactor: "+volFactor);

        for (int i = 0; i < pcmFloats.length; i++)
        {
            pcmFloats[i] = Logger.clampFloat(pcmFloats[i] * volFactor, -1f, 1f);
        }
    }

    /**
     * The first pass sizes the result and the second pass copies the chunks in list order. An
     * empty list yields an empty array, and a null chunk throws NullPointerException.
     */
    public static byte[] concatBytes(List<byte[]> chunks) {
        int totalSize = 0;
        for (byte[] chunk : chunks) totalSize += chunk.length;
        byte[] result = new byte[totalSize];
        int offset = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, result, offset, chunk.length);
            offset += chunk.length;
        }
        return result;
    }

    /**
     * Computes duration times bytes per second, truncates, then bumps odd results up to even. For
     * example, 1,000,000 us at 44100 Hz, 16-bit mono gives 88200 bytes, and 1 s at 22050 Hz, 8-bit
     * mono gives 22050, which becomes 22051. The result is returned as a double.
     */
    public static double usToBytes(long duracaoUsPretendido, int sampleRateInput, int bitDepthInput, int canaisInput) {
        long expectedBytesRaw =  (long)(duracaoUsPretendido / 1E06 * sampleRateInput * (bitDepthInput / 8.0) * canaisInput);

        // Arredonda para um número par de bytes
        expectedBytesRaw = expectedBytesRaw % 2 == 0 ? expectedBytesRaw : expectedBytesRaw+1;

        return expectedBytesRaw;
    }

    /**
     * Divides only by bytes per sample, not by channels, so it counts individual sample values.
     * For example, 88200 bytes at 16 bits is 44100, whether the audio is mono or stereo.
     */
    public static int bytesToSampleCount(double bytesRaw, int bitDepthInput) {
        return (int) (bytesRaw / (bitDepthInput / 8.0));
    }

    /**
     * Receives the result of encodeAacToFile. audioData is null there; outputPath is the finished
     * file on success or null after a codec error.
     */
    public interface EncodeCallback{
        void onComplete(byte[] audioData, String outputPath);
    }
    /**
     * Encoding runs asynchronously. This returns right after start(), and the file at outputPath
     * is complete only when onComplete fires with null audio data and the path. Codec and muxer
     * are released in that end-of-stream branch, or on a codec error, which reports a null path.
     */
    public static void encodeAacToFile(byte[] pcmBytesLoopOriginal, byte[] pcmBytes, MediaFormat format, String outputPath, EncodeCallback callback) throws IOException {
        // The codec callbacks below read this stream chunk by chunk. It is closed only in the
        // end-of-stream branch.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(pcmBytes);

        // The format must carry the MIME type, sample rate and channel count. Missing keys make
        // these getters throw before any codec or muxer is created.
        final String mime = format.getString(MediaFormat.KEY_MIME);
        final int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        final int channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        final MediaCodec mediaCodec = MediaCodec.createEncoderByType(mime);
        // The muxer can only start later, once the encoder reports its output format in
        // onOutputFormatChanged.
        final MediaMuxer mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Buffer de leitura do PCM com sampleRate bytes
        byte[] readBuffer = new byte[sampleRate];

        // The callback must be set before configure() for MediaCodec to run in asynchronous mode,
        // which is why configure and start come last. The read buffer above holds sampleRate
        // bytes; at 44100 Hz, 16-bit stereo that is 11025 frames, or 250 ms per input buffer.
        mediaCodec.setCallback(new MediaCodec.Callback() {

            // Assigned by addTrack in onOutputFormatChanged. Output buffers are expected only
            // after that.
            int trackIndex = 0;

            // Set to false once the end-of-stream input buffer has been queued.
            boolean isInputStreamAudioOpen = true;

            // Timestamp em microssegundos calculado a partir dos bytes já enviados ao codec
            double presentationTimeUs = 0.0;

            // Running total of PCM bytes queued. presentationTimeUs is derived from it.
            int bytesCount = 0;

            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int i) {

                // i is the input buffer index handed over by the codec.
                if (i != -1) {

                    ByteBuffer byteBuffer = mediaCodec.getInputBuffer(i);
                    byteBuffer.clear();
                    // After clear() the limit equals the capacity, so each read is capped by both
                    // the codec buffer and the read buffer.
                    int limit = byteBuffer.limit();

                    // Faz a leitura dos bytes com o tamanho apropriado
                    int bytesRead = byteArrayInputStream.read(readBuffer, 0, Math.min(limit, readBuffer.length));

                    // ByteArrayInputStream.read returns -1 only when every byte has been consumed.
                    if (bytesRead != -1) {

                        bytesCount += bytesRead;

                        // Escreve bytes ao buffer para codificar
                        byteBuffer.put(readBuffer, 0, bytesRead);
                        // Each buffer is stamped with the time of the bytes queued before it; the
                        // timestamp is advanced after queueing.
                        mediaCodec.queueInputBuffer(i, 0, bytesRead, (long) presentationTimeUs, 0);

                        // Assumes 2 bytes per sample. For example, at 44100 Hz stereo, 44100 bytes
                        // is 11025 frames, which gives 250000 us.
                        presentationTimeUs = (bytesCount/(channelCount*2.0)) * 1000000 / sampleRate;
                    }
                    // Após ler todos os bytes, manda flag de stream ended para acabar o encode.
                    else {
                        Logger.log("bytes read == -1, acabou a leitura de PCM, presentationTimeUs: " + new BigDecimal(presentationTimeUs).toPlainString());
                        isInputStreamAudioOpen = false;
                        // An empty buffer carries the end-of-stream flag and the total duration as
                        // its timestamp, telling the encoder to drain.
                        mediaCodec.queueInputBuffer(i, 0, 0, (long) presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }
            else{
                Logger.log("bufferIndex é == -1, porvavelmente acabou");
            }

            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int i, MediaCodec.BufferInfo bufferInfo) {

                // Only real buffer indexes, which are 0 or greater, are handled.
                if (i != MediaCodec.INFO_TRY_AGAIN_LATER && i != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && i >= 0) {

                    ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(i);
                    // Restricts the buffer to the bytes the codec reported, so the muxer writes
                    // exactly bufferInfo.size bytes.
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

                    // Buffers de configuração do codec não são gravados
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && bufferInfo.size != 0)
                        mediaCodec.releaseOutputBuffer(i, false);
                    // Grava no container
                    else {
                        // Codec-config buffers are skipped because their data already reached the
                        // muxer through the format passed to addTrack. Every other buffer is
                        // written, including the final end-of-stream buffer.
                        mediaMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                        mediaCodec.releaseOutputBuffer(i, false);
                    }

                    // This is an equality test, not a bit test, so the branch runs only when
                    // END_OF_STREAM is the sole flag set.
                    if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        // Fim da stream: libera os recursos
                        try {
                            // The codec is stopped and released before the muxer stops, and
                            // muxer.stop() finalizes the MP4. The callback fires only after this,
                            // from inside the codec's own callback.
                            mediaCodec.flush();
                            mediaCodec.stop();
                            mediaCodec.release();
                            mediaMuxer.stop();
                            mediaMuxer.release();
                            byteArrayInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if(callback != null)
                            callback.onComplete(null, outputPath);
                    }
                }
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                Logger.log("onError()");
                e.printStackTrace();
                // The file cannot be finished: codec and muxer are released and no path is reported.
                mediaCodec.release();
                // An IllegalStateException from releasing the muxer is swallowed, so the callback
                // is still notified.
                try {
                    mediaMuxer.release();
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                if(callback != null)
                    callback.onComplete(null, null);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                Logger.log("onOutputFormatChanged() format: "+mediaFormat);

                // addTrack and start must both happen before any writeSampleData call. The encoder
                // reports this format change before its first encoded output buffer.
                trackIndex = mediaMuxer.addTrack(mediaFormat);
                mediaMuxer.start();
            }
        }, null);

        // The encode flag makes this instance an encoder. No surface or crypto is used.
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // start() begins delivering onInputBufferAvailable callbacks, and this method returns
        // without waiting for the encoding.
        mediaCodec.start();
    }

    /**
     * Decodes track 0 of the source to raw PCM in memory by looping synchronously over input and
     * output buffers. The output format is whatever the decoder emits.
     */
    public static byte[] decodeToMemory(MediaDataSource dataSource) {

        List<byte[]> rawAudioList = new ArrayList<>();

        try {
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(dataSource);

            // Track 0 is assumed to be the audio track.
            MediaFormat format = extractor.getTrackFormat(0);
            MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // Flags of 0 configure a decoder.
            codec.configure(format, null, null, 0);
            codec.start();

            extractor.selectTrack(0);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            boolean isInputEOS = false; // flag de end of stream da entrada
            boolean isOutputEOS = false; // flag de end of stream da saída
            int timeoutRetries = 0;
            // The loop gives up after 50 consecutive iterations without non-empty output. Each
            // iteration waits up to 5 ms for input and 5 ms for output.
            int maxRetries = 50; // máximo de iterações seguidas sem saída
            while (!isOutputEOS && timeoutRetries < maxRetries) {
                timeoutRetries++;
                if (!isInputEOS) {
                    int inIndex = codec.dequeueInputBuffer(5000);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(inIndex);
                        int sampleSize = extractor.readSampleData(buffer, 0);
                        long presentationTimeUs = 0;
                        // A negative size means the extractor has no more samples, so an empty
                        // buffer carrying END_OF_STREAM is queued.
                        if (sampleSize < 0) {
                            sampleSize = 0;
                            isInputEOS = true;
                        } else {
                            presentationTimeUs = extractor.getSampleTime();
                        }
                        codec.queueInputBuffer(inIndex, 0, sampleSize, presentationTimeUs,
                                isInputEOS ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        // The extractor is advanced only while samples remain.
                        if (!isInputEOS) extractor.advance();
                    }
                }

                int outIndex = codec.dequeueOutputBuffer(bufferInfo, 5000);
                if (outIndex >= 0) {
                    // Only output with data resets the stall counter; empty buffers still count
                    // toward the limit.
                    timeoutRetries = bufferInfo.size > 0 ? 0 : timeoutRetries;

                    ByteBuffer outBuffer = codec.getOutputBuffer(outIndex);
                    // The codec sets the returned buffer's position and limit to the valid data,
                    // so get() copies exactly bufferInfo.size bytes.
                    byte[] chunk = new byte[bufferInfo.size];
                    outBuffer.get(chunk);
                    rawAudioList.add(chunk);
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        isOutputEOS = true;
                    }
                }
            }

            // Codec and extractor are released on the normal path.
            codec.stop();
            codec.release();
            extractor.release();
        } catch (Exception e) {
            // Any exception ends decoding here. The chunks collected so far are still concatenated
            // and returned, so the result may be partial or empty.
            Logger.log("erro em decodeToMemory() retorna [], e: "+e.getMessage());
        }

        // Merge chunks in single byte[]
        return concatBytes(rawAudioList);
    }

    /**
     * Logs the output sample rate, frames per buffer and the low-latency and pro audio features,
     * for diagnostics only.
     */
    public static void logAudioHardware(Context ctx)
    {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // getNativeSampleRate returns 0 when the property is missing or not numeric.
        String nativeSampleRateCheck = getNativeSampleRate(ctx) + "";
        // This property may be null, which the log prints as "null".
        String nativeSampleBufSizeCheck = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);

        boolean hasLowLatencyFeature = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
        boolean hasProFeature = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);

        Logger.log("dumpAudioHardware() nativeSampleRate: " + nativeSampleRateCheck +
                ", nativeSampleBufSize: " + nativeSampleBufSizeCheck +
                ", hasLowLatencyFeature: " + hasLowLatencyFeature +
                ", hasProFeature: " + hasProFeature);
    }

    /**
     * Logs the codec's name, supported types, profile levels and default format for each type,
     * then the details available on newer releases.
     */
    public static void logCodecInfo(MediaCodecInfo cInfo, String msg)
    {
        Logger.log("msg: "+msg);
        Logger.log("dumpCodecInfo() cInfo: " + cInfo);
        Logger.log(" -- getName(): " + cInfo.getName());
        Logger.log(" -- isEncoder(): " + cInfo.isEncoder());
        Logger.log(" -- getSupportedTypes(): " + Arrays.toString(cInfo.getSupportedTypes()));

        // Capabilities
        for (String type : cInfo.getSupportedTypes()) {
            Logger.log("   ---> type: " + type + ", getCapabilitiesForType: " + cInfo.getCapabilitiesForType(type));

            MediaCodecInfo.CodecCapabilities cap = cInfo.getCapabilitiesForType(type);
            for (MediaCodecInfo.CodecProfileLevel level : cap.profileLevels) {
                Logger.log("     profileLevel.profile: " + level.profile + ", profileLevel.level: " + level.level);
            }

            Logger.log("    cap.getDefaultFormat(): " + cap.getDefaultFormat());
        }

        // These getters exist only from Android Q (API 29), so they are guarded by the version
        // check.
        if(Logger.isSdkAtLeast(android.os.Build.VERSION_CODES.Q))
        {
            Logger.log(" -- getCanonicalName(): " + cInfo.getCanonicalName());
            Logger.log(" -- isAlias(): " + cInfo.isAlias());
            Logger.log(" -- isHardwareAccelerated(): " + cInfo.isHardwareAccelerated());
            Logger.log(" -- isSoftwareOnly(): " + cInfo.isSoftwareOnly());
            Logger.log(" -- isVendor(): " + cInfo.isVendor());
        }

        Logger.log("FIM dumpCodecInfo() cInfo: " + cInfo);
    }

    /**
     * Divides the byte count by bytes per second and scales to microseconds. For example, 88200
     * bytes at 44100 Hz, 16-bit mono gives 1,000,000 us. A zero rate with a nonzero length gives
     * Infinity, which the cast turns into Long.MAX_VALUE.
     */
    public static long durationUs(int sampleRateInput, int bitDepthInput, int canaisInput, int pcmBytesLen) {
        return (long) ((pcmBytesLen / ((double) sampleRateInput * bitDepthInput * canaisInput / 8)) * 1_000_000);
    }

    /**
     * Returns {firstInstallTime, lastUpdateTime} in milliseconds since the epoch, or {-1, -1} when
     * the package is not found.
     */
    public static long[] getInstallAndUpdateTimes(Context ctx)
    {
        try {
            return new long[]{
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime,
                    ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).lastUpdateTime};
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return new long[]{-1,-1};
        }
    }

    // Cabeçalho WAV PCM de 44 bytes
    public static byte[] buildWavHeader(int outSampleRate, short outBitsPerSample, short outChannels, int dataLength) {
        // The 44 bytes are the 12-byte RIFF header, the 24-byte fmt chunk and the 8-byte data
        // chunk header. For example, 48000 Hz, 16-bit mono gives a block align of 2 and a byte
        // rate of 96000, with a RIFF size of 36 plus dataLength.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        final short outBlockAlign = (short)(outChannels * outBitsPerSample / 8);
        final int outByteRate = outSampleRate * outChannels * outBitsPerSample / 8;
        try {
            writeAscii(out, "RIFF");
            writeIntLE(out, 36 + dataLength);
            writeAscii(out, "WAVE");

            writeAscii(out, "fmt ");
            writeIntLE(out, 16); // Subchunk1 size
            writeShortLE(out, (short) 1); // PCM
            writeShortLE(out, outChannels);
            writeIntLE(out, outSampleRate);
            writeIntLE(out, outByteRate);
            writeShortLE(out, outBlockAlign);
            writeShortLE(out, outBitsPerSample);

            writeAscii(out, "data");
            writeIntLE(out, dataLength);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Flushing and closing a ByteArrayOutputStream has no effect on its contents, so
                // toByteArray still returns the written bytes.
                out.flush();
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return out.toByteArray();
    }

    /**
     * Reads the output sample rate property and parses it as an int.
     */
    public static int getNativeSampleRate(Context ctx)
    {
        String property = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE))
                .getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        int nativeSampleRate;
        try {
            // A null or non-numeric property makes parseInt throw, and the result becomes 0.
            nativeSampleRate = Integer.parseInt(property);
        } catch (Exception e) {
            e.printStackTrace();
            nativeSampleRate = 0;
        }

        // Callers receive 0, not a guessed default, when the rate is unknown.
        if(nativeSampleRate == 0)
            Logger.log("Native sample rate n\u00e3o encontrado! Agora retorno 0 pois devido ao problema que tive com ressample e timestretching, prefico apenas ignorar o sample rate e possivelmente ficar sem FAST_PATH do que ter uma distor\u00e7\u00e3o no audio por assumir ser 44100 e na verdade n\u00e3o ser!");

        return nativeSampleRate;
    }

    /**
     * Assumes 2 bytes per float, that is, 16-bit samples, when computing the duration and byte
     * count.
     */
    public static String describePcmFloats(float[] pcmFloats, int sampleRateInput, int bitDepthInput, int channels)
    {
        long duracaoUs = durationUs(sampleRateInput, bitDepthInput, channels, pcmFloats.length * 2);
        return "duracaoUs: "+duracaoUs+" ("+(duracaoUs/1000)+" ms), num floats: "+pcmFloats.length+", num bytes: "+pcmFloats.length*2
                +", sampleRate: "+sampleRateInput+", bitDepth: "+bitDepthInput+", channels: "+channels+", firsts"+Logger.previewFloats(pcmFloats);
    }

    /**
     * Shorter variant of describePcmFloats used in the time-stretch status text, with the same
     * 2-bytes-per-float assumption.
     */
    public static String describePcmSize(float[] pcmFloats, int sampleRateInput, int bitDepthInput, int channels)
    {
        long duracaoUs = durationUs(sampleRateInput, bitDepthInput, channels, pcmFloats.length * 2);
        return pcmFloats.length*2+" bytes, "+pcmFloats.length+" floats, duracaoUs: "+duracaoUs+" ("+(duracaoUs/1000)+" ms)";
    }

    /**
     * The format uses a frame size of bitDepth/8 and little-endian order. The output has one float
     * per sample value, and an odd trailing byte is dropped by integer division. For example,
     * 88200 bytes at 16 bits give 44100 floats. A bit depth below 8 makes the divisor 0 and throws
     * ArithmeticException.
     */
    public static float[] bytesToFloats(byte[] pcmBytes, int sampleRateInput, int bitDepthInput, int channels) {
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(TarsosDSPAudioFormat.Encoding.PCM_SIGNED, sampleRateInput, bitDepthInput, channels, bitDepthInput/8, sampleRateInput, false);
        TarsosDSPAudioFloatConverter converter = TarsosDSPAudioFloatConverter.getConverter(format);

        float[] pcmFloats = new float[pcmBytes.length / (bitDepthInput/8)];
        converter.toFloatArray(pcmBytes, pcmFloats);

        return pcmFloats;
    }

    public static byte[] floatsToBytes(float[] pcmFloats, int sampleRateInput, int bitDepthInput, int canais) {
        if(Logger.debug) Logger.log("pcmFloatsToBytes() sampleRateInput: "+sampleRateInput+", bitDepthInput: "+bitDepthInput+", channelsInput: "+canais+", pcmFloats firsts: "+Logger.previewFloats(pcmFloats));

        // The format declares one channel, and the canais argument is used only in the log.
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(TarsosDSPAudioFormat.Encoding.PCM_SIGNED, sampleRateInput, bitDepthInput, 1, bitDepthInput/8, sampleRateInput, false);
        TarsosDSPAudioFloatConverter converter = TarsosDSPAudioFloatConverter.getConverter(format);

        // Exactly bitDepth/8 bytes are written per float, so 44100 floats at 16 bits give 88200
        // bytes.
        byte[] pcmBytes = new byte[pcmFloats.length * (bitDepthInput/8)];
        converter.toByteArray(pcmFloats, pcmBytes);

        if(Logger.debug) Logger.log("pcmBytes.lenght: "+pcmBytes.length+", pcmBytes firsts: "+Logger.previewBytes(pcmBytes));

        return pcmBytes;
    }

    /**
     * Interleaves the two arrays as left, right, left, right. The length comes from the left
     * array, so a shorter right array throws ArrayIndexOutOfBoundsException, and extra right
     * samples are ignored.
     */
    public static float[] monoToStereo(float[] pcmFloatsFaixaAudioEsq, float[] pcmFloatsFaixaAudioDir) {
        Logger.log("pcmMonoToStereo() pcmFloatsFaixaAudioEsq.lenght: "+pcmFloatsFaixaAudioEsq.length+", pcmFloatsFaixaAudioDir.lenght: "+pcmFloatsFaixaAudioDir.length);

        float[] pcmFloatsStereoInput = new float[pcmFloatsFaixaAudioEsq.length * 2];

        for (int i = 0; i < pcmFloatsFaixaAudioEsq.length; i++) {
            pcmFloatsStereoInput[i*2] = pcmFloatsFaixaAudioEsq[i]; // Canal esquerdo
            pcmFloatsStereoInput[i*2+1] = pcmFloatsFaixaAudioDir[i]; // Canal direito
        }

        return pcmFloatsStereoInput;
    }

    /**
     * A factor of 0.5 turns the sum into the average of the two channels.
     */
    public static float[] stereoToMono(float[] pcmFloats) {

        // Soma os dois canais e aplica metade do volume
        return stereoToMonoWithVolume(pcmFloats, 0.5f);
    }

    public static float[] stereoToMonoWithVolume(float[] pcmFloats, float v) {

        // Integer division drops the last float of an odd-length input.
        float[] pcmFloatsMonoOutput = new float[pcmFloats.length/2];

        for (int iMono = 0; iMono < pcmFloatsMonoOutput.length; iMono++) {

            // Soma as amostras esquerda e direita intercaladas
            pcmFloatsMonoOutput[iMono] = pcmFloats[iMono*2] + pcmFloats[iMono*2+1];
        }

        // Aplica o volume e limita as amostras após a soma
        applyVolumeClip(pcmFloatsMonoOutput, v);

        return pcmFloatsMonoOutput;
    }

    public static float[] pitchShift(double shiftPitchFactor, float[] pcmFloats, int sampleRateInput, int bitDepthInput, int channels) {
        if(Logger.debug) Logger.log("pitchShift() factor: "+shiftPitchFactor+", sampleRate: "+sampleRateInput+", bitDepth: "+bitDepthInput+", channels: "+channels+", pcmFloats"+ Logger.previewFloats(pcmFloats));

        if(channels > 1)
            throw new RuntimeException("numero de canais deve ser MONO, pois o Pitch-shift só funciona em mono");

        TarsosDSPAudioFormat inputFormat = new TarsosDSPAudioFormat(sampleRateInput, bitDepthInput, channels, true, false);
        byte[] pcmBytes = floatsToBytes(pcmFloats, sampleRateInput, bitDepthInput, channels);

        PcmCollector audioCollector = new PcmCollector();

        // Processa todo o áudio em um único buffer, sem sobreposição
        AudioDispatcher audioDispatcher = new AudioDispatcher(new UniversalAudioInputStream(new ByteArrayInputStream(pcmBytes), inputFormat), pcmFloats.length, 0);
        // The factor passes through Logger.clamp with bounds 0.1 and 4.0 before reaching the
        // transposer. No length correction follows, unlike applyTimeStretchFloats.
        RateTransposer ps = new RateTransposer(Logger.clamp(shiftPitchFactor, 0.1, 4.0));
        audioDispatcher.addAudioProcessor(ps);
        // The collector is added after the transposer, so it gathers the transposed buffers.
        audioDispatcher.addAudioProcessor(audioCollector);
        try {
            audioDispatcher.run();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("Exception ao executar pitchshifting");
        }

        byte[] pcmBytesPitchShifted = audioCollector.getPcmBytes();
        // The collected bytes are decoded with the input format, so the sample rate and bit depth
        // stay the same.
        float[] pcmFloatsPitchShifted = bytesToFloats(pcmBytesPitchShifted, sampleRateInput, bitDepthInput, channels);

        if(Logger.debug) {

            Logger.log("pcmBytesPitchShifted.lenght: "+pcmBytesPitchShifted.length+", pcmBytesPitchShifted firsts: "+Logger.previewBytes(pcmBytesPitchShifted));
            Logger.log("pcmFloatsPitchShifted.lenght: "+pcmFloatsPitchShifted.length+", pcmFloatsPitchShifted firsts: "+Logger.previewFloats(pcmFloatsPitchShifted));
        }

        return pcmFloatsPitchShifted;
    }

    /**
     * Writes track 0 of the video file and track 0 of the encoded audio bytes into a new MP4.
     * Empty audio bytes produce an output with only the video track. Every exception is caught and
     * printed, and nothing is returned, so callers cannot tell success from failure.
     */
    public static void joinAudioAndVideo(byte[] audioBytes, String inputPathVideo, String outputPath) {

        Logger.log("joinAudioEVideo() audioBytes.lenght: "+audioBytes.length+", inputPathVideo: "+inputPathVideo+", outputPath: "+outputPath);

        long inicioMerge = Logger.now();

        try {
            MediaExtractor mediaExtractorVideoOriginal = new MediaExtractor();
            mediaExtractorVideoOriginal.setDataSource(inputPathVideo);
            mediaExtractorVideoOriginal.selectTrack(0);
            MediaFormat videoFormat = mediaExtractorVideoOriginal.getTrackFormat(0);
            Logger.log("videoFormat: " + videoFormat);

            // No audio extractor is created for an empty array, and every audio step below checks
            // for null.
            MediaExtractor mediaExtractorAudioNovo = audioBytes.length > 0 ? new MediaExtractor() : null;

            MediaFormat audioFormat = null;
            if (mediaExtractorAudioNovo != null) {
                mediaExtractorAudioNovo.setDataSource(new ByteArrayDataSource(audioBytes));
                mediaExtractorAudioNovo.selectTrack(0);
                audioFormat = mediaExtractorAudioNovo.getTrackFormat(0);
                Logger.log("audioFormat: " + audioFormat);
            }

            MediaMuxer mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int indexVideoOriginal = mediaMuxer.addTrack(videoFormat);

            // Placeholder index that is replaced by addTrack whenever audio exists. Samples are
            // written to it only in that case.
            int indexAudioNovo = 9999;

            if(mediaExtractorAudioNovo != null) {
                indexAudioNovo = mediaMuxer.addTrack(audioFormat);
            }

            // Both tracks must be added before start(), because the muxer rejects addTrack after
            // starting.
            mediaMuxer.start();
            // A single 1,048,576-byte buffer is reused for every sample of both tracks, so each
            // sample must fit in it.
            ByteBuffer byteBufferGravarMP4 = ByteBuffer.allocate(0x100000);
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

            // Copia os streams de audio e vídeo para a saida
            boolean fimVideo = false;
            while (!fimVideo) {

                int sampleSize = mediaExtractorVideoOriginal.readSampleData(byteBufferGravarMP4, 0);
                // Fim do vídeo
                if(sampleSize <= 0) {
                    fimVideo = true;
                }
                else {
                    bufferInfo.presentationTimeUs = mediaExtractorVideoOriginal.getSampleTime();
                    bufferInfo.flags = mediaExtractorVideoOriginal.getSampleFlags();
                    bufferInfo.size = sampleSize;
                    mediaMuxer.writeSampleData(indexVideoOriginal, byteBufferGravarMP4, bufferInfo);
                    mediaExtractorVideoOriginal.advance();
                }
            }

            // Audio samples are written after all the video samples.
            if(mediaExtractorAudioNovo != null) {
                boolean fimAudio = false;

                while (!fimAudio) {

                    int sampleSize = mediaExtractorAudioNovo.readSampleData(byteBufferGravarMP4, 0);

                    // Fim do áudio
                    if (sampleSize < 0) {
                        fimAudio = true;
                    } else {
                        bufferInfo.presentationTimeUs = mediaExtractorAudioNovo.getSampleTime();
                        bufferInfo.flags = mediaExtractorAudioNovo.getSampleFlags();
                        bufferInfo.size = sampleSize;
                        mediaMuxer.writeSampleData(indexAudioNovo, byteBufferGravarMP4, bufferInfo);
                        mediaExtractorAudioNovo.advance();
                    }
                }
            }

            // Libera recursos
            Logger.log("liberando muxer e extractors");
            // stop() finalizes the MP4 container before the extractors are released.
            mediaMuxer.stop();
            mediaMuxer.release();
            mediaExtractorVideoOriginal.release();
            if(mediaExtractorAudioNovo != null)
                mediaExtractorAudioNovo.release();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // These lines run whether or not the merge succeeded; the elapsed time is measured from
        // inicioMerge.
        Logger.log("join finalizado no android");
        Logger.logElapsed("Tempo gasto para fazer o mux do audio e video", inicioMerge);
    }
}
