package app.audio;

import java.io.ByteArrayOutputStream;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

/**
 * The last processor of a dispatcher: keeps the processed PCM bytes in memory.
 */
public class PcmCollector implements AudioProcessor {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Override
    public boolean process(AudioEvent audioEvent) {
        byte[] bytes = audioEvent.getByteBuffer();
        out.write(bytes, 0, bytes.length);
        return true;
    }

    @Override
    public void processingFinished() {
    }

    public byte[] getPcmBytes() {
        return out.toByteArray();
    }
}
