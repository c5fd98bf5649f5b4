/*
 * Robolectric tests of BelroTraPlugin's asset-pack channel, sending method calls through the
 * example host's messenger with a folder-backed AssetPackManager that reads packs from a stub
 * directory. A download replies with the pack path or a failure text, a status query replies with
 * a [status, value] list, and a cancel, a delete or a second download each get their own reply.
 * Every state update the manager sends is recorded in estados, and onDownloading can send a
 * further call from inside the first DOWNLOADING update to test calls that overlap a download. The
 * last tests call PackStateListener, replyPackState and onStatusForDownload directly.
 */
package app.belrotra;

import static host.FlutterHostExample.attachAll;
import static host.FlutterHostExample.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.FolderAssetPackManager;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BelroTraPluginTest {

    /**
     * The channel the plugin listens on.
     */
    static final String CANAL = "assetsondemandgm";
    /**
     * A pack the stub store holds; the tests expect a sons/lista.txt file inside it once
     * downloaded.
     */
    static final String PACOTE = "sons_extra";

    BelroTraPlugin plugin = new BelroTraPlugin();
    BinaryMessenger messenger;
    /**
     * Status codes in the order the listener saw them, used to check the sequence a download goes
     * through.
     */
    List<Integer> estados = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The folder-backed manager takes its packs from this directory; the property is set
        // before the plugin is attached.
        System.setProperty(FolderAssetPackManager.STORE_PROPERTY, "stubs/assetpacks");
        messenger = attachAll(plugin);
    }

    /**
     * The plugin reads the pack id from the idAssetPack key.
     */
    static Object pack(String id) {
        return Collections.singletonMap("idAssetPack", id);
    }

    /**
     * Sends one call on the channel and returns its reply.
     */
    Object call(String method, String id) throws InterruptedException {
        return send(messenger, CANAL, method, pack(id));
    }

    /** Sends a call from inside the first DOWNLOADING update (on the main thread), its reply kept in replies. */
    void onDownloading(String method, List<Object> replies) {
        // Registers on the manager the factory returns for the application, recording each state
        // the download produces.
        AssetPackManagerFactory.getInstance(RuntimeEnvironment.getApplication()).registerListener(state -> {
            int status = state.status();
            estados.add(status);
            // indexOf finds the first DOWNLOADING recorded, so it equals the last index only on
            // the first DOWNLOADING update; later ones (three arrive in a full download) send
            // nothing more.
            if (status == AssetPackStatus.DOWNLOADING && estados.indexOf(status) == estados.size() - 1) {
                // Sent without waiting for the answer; the reply lands in the list whenever the
                // plugin gives it.
                messenger.send(CANAL, new MethodCall(method, pack(PACOTE)), new Recorder(replies));
            }
        });
    }

    @Test
    public void baixaOPacoteEDepoisDaOCaminho() throws Exception {
        Object path = call("baixarAssetPack", PACOTE);

        // The returned path is the pack's root, holding its files.
        assertTrue(new File((String) path, "sons/lista.txt").isFile());
        assertEquals(path, call("getAssetPackPath", PACOTE));
    }

    @Test
    public void statusAntesDuranteEDepoisDoDownload() throws Exception {
        List<Object> during = new ArrayList<>();
        onDownloading("getAssetPackStatus", during);
        // Before any download the pack is NOT_INSTALLED (8), and with no download progress the
        // value is -99.0.
        assertEquals(Arrays.asList(8, -99.0), call("getAssetPackStatus", PACOTE));

        call("baixarAssetPack", PACOTE);

        // Asked during the first DOWNLOADING update, the status is DOWNLOADING (2) with progress
        // 0.0.
        assertEquals(Collections.singletonList(Arrays.asList(2, 0.0)), during);
        assertEquals(Arrays.asList(4, -99.0), call("getAssetPackStatus", PACOTE));
        // PENDING, three DOWNLOADING updates, TRANSFERRING, then COMPLETED.
        assertEquals(Arrays.asList(1, 2, 2, 2, 3, 4), estados);
    }

    @Test
    public void cancelarParaODownload() throws Exception {
        List<Object> cancel = new ArrayList<>();
        onDownloading("cancelarDownloadAssetPack", cancel);

        // The canceled download answers null.
        assertNull(call("baixarAssetPack", PACOTE));
        // Idles the main looper and sleeps up to 500 times (about 5 s) until the CANCELED state
        // has arrived.
        for (int i = 0; i < 500 && !estados.contains(AssetPackStatus.CANCELED); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals(Collections.singletonList(true), cancel);
        // No DOWNLOADING update follows the cancel: PENDING, DOWNLOADING, CANCELED.
        assertEquals(Arrays.asList(1, 2, 6), estados);
        // A canceled pack has no path.
        assertNull(call("getAssetPackPath", PACOTE));
    }

    @Test
    public void segundoBaixarDuranteODownloadTambemResponde() throws Exception {
        List<Object> second = new ArrayList<>();
        onDownloading("baixarAssetPack", second);

        assertNotNull(call("baixarAssetPack", PACOTE));
        // A download sent while one is in progress is answered too, with null, while the first
        // gets the path.
        assertEquals(Collections.singletonList(null), second);
    }

    @Test
    public void doisBaixarAntesDoStatusRespondemOsDois() throws Exception {
        List<Object> first = new ArrayList<>();
        // The first download is sent without waiting, so the second below starts before any status
        // is known.
        messenger.send(CANAL, new MethodCall("baixarAssetPack", pack(PACOTE)), new Recorder(first));

        assertNull(call("baixarAssetPack", PACOTE));
        // Waits up to 1000 rounds for the first download's reply.
        for (int i = 0; i < 1000 && first.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The first caller receives the same path a later path query returns.
        assertEquals(Collections.singletonList(call("getAssetPackPath", PACOTE)), first);
    }

    @Test
    public void fetchQueFalhaRespondeOPedido() {
        Task<AssetPackStates> falhou = new Task<>();
        falhou.setException(new IllegalStateException("servico indisponivel"));
        // Every method of this manager returns the failed task.
        AssetPackManager manager = (AssetPackManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AssetPackManager.class}, (p, m, a) -> falhou);
        List<Object> got = new ArrayList<>();

        // A NOT_INSTALLED state leads the plugin to ask the manager for more, which fails.
        plugin.onStatusForDownload(PACOTE, got::add, manager, state(AssetPackStatus.NOT_INSTALLED, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The failure still answers the request, with null, so the caller is not left waiting.
        assertEquals(Collections.singletonList(null), got);
    }

    @Test
    public void excluirApagaOPacote() throws Exception {
        String path = (String) call("baixarAssetPack", PACOTE);

        assertNull(call("excluirAssetPack", PACOTE));
        assertNull(call("getAssetPackPath", PACOTE));
        // Deleting removes the pack's directory from disk.
        assertFalse(new File(path).exists());
    }

    @Test
    public void pacoteDesconhecidoFalha() throws Exception {
        // An unknown pack answers with a failure text carrying error code -2 and its name.
        assertEquals("FAILED, errorCode: -2, errorCodeToString(): PACK_UNAVAILABLE", call("baixarAssetPack", "nao_existe"));
    }

    @Test
    public void handleStateSoRespondeNosEstadosFinais() {
        List<Object> got = new ArrayList<>();
        BelroTraPlugin.PackStateListener listener = plugin.stateListener;
        listener.registerCallback(PACOTE, got::add);
        // UNKNOWN, PENDING, DOWNLOADING, TRANSFERRING, WAITING_FOR_WIFI and NOT_INSTALLED are not
        // final, so none answers.
        for (int status : new int[] {0, 1, 2, 3, 7, 8}) {
            listener.handleState(state(status, 0, 0));
        }
        assertTrue(got.isEmpty());

        listener.handleState(state(AssetPackStatus.COMPLETED, 0, 0));
        // Each answer uses up the callback, so a new one is registered before each further final
        // state.
        listener.registerCallback(PACOTE, got::add);
        listener.handleState(state(AssetPackStatus.FAILED, -6, 0));
        listener.registerCallback(PACOTE, got::add);
        listener.handleState(state(AssetPackStatus.CANCELED, 0, 0));
        // A second CANCELED finds no callback left and adds nothing, which the three-entry list
        // below confirms.
        listener.handleState(state(AssetPackStatus.CANCELED, 0, 0));

        // COMPLETED answered null, FAILED a text with its error code -6 and name, CANCELED the
        // plain word.
        assertEquals(Arrays.asList(null, "FAILED, errorCode: -6, errorCodeToString(): NETWORK_ERROR", "CANCELED"), got);
    }

    @Test
    public void replyPackStateDaStatusEValor() {
        List<Object> got = new ArrayList<>();
        // A null state replies [-99999, -100.0].
        BelroTraPlugin.replyPackState(new Recorder(got), null);
        // DOWNLOADING with 40 of 100 bytes gives a value of 40 / 100 = 0.4.
        BelroTraPlugin.replyPackState(new Recorder(got), new AssetPackState(PACOTE, AssetPackStatus.DOWNLOADING, 0, 40, 100, 0, ""));
        // TRANSFERRING gives -99.0 even with a transfer percentage of 40.
        BelroTraPlugin.replyPackState(new Recorder(got), state(AssetPackStatus.TRANSFERRING, 0, 40));

        assertEquals(Arrays.asList(Arrays.asList(-99999, -100.0), Arrays.asList(2, 0.4), Arrays.asList(3, -99.0)), got);
    }

    /**
     * A state for the test pack with no bytes downloaded and the given error code and transfer
     * percentage.
     */
    static AssetPackState state(int status, int errorCode, int transferPercent) {
        return new AssetPackState(PACOTE, status, errorCode, 0, 0, transferPercent, "");
    }

    /**
     * Collects each reply in a list: a success adds its result, an error adds "error" and its
     * code, notImplemented adds that word.
     */
    static class Recorder implements MethodChannel.Result {
        final List<Object> replies;

        Recorder(List<Object> replies) {
            this.replies = replies;
        }

        public void success(Object result) {
            replies.add(result);
        }

        public void error(String errorCode, String errorMessage, Object errorDetails) {
            replies.add("error " + errorCode);
        }

        public void notImplemented() {
            replies.add("notImplemented");
        }
    }
}
