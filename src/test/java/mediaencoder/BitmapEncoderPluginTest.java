/*
 * Exercises the media encoder plug-in through the example host's messenger on the mediaencodergm
 * channel, with Robolectric's codecs, muxer, extractor and StatFs standing in for the device.
 * Before each test a new plug-in instance is attached, and each call is sent as a map built from
 * alternating key and value arguments. The video tests check what reaches the output file after
 * startEncoding and addFrame, then stopEncoding or cancelEncoding. The audio tests build WAV
 * samples of one constant value and check where gerarFaixaAudio places, pans, fades, stretches and
 * synthesizes them in a 48 kHz track. The last test covers joining, storage figures and the Tarsos
 * calls.
 */
package mediaencoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.os.Environment;

import host.FlutterHostExample;
import io.flutter.plugin.common.BinaryMessenger;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BitmapEncoderPluginTest {

    private BinaryMessenger messenger;
    private Context context;

    @Before
    public void attach() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // attachAll gives each test its own messenger, activity and bindings.
        messenger = FlutterHostExample.attachAll(new BitmapEncoderPlugin());
    }

    /** Sends one call through the example host and waits for its reply. */
    private Object call(String method, Object... chaveValor) throws InterruptedException {
        Map<String, Object> args = new HashMap<>();
        // Arguments alternate key and value; keys must be strings, and an odd count fails on the
        // missing value.
        for (int i = 0; i < chaveValor.length; i += 2) {
            args.put((String) chaveValor[i], chaveValor[i + 1]);
        }
        return FlutterHostExample.send(messenger, "mediaencodergm", method, args);
    }

    /**
     * numSamples 16-bit little-endian copies of valor after a 44-byte header whose bytes stay
     * zero; 480 samples make the 10 ms sample the audio test describes.
     */
    private static byte[] wav(int numSamples, int valor) {
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * numSamples).order(ByteOrder.LITTLE_ENDIAN);
        b.position(44);
        for (int i = 0; i < numSamples; i++) b.putShort((short) valor);
        return b.array();
    }

    private static HashMap<String, String> evento(String... chaveValor) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < chaveValor.length; i += 2) m.put(chaveValor[i], chaveValor[i + 1]);
        return m;
    }

    /**
     * Reads the 16-bit little-endian samples after the 44-byte header; stereo data comes out
     * interleaved, left then right.
     */
    private static short[] pcm(byte[] wav) {
        short[] s = new short[(wav.length - 44) / 2];
        ByteBuffer.wrap(wav, 44, wav.length - 44).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
        return s;
    }

    /**
     * Counts the frames from de up to, not including, ate whose sample on channel canal is not
     * zero; passo is the channel count, so sample i*passo+canal belongs to frame i.
     */
    private static int contarSom(short[] s, int canal, int passo, int de, int ate) {
        int n = 0;
        for (int i = de; i < ate; i++) if (s[i * passo + canal] != 0) n++;
        return n;
    }

    @Test
    public void framesGoToTheCodecAsYuvAndStopRepliesTheFilePath() throws Exception {
        // Left 2x2 block red, right 2x2 block blue; the copy-through codec writes its input to the file.
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // Each row of 4 pixels is red in columns 0-1 and blue in 2-3, on both rows, so each 2x2
        // block holds one colour.
        bitmap.setPixels(new int[]{Color.RED, Color.RED, Color.BLUE, Color.BLUE, Color.RED, Color.RED, Color.BLUE, Color.BLUE}, 0, 4, 0, 0, 4, 2);
        byte[] rgba = new byte[4 * 2 * 4];
        // ARGB_8888 copies out 4 bytes a pixel, 32 bytes for the 4x2 bitmap, which addFrame
        // receives as bytesImage.
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        File out = new File(context.getCacheDir(), "video.mp4");

        // startEncoding replies null, each accepted frame true, and stopEncoding the output file's
        // absolute path.
        assertEquals(null, call("startEncoding", "width", 4, "height", 2, "fps", 30, "bitRate", 100000, "outputPath", out.getPath()));
        assertEquals(true, call("addFrame", "bytesImage", rgba, "width", 4, "height", 2, "tsUs", 0));
        assertEquals(true, call("addFrame", "bytesImage", rgba, "width", 4, "height", 2, "tsUs", 33333));
        assertEquals(out.getAbsolutePath(), call("stopEncoding"));

        // A 4x2 NV12 frame is 4*2 luma bytes plus one interleaved chroma pair per 2x2 block, 12
        // bytes in all.
        byte[] nv12 = {82, 82, 41, 41, 82, 82, 41, 41, 90, (byte) 240, (byte) 240, 110};
        // Both frames carry the same bitmap, so the file must hold the same 12 bytes twice, 24 in
        // all.
        byte[] doisFrames = Arrays.copyOf(nv12, 24);
        System.arraycopy(nv12, 0, doisFrames, 12, 12);
        assertArrayEquals(doisFrames, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void cancelEncodingRefusesFramesAndLeavesNoFile() throws Exception {
        File out = new File(context.getCacheDir(), "cancelado.mp4");
        call("startEncoding", "width", 2, "height", 2, "fps", 30, "bitRate", 100000, "outputPath", out.getPath());
        // After cancelEncoding, frames are refused with false.
        assertEquals(true, call("cancelEncoding"));
        assertEquals(false, call("addFrame", "bytesImage", new byte[16], "width", 2, "height", 2, "tsUs", 0));
        // The check polls for up to 100 × 10 ms = 1 s before requiring the output file to be gone.
        for (int i = 0; i < 100 && out.exists(); i++) Thread.sleep(10);
        assertTrue(!out.exists());
    }

    @Test
    public void stopWithoutALiveEncoderRepliesNull() throws Exception {
        // Without any startEncoding, and again after a cancelled one, stopEncoding replies null.
        assertEquals(null, call("stopEncoding"));
        call("startEncoding", "width", 2, "height", 2, "fps", 30, "bitRate", 100000, "outputPath", new File(context.getCacheDir(), "parado.mp4").getPath());
        call("cancelEncoding");
        assertEquals(null, call("stopEncoding"));
    }

    @Test
    public void audioTrackPlacesPansFadesStretchesAndSynthesizesTheSamples() throws Exception {
        HashMap<String, List<Object>> samples = new HashMap<>();
        // Each sample maps to a list of its WAV bytes and false; 480 frames of a last 10 ms, the
        // 4800 of the loop 100 ms.
        samples.put("a", Arrays.asList(wav(480, 10000), false));
        samples.put("b", Arrays.asList(wav(480, -5000), false));
        samples.put("loop", Arrays.asList(wav(4800, 3000), false));
        List<Map<String, String>> eventos = new ArrayList<>();
        // a: 10 ms, played 5 ms then a 5 ms linear fade, right channel at half
        eventos.add(evento("tipo", "1", "keySample", "a", "ts", "0", "duracao", "5000", "pan", "0.5", "tipoFade", "5"));
        // b starts at 20000 µs, frame 960, with no pan or fade.
        eventos.add(evento("tipo", "1", "keySample", "b", "ts", "20000"));
        // a 100 ms loop at 60 bpm played at 120 bpm lasts 50 ms
        eventos.add(evento("tipo", "2", "keySample", "loop", "ts", "40000", "bpm", "120", "bpmOriLoop", "60"));
        // synthesized an octave up from a: 5 ms
        eventos.add(evento("tipo", "1", "keySample", "nota", "ts", "100000", "keySampleGerador", "a", "freqSampleGerador", "2"));

        // 120000 µs at 48 kHz gives 5760 frames; with gerarSomentePCM true the reply is the WAV
        // bytes themselves.
        byte[] wav = (byte[]) call("gerarFaixaAudio", "eventos", eventos, "duracaoUs", 120000, "mapSamplesFlac", samples, "gerarSomentePCM", true, "forcarSaidaMono", false);
        // Offset 22 of a WAV header holds the channel count: 2 here, 1 with forcarSaidaMono.
        assertEquals(2, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getShort(22));
        short[] s = pcm(wav);
        assertEquals(2 * 5760, s.length);
        // the mix is played at 0.8 (AudioUtils.applyVolumeClipDefault)
        assertEquals(8000, s[0], 1);
        assertEquals(4000, s[1], 1);
        // Frame 470 lies in the linear fade from frame 240 to 480: about 10/240 of 8000, some 333,
        // under the bound of 400.
        assertTrue(Math.abs(s[2 * 470]) < 400);
        // Frame 959 is silent between a, which ended at 480, and b at 960; b gives -5000 × 0.8 =
        // -4000 on both channels.
        assertEquals(0, s[2 * 959]);
        assertEquals(-4000, s[2 * 960], 1);
        assertEquals(-4000, s[2 * 960 + 1], 1);
        // b's 480 frames from 960 end before frame 1440.
        assertEquals(0, s[2 * 1440]);
        // The loop starts at 40000 µs, frame 1920; at twice its bpm its 100 ms last 50 ms, 2400
        // frames, so about 2400 left samples between 1920 and 4800 are non-zero, within 12.
        assertEquals(2400, contarSom(s, 0, 2, 1920, 4800), 12);
        // The synthesized note starts at 100000 µs, frame 4800; an octave up halves a's 480 frames
        // to 240, so the right channel sounds up to frame 5040 and is silent from there to 5760.
        assertTrue(contarSom(s, 1, 2, 4800, 5040) > 200);
        assertEquals(0, contarSom(s, 1, 2, 5040, 5760));

        // Only event a is kept for the mono mix.
        eventos.subList(1, 4).clear();
        byte[] mono = (byte[]) call("gerarFaixaAudio", "eventos", eventos, "duracaoUs", 120000, "mapSamplesFlac", samples, "gerarSomentePCM", true, "forcarSaidaMono", true);
        assertEquals(1, ByteBuffer.wrap(mono).order(ByteOrder.LITTLE_ENDIAN).getShort(22));
        assertEquals(5760, pcm(mono).length);
        // The expected 6000 is the mean of the stereo frame's 8000 and 4000.
        assertEquals(6000, pcm(mono)[0], 1);
    }

    @Test
    public void audioTrackWithoutGerarSomentePcmGoesThroughTheAacEncoder() throws Exception {
        MediaFormat[] configurado = new MediaFormat[1];
        // Registers a copy-through AAC encoder with 4096-byte buffers that keeps the format it is
        // configured with, so the channel count can be read afterwards.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, new ShadowMediaCodec.CodecConfig.Codec() {
            public void process(ByteBuffer in, ByteBuffer out) { out.put(in); }
            public void onConfigured(MediaFormat f, android.view.Surface s, android.media.MediaCrypto c, int flags) { configurado[0] = f; }
        }));
        HashMap<String, List<Object>> samples = new HashMap<>();
        samples.put("a", Arrays.asList(wav(480, 10000), false));
        List<Map<String, String>> eventos = new ArrayList<>();
        eventos.add(evento("tipo", "1", "keySample", "a", "ts", "0"));

        byte[] saida = (byte[]) call("gerarFaixaAudio", "eventos", eventos, "duracaoUs", 100000, "mapSamplesFlac", samples, "gerarSomentePCM", false, "forcarSaidaMono", true);
        // With forcarSaidaMono true the encoder is configured with one channel.
        assertEquals(1, configurado[0].getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        // the copy-through codec and the raw muxer give back the mono PCM: 100 ms at 48 kHz
        assertEquals(2 * 4800, saida.length);
        // The first 16-bit sample is a's 10000 × 0.8.
        assertEquals(8000, ByteBuffer.wrap(saida).order(ByteOrder.LITTLE_ENDIAN).getShort(0), 1);
    }

    @Test
    public void audioTrackWithNoSamplesIsSilence() throws Exception {
        byte[] wav = (byte[]) call("gerarFaixaAudio", "eventos", new ArrayList<>(), "duracaoUs", 10000, "mapSamplesFlac", new HashMap<>(), "gerarSomentePCM", true, "forcarSaidaMono", true);
        // 10000 µs at 48 kHz is 480 mono samples, every one of them zero.
        assertEquals(480, pcm(wav).length);
        assertEquals(0, contarSom(pcm(wav), 0, 1, 0, 480));
    }

    @Test
    public void audioTrackWhoseAacFileCannotBeOpenedRepliesNull() throws Exception {
        // a plain file where the files folder should be: the muxer cannot open its output
        File dir = context.getFilesDir();
        // Both the delete and the creation of a plain file under the same name must succeed for
        // the case to hold.
        assertTrue(dir.delete() && dir.createNewFile());
        HashMap<String, List<Object>> samples = new HashMap<>();
        samples.put("a", Arrays.asList(wav(480, 10000), false));
        List<Map<String, String>> eventos = new ArrayList<>();
        eventos.add(evento("tipo", "1", "keySample", "a", "ts", "0"));
        // When the AAC output cannot be written the reply is null.
        assertEquals(null, call("gerarFaixaAudio", "eventos", eventos, "duracaoUs", 100000, "mapSamplesFlac", samples, "gerarSomentePCM", false, "forcarSaidaMono", true));
    }

    @Test
    public void joinStorageAndTarsosTestsReply() throws Exception {
        File video = new File(context.getCacheDir(), "entrada.mp4");
        File out = new File(context.getCacheDir(), "juntos.mp4");
        byte[] videoBytes = {1, 2, 3, 4};
        byte[] audioBytes = {5, 6, 7};
        // One 4-byte video track is registered under the input path, and one 3-byte audio track
        // under the data-source name "MediaDataSource".
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), MediaFormat.createVideoFormat("video/avc", 4, 2), videoBytes);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("MediaDataSource"), MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 1), audioBytes);
        assertEquals(null, call("joinAudioEVideo", "audioBytes", audioBytes, "inputPathVideo", video.getPath(), "outputPath", out.getPath()));
        // The video's sample, then the audio's; Robolectric's extractor puts a sample at the buffer's
        // position, not at offset 0, so only the sizes of the audio's part are right.
        byte[] juntos = Files.readAllBytes(out.toPath());
        // 7 = 4 video bytes + 3 audio bytes.
        assertEquals(7, juntos.length);
        assertArrayEquals(videoBytes, Arrays.copyOf(juntos, 4));

        // 100 blocks in all, 40 free and 30 available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 30);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, call("getTotalInternalSpaceStorage"));
        // The free figure replied is the 30 available blocks times the block size, not the 40 free
        // ones.
        assertEquals(30L * ShadowStatFs.BLOCK_SIZE, call("getFreeInternalSpaceStorage"));
        // Both Tarsos calls reply null.
        assertEquals(null, call("testeTarsosPitchShifting"));
        assertEquals(null, call("testeTarsosTimeStretching"));
    }
}
