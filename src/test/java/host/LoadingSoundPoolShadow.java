// Stands in for the device's part of SoundPool, which Robolectric leaves undone: every load, from a
// path or from a file descriptor, completes (status 0) on the main looper a little later, as on a
// device. A load from a file descriptor is tracked under the path "fd:offset+length".
package host;

import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import java.io.FileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

@Implements(SoundPool.class)
public class LoadingSoundPoolShadow extends ShadowSoundPool {
	@RealObject
	private SoundPool pool;
	private SoundPool.OnLoadCompleteListener listener;

	@Implementation
	@Override
	protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
		super.setOnLoadCompleteListener(listener);
		this.listener = listener;
	}

	@Implementation
	@Override
	protected int load(String path, int priority) {
		int id = super.load(path, priority);
		if (listener != null) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> listener.onLoadComplete(pool, id, 0), 20);
		}
		return id;
	}

	@Implementation
	protected int load(FileDescriptor fd, long offset, long length, int priority) {
		return load("fd:" + offset + "+" + length, priority);
	}
}
