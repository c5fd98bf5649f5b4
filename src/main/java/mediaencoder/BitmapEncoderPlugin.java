/*
 * Bridges a Flutter method channel to native video and audio work. The channel runs on a
 * background task queue, so each call is handled off the main thread, and each reply is posted
 * back through a main-looper handler. startEncoding, addFrame and stopEncoding share one
 * BitmapVideoEncoder field: raw pixel bytes with microsecond timestamps become frames, and
 * stopEncoding parks its result until the encoder's completion callback delivers the output path.
 * gerarFaixaAudio passes event maps and sample bytes to FlacMixer and returns the mixed track
 * bytes from its callback. joinAudioEVideo hands such bytes and a video path to
 * AudioUtils.joinAudioAndVideo.
 */
package mediaencoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import app.audio.AudioUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMethodCodec;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds per-engine state: the current encoder, the stop call waiting for its file, and the handler
 * used for replies. A new encoder is built only when none exists or the current one reports
 * isAborted.
 */
public class BitmapEncoderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Set by stopEncoding when there is an encoder to stop and answered only from
     * onEncodingComplete, so a stop call gets its reply once the file is finished.
     */
    public MethodChannel.Result pendingResult;
    /**
     * Bound to the main looper in onAttachedToEngine; calls arrive on the background queue, so
     * replies are re-posted through it.
     */
    public Handler mainHandler;
    public Context context;
    /**
     * Null before the first startEncoding and after stopEncoder clears it; an aborted encoder
     * stays here until the next startEncoder replaces it.
     */
    public BitmapVideoEncoder encoder;
    public MethodChannel channel;
    /**
     * Overwritten by each startEncoding; joinAudioEVideo uses its own local outputPath and leaves
     * this field alone.
     */
    public String outputPath = "";
    public int frameCount = 0;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        BinaryMessenger messenger = binding.getBinaryMessenger();
        // With a background task queue the engine invokes onMethodCall off the platform thread, so
        // long encodes and mixes run there and only the replies go back to the main looper.
        BinaryMessenger.TaskQueue taskQueue =
                messenger.makeBackgroundTaskQueue();

        // The channel name and codec have to match the ones used on the Dart side, or calls never
        // arrive.
        channel = new MethodChannel(
                messenger,
                "mediaencodergm",
                StandardMethodCodec.INSTANCE,
                taskQueue
        );

        channel.setMethodCallHandler(this);
        context = binding.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is cleared; the encoder and any pending result are left as they are.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (call.method.equals("startEncoding")) {
            // call.argument is auto-unboxed to int, so a missing width, height, fps or bitRate
            // throws NullPointerException here.
            int width = call.argument("width");
            int height = call.argument("height");
            int fps = call.argument("fps");
            int bitRate = call.argument("bitRate");
            outputPath = call.argument("outputPath");
            File file = new File(outputPath);
            logutil.Logger.log("file: " + file);
            // If a live encoder already exists, startEncoder keeps it and ignores these settings;
            // either way the Dart side gets null.
            startEncoder(width, height, fps, bitRate, file);

            postToMain(() -> replyNull(result));

        } else if (call.method.equals("cancelEncoding")) {
            if (encoder != null) {
                encoder.cancel();
            } else {
                logutil.Logger.log("ERRO, chamando cancelEncoding mas bitmapToVideoEncoder == null");
            }
            // Replies true even when there was no encoder to cancel.
            postToMain(() -> replyTrue(result));

        } else if (call.method.equals("addFrame")) {
            byte[] bytesImage = call.argument("bytesImage");
            int width = call.argument("width");
            int height = call.argument("height");
            // Read as Number because the codec delivers small integers as Integer and large ones
            // (past 2^31-1 us, about 35.8 minutes) as Long.
            long tsUs = ((Number) call.argument("tsUs")).longValue();

            // Requires startEncoding to have run, since encoder is dereferenced here. Once the
            // encoder is aborted, frames are refused with false.
            if (encoder.isAborted()) {
                logutil.Logger.log("encode foi abortado, não faz nada");
                postToMain(() -> replyFalse(result));
                return;
            }

            // If building or queuing the frame throws, encodeFrame cancels the encoder, and this
            // call still answers true.
            encodeFrame(
                    bytesImage,
                    width,
                    height,
                    tsUs
            );

            postToMain(() -> replyTrueAdded(result));

        } else if (call.method.equals("stopEncoding")) {
            // When an encoder is running, the reply comes later, from onEncodingComplete.
            stopEncoder(result);

        } else if (call.method.equals("gerarFaixaAudio")) {
            // Each event is a map of string values that FlacMixer.SoundEvent parses.
            List eventos = call.argument("eventos");
            long duracaoUs = ((Number) call.argument("duracaoUs")).longValue();
            HashMap mapSamplesFlac_Aux = call.argument("mapSamplesFlac");
            // Dart sends each sample as a two-item list of bytes and an isFlac flag. It is rebuilt
            // as a Pair because FlacMixer reads first as the bytes and second as the flag: an
            // entry [b, false] becomes Pair(b, false), which is then treated as WAVE bytes.
            HashMap mapSamplesFlac = new HashMap();
            for (Object e : mapSamplesFlac_Aux.entrySet()) {
                mapSamplesFlac.put(
                        ((Map.Entry<?, ?>) e).getKey(),
                        Pair.create((byte[]) ((List<?>) ((Map.Entry<?, ?>) e).getValue()).get(0), (Boolean) ((List<?>) ((Map.Entry<?, ?>) e).getValue()).get(1))
                );
            }
            boolean gerarSomentePCM = call.argument("gerarSomentePCM");
            boolean forcarSaidaMono = call.argument("forcarSaidaMono");
            // generateAudio returns before the track exists; the reply comes from the mixer
            // callback, and only an IOException escaping the call is answered here with null.
            try {
                generateAudio(eventos, duracaoUs, gerarSomentePCM, forcarSaidaMono, mapSamplesFlac, result);
            } catch (IOException e) {
                e.printStackTrace();
                postToMain(() -> replyBytes(result, null));
            }

        } else if (call.method.equals("joinAudioEVideo")) {
            byte[] audioBytes = call.argument("audioBytes");
            String inputPathVideo = call.argument("inputPathVideo");
            // This local shadows the field, so the encoder's outputPath is left unchanged.
            String outputPath = call.argument("outputPath");
            joinAudioAndVideo(audioBytes, inputPathVideo, outputPath, result);

        } else if (call.method.equals("testeTarsosPitchShifting")) {
            // Only writes a debug log line; the reply is null.
            PitchShiftTest.runPitchShiftTest();
            postToMain(() -> replyNull(result));
        } else if (call.method.equals("testeTarsosTimeStretching")) {
            // Replies null without running anything.
            mainHandler.post(() -> replyTesterDone(result));

        } else if (call.method.equals("getTotalInternalSpaceStorage")) {
            postToMain(() -> replyTotalStorage(result));
        } else if (call.method.equals("getFreeInternalSpaceStorage")) {
            postToMain(() -> replyFreeStorage(result));
        }


    }


    /**
     * MethodChannel.Result has to be answered on the platform thread, which is why replies from
     * the background queue go through the main-looper handler.
     */
    public void postToMain(Runnable runnable) {
        mainHandler.post(runnable);
    }


    public void startEncoder(
            int width,
            int height,
            int fps,
            int bitRate,
            File file
    ) {
        logutil.Logger.log("startEncoding() width: " + width + ", height: " + height + ", fps: " + fps + ", bitRate: " + bitRate + ", file: " + file);
        // A live encoder is kept so a second start cannot replace it mid-file; an aborted one is
        // dropped and rebuilt with the new settings.
        if (encoder != null && !encoder.isAborted()) {
            logutil.Logger.log("bitmapToVideoEncoder já inicializado! bitmapToVideoEncoder: " + encoder);
        } else {
            encoder = new BitmapVideoEncoder(new BitmapVideoEncoder.EncodeListener() {
                @Override
                public void onEncodingComplete(final File outputFile) {
                    logutil.Logger.log("onEncodingComplete() outputFile: " + outputFile + ", resultStopEncoding: " + pendingResult);
                    // pendingResult is set only by stopEncoder, so an encode that finishes without
                    // a stop call replies to no one.
                    if (pendingResult != null) {
                        // Posted so the result is answered on the main thread, whatever thread
                        // reports completion.
                        mainHandler.post(() -> deliver(outputFile));
                    }
                }

                // Reads pendingResult when the post runs, not when completion fired.
                public final void deliver(File outputFile) {
                    pendingResult.success(outputFile.getAbsolutePath());
                }
            });

            encoder.start(width, height, fps, bitRate, file);
        }
    }

    private static void replyVoid(MethodChannel.Result result) {
        result.success(null);
    }

    private static void replyNull(MethodChannel.Result result) {
        result.success(null);
    }

    private static void replyTrue(MethodChannel.Result result) {
        result.success(true);
    }

    private static void replyFalse(MethodChannel.Result result) {
        result.success(false);
    }

    private static void replyTrueAdded(MethodChannel.Result result) {
        result.success(true);
    }

    private static void replyTesterDone(MethodChannel.Result result) {
        result.success(null);
    }

    private static void replyTotalStorage(MethodChannel.Result result) {
        result.success(StorageUtils.getTotalStorage());
    }

    private static void replyFreeStorage(MethodChannel.Result result) {
        result.success(StorageUtils.getFreeStorage());
    }

    public void stopEncoder(MethodChannel.Result result) {
        logutil.Logger.log("stopEncoding()");
        if (encoder != null && !encoder.isAborted()) {
            // o resultado e entregue em onEncodingComplete()
            pendingResult = result;
            // The result is stored before stop is called, so a completion reported during stop
            // already finds it.
            encoder.stop();
            // Cleared so the next startEncoding builds a new encoder instead of reusing this
            // stopped one.
            encoder = null;
        } else {
            logutil.Logger.log("bitmapToVideoEncoder é null, não foi inicializado, vc chamou startEnconding()?");
            // No file will come: a stop before start, a second stop or a stop after cancel gets null.
            postToMain(() -> replyNull(result));
        }
    }

    public void encodeFrame(byte[] bytesImagem, int width, int height, long timeUs) {
        try {
            Bitmap bitmap = createBitmap(bytesImagem, width, height);
            BitmapFrame frame = new BitmapFrame(bitmap, timeUs);
            encoder.addFrame(frame);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while building or queuing one frame cancels the whole encode instead of
            // skipping that frame.
            encoder.cancel();
        }
    }

    public Bitmap createBitmap(byte[] data, int width, int height) {
        // ARGB_8888 takes 4 bytes per pixel, so data needs width*height*4 bytes: a 2x2 frame needs
        // 16. The bytes are copied with no conversion, and copyPixelsFromBuffer throws if the
        // buffer is too short; encodeFrame catches that.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = ByteBuffer.wrap(data);
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }


    public void generateAudio(List eventos, long duracaoUs, boolean gerarSomentePCM, boolean forcarSaidaMono, HashMap mapSamplesFlac, MethodChannel.Result result) throws IOException {
        List<FlacMixer.SoundEvent> soundEventList = new ArrayList<>();

        for (Object o : eventos) {
            // A non-numeric field in an event map throws NumberFormatException from the SoundEvent
            // constructor.
            soundEventList.add(new FlacMixer.SoundEvent((HashMap) o));
        }
        FlacMixer flacMixer = new FlacMixer();
        // The millisecond timestamp keeps successive runs from sharing a file name in the app's
        // files directory.
        String output = context.getFilesDir().getAbsolutePath() + "/teste_acc_direto_do_muxer_" + System.currentTimeMillis() + ".m4a";
        // The mixer posts its decode callback to mainHandler, so the mixing and the AAC encoding
        // that follow start on the main thread.
        flacMixer.generateAudioTrack(soundEventList, duracaoUs, mapSamplesFlac, gerarSomentePCM, output, forcarSaidaMono, mainHandler, new AudioUtils.EncodeCallback() {
            @Override
            public void onComplete(byte[] bytes, String outputAACPath) {
                logutil.Logger.log("onPosEncode() bytes.lenght: " + (bytes != null ? bytes.length : 0) + ", outputAACPath: " + outputAACPath);

                // Null bytes means the encoder wrote to the file at outputAACPath, so it is read
                // and then deleted; with no path either, the track failed and the reply is null.
                if (bytes == null && outputAACPath != null) {
                    try {
                        bytes = logutil.Logger.readFileBytes(outputAACPath); // carrega o arquivo temporario
                        boolean sucessDel = new File(outputAACPath).delete();
                        logutil.Logger.log("deltando arquivo temporario, sucessDel: " + sucessDel);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    logutil.Logger.log("Após carregar o arquivo temporario e jogar para um array de bytes, aacBytes.lenght: " + (bytes != null ? bytes.length : "null"));
                }

                // Copied into an effectively final local because the lambda cannot capture the
                // reassigned parameter.
                byte[] finalBytes = bytes;
                mainHandler.post(() -> replyBytes(result, finalBytes));
            }

        });
    }

    private static void replyBytes(MethodChannel.Result result, byte[] bytes) {
        result.success(bytes);
    }

    public void joinAudioAndVideo(byte[] audioMp4Bytes, String inputVideoMp4Path, String outputVideoMp4Path, MethodChannel.Result result) {
        // audioMp4Bytes must not be null, since its length is read for this log.
        logutil.Logger.log("joinAudioEVideo() audioBytes.lenght: " + audioMp4Bytes.length + ", inputPathVideo: " + inputVideoMp4Path + ", outputPath: " + outputVideoMp4Path);
        // The reply is posted only after this call returns, and it carries null.
        AudioUtils.joinAudioAndVideo(
                audioMp4Bytes,
                inputVideoMp4Path,
                outputVideoMp4Path
        );
        mainHandler.post(() -> replyVoid(result));
    }


}
