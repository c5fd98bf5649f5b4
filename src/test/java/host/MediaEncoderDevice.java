// The device's part for the media encoder plug-in (mediaencodergm) in the example host, which
// Robolectric leaves undone: StatFs reports figures for the internal storage, and before a
// joinAudioEVideo call the extractor is given the tracks of its inputs (the video file and the audio
// bytes, each read as one track of one sample). Robolectric's codecs copy their input through and
// its muxer writes raw sample bytes, so the plug-in's MP4 and M4A files hold no real H.264/AAC.
package host;

import android.media.MediaFormat;
import android.os.Environment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

public class MediaEncoderDevice {

	// 32 GiB in all, 12 GiB of it free (blocks of ShadowStatFs.BLOCK_SIZE, 4 KiB)
	public static void prepare() {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 * 1024 * 1024, 3 * 1024 * 1024, 3 * 1024 * 1024);
	}

	public static void beforeCall(String channel, String method, Object arguments) throws Exception {
		if (!"mediaencodergm".equals(channel) || !"joinAudioEVideo".equals(method) || !(arguments instanceof Map)) return;
		Map<?, ?> args = (Map<?, ?>) arguments;
		String video = (String) args.get("inputPathVideo");
		MediaFormat videoFormat = new MediaFormat();
		videoFormat.setString(MediaFormat.KEY_MIME, "video/avc");
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), videoFormat, Files.readAllBytes(Paths.get(video)));
		MediaFormat audioFormat = new MediaFormat();
		audioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
		ShadowMediaExtractor.addTrack(DataSource.toDataSource("MediaDataSource"), audioFormat, (byte[]) args.get("audioBytes"));
	}
}
