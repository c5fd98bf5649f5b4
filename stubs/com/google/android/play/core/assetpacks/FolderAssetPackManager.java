// Stand-in for the Play store's asset delivery service, which cannot be had here: a small working
// replacement of AssetPackManager whose store is a local folder, named by the system property
// "assetpacks.store", holding one folder per pack. fetch copies a pack's files into the app's files
// folder (assetpacks/<pack>) on a background thread and reports PENDING, DOWNLOADING (bytes so far
// and total), TRANSFERRING and COMPLETED to the registered listeners on the main thread; a pack the
// store lacks (an empty name too) reports FAILED with PACK_UNAVAILABLE (-2); cancel stops a download,
// which reports CANCELED. Each report waits until the main thread has delivered it, so listeners see
// every state in order and can still cancel, as with a real download that takes its time.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;

public class FolderAssetPackManager implements AssetPackManager {

    public static final String STORE_PROPERTY = "assetpacks.store";
    public static final int PACK_UNAVAILABLE = -2;
    public static final int INTERNAL_ERROR = -100;

    final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<AssetPackStateUpdateListener> listeners = new CopyOnWriteArraySet<>();
    /** The packs being downloaded, with their state as last delivered on the main thread. */
    private final Map<String, AssetPackState> downloads = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> canceled = Collections.synchronizedSet(new HashSet<>());

    FolderAssetPackManager(Context context) {
        this.context = context;
    }

    private File installed(String name) {
        // An empty name is no pack: it has no folder, rather than the folder of all installed packs
        return "".equals(name) ? new File("") : new File(context.getFilesDir(), "assetpacks/" + name);
    }

    private File inStore(String name) {
        String store = System.getProperty(STORE_PROPERTY);
        File dir = store == null || name == null || name.isEmpty() ? null : new File(store, name);
        return dir != null && dir.isDirectory() ? dir : null;
    }

    private static List<File> files(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                if (child.isDirectory()) {
                    files(child, out);
                } else {
                    out.add(child);
                }
            }
        }
        return out;
    }

    private static long size(File dir) {
        long total = 0;
        for (File f : files(dir, new ArrayList<>())) {
            total += f.length();
        }
        return total;
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        f.delete();
    }

    private static String versionTag(File storeDir) {
        return storeDir == null ? "" : String.valueOf(storeDir.lastModified());
    }

    private AssetPackState state(String name) {
        AssetPackState downloading = downloads.get(name);
        if (downloading != null) {
            return downloading;
        }
        File src = inStore(name);
        File dir = installed(name);
        if (dir.isDirectory()) {
            long size = size(dir);
            return new AssetPackState(name, AssetPackStatus.COMPLETED, 0, size, size, 100, versionTag(src));
        }
        return new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, 0, 0, src == null ? 0 : size(src), 0, versionTag(src));
    }

    private AssetPackStates states(List<String> names) {
        Map<String, AssetPackState> map = new HashMap<>();
        for (String name : names) {
            map.put(name, state(name));
        }
        return new AssetPackStates(map);
    }

    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        for (String name : packNames) {
            if (!downloads.containsKey(name)) {
                canceled.remove(name);
                File src = inStore(name);
                AssetPackState pending = new AssetPackState(name, AssetPackStatus.PENDING, 0, 0, src == null ? 0 : size(src), 0, versionTag(src));
                downloads.put(name, pending);
                main.post(() -> tell(pending));
                Thread thread = new Thread(() -> download(name), "assetpack-" + name);
                thread.setDaemon(true);
                thread.start();
            }
        }
        Task<AssetPackStates> task = new Task<>();
        task.setResult(states(packNames));
        return task;
    }

    private void download(String name) {
        File src = inStore(name);
        if (src == null) {
            report(name, AssetPackStatus.FAILED, PACK_UNAVAILABLE, 0, 0, 0);
            return;
        }
        File tmp = new File(context.getFilesDir(), "assetpacks/.download-" + name);
        List<File> files = files(src, new ArrayList<>());
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        long done = 0;
        try {
            deleteAll(tmp);
            tmp.mkdirs();
            report(name, AssetPackStatus.DOWNLOADING, 0, 0, total, 0);
            for (File f : files) {
                File out = new File(tmp, src.toPath().relativize(f.toPath()).toString());
                out.getParentFile().mkdirs();
                Files.copy(f.toPath(), out.toPath());
                done += f.length();
                report(name, AssetPackStatus.DOWNLOADING, 0, done, total, 0);
            }
            report(name, AssetPackStatus.TRANSFERRING, 0, done, total, 0);
            File dest = installed(name);
            deleteAll(dest);
            if (!tmp.renameTo(dest)) {
                throw new IOException("could not move " + tmp + " to " + dest);
            }
            report(name, AssetPackStatus.COMPLETED, 0, done, total, 100);
        } catch (CancellationException e) {
            deleteAll(tmp);
        } catch (IOException e) {
            deleteAll(tmp);
            report(name, AssetPackStatus.FAILED, INTERNAL_ERROR, done, total, 0);
        }
    }

    /**
     * Delivers a state on the main thread and waits for it. When the download was canceled meanwhile,
     * reports CANCELED and throws CancellationException.
     */
    private void report(String name, int status, int errorCode, long bytes, long total, int transferPercent) {
        AssetPackState state = new AssetPackState(name, status, errorCode, bytes, total, transferPercent, versionTag(inStore(name)));
        CountDownLatch delivered = new CountDownLatch(1);
        main.post(() -> {
            tell(state);
            delivered.countDown();
        });
        try {
            delivered.await();
        } catch (InterruptedException e) {
            throw new CancellationException();
        }
        if (canceled.contains(name) && status != AssetPackStatus.CANCELED) {
            report(name, AssetPackStatus.CANCELED, 0, bytes, total, 0);
            throw new CancellationException();
        }
    }

    private void tell(AssetPackState state) {
        int status = state.status();
        if (status == AssetPackStatus.COMPLETED || status == AssetPackStatus.FAILED || status == AssetPackStatus.CANCELED) {
            downloads.remove(state.name());
            canceled.remove(state.name());
        } else {
            downloads.put(state.name(), state);
        }
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    @Override
    public AssetPackStates cancel(List<String> packNames) {
        for (String name : packNames) {
            if (downloads.containsKey(name)) {
                canceled.add(name);
            }
        }
        return states(packNames);
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        Task<AssetPackStates> task = new Task<>();
        task.setResult(states(packNames));
        return task;
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        File dir = installed(packName);
        return dir.isDirectory() ? new AssetPackLocation(dir.getAbsolutePath()) : null;
    }

    @Override
    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public Task<Void> removePack(String packName) {
        Task<Void> task = new Task<>();
        File dir = installed(packName);
        deleteAll(dir);
        if (dir.exists()) {
            task.setException(new IOException("could not delete " + dir));
        } else {
            task.setResult(null);
        }
        return task;
    }
}
