/*
 * Connects a Flutter method channel to Play Asset Delivery. onMethodCall reads an optional
 * "idAssetPack" argument and routes each call name to a method that queries, fetches, cancels or
 * removes an asset pack, answering the Flutter Result through a Callback. A download first looks
 * for an installed location, then asks for the pack's state, and only then fetches. The fetch
 * outcome arrives later through PackStateListener, which matches each update's pack name to a
 * callback stored in its map; that map is the state shared between the request side and the
 * listener. Every AssetPackManager lookup goes through context, so onAttachedToEngine must run
 * before any call.
 */
package app.belrotra;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import util.Callback;
import logutil.Logger;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

/**
 * BelroTraPlugin
 */
public class BelroTraPlugin implements FlutterPlugin, MethodCallHandler {


    /**
     * Created in onAttachedToEngine; onDetachedFromEngine clears its handler so later calls no
     * longer reach onMethodCall.
     */
    public MethodChannel channel;
    public FlutterPlugin.FlutterPluginBinding binding;
    /**
     * Application context set on attach; getAssetPackManager and the other manager lookups
     * dereference it, so they throw a NullPointerException if called before attach.
     */
    public Context context;

    /**
     * One listener instance serves every pack. It is registered after each fetch and unregistered
     * on detach, and its callbacks map is also read by downloadAssetPack and cancelDownload.
     */
    public PackStateListener stateListener = new PackStateListener();

    /**
     * Turns asset pack state updates into replies: COMPLETED, FAILED and CANCELED take the waiting
     * callback for that pack name out of the map and answer it, while the other handled statuses
     * only log.
     */
    public class PackStateListener implements AssetPackStateUpdateListener {

        /**
         * Keyed by pack id; an entry means a fetch was started and its Flutter reply is still
         * owed. Entries leave the map only through invokeCallback.
         */
        public Map<String, Callback> callbacks = new HashMap<>();

        @Override
        public void onStateUpdate(AssetPackState state) {
            handleState(state);
        }

        public void registerCallback(String idAssetPack, Callback callback) {
            if (callbacks.containsKey(idAssetPack)) {
                Logger.log("ERRO!! JÁ CONTÉM CALLBACK PARA O idAssetPack: " + idAssetPack + ", NÃO ESTÁ BOTANDO PRA BAIXAR MAIS DE UMA VEZ?");
                // Answering the rejected callback at once keeps its caller from waiting on a reply
                // that no update would deliver.
                callback.onResult(null);
                return;
            }
            // Only the first callback per id is kept; a later one for the same id is answered with
            // null above, while the first still waits for its download.
            callbacks.put(idAssetPack, callback);
        }

        /**
         * Delivers assetsPath to the waiting callback for the id at most once. A second terminal
         * update for the same id, such as CANCELED after cancelDownload already answered, finds no
         * entry and only logs.
         */
        public void invokeCallback(String idAssetPack, String assetsPath) {

            Logger.log("chamarCallback() mapListeners.containsKey(idAssetPack): " + callbacks.containsKey(idAssetPack));
            if (callbacks.containsKey(idAssetPack)) {
                Callback callback = callbacks.get(idAssetPack);
                // Removing before onResult also means a callback that starts a new download for
                // the same id is not rejected as a duplicate.
                callbacks.remove(idAssetPack);
                callback.onResult(assetsPath);
            } else {
                Logger.log("ERRO, NÃO ENCONTROU LISTENER PARA A KEY idAssetPack: " + idAssetPack + ", mapListeners.size(): " + callbacks.size() + ", mapListeners.keySet(): " + callbacks.keySet());
            }
        }

        public void handleState(AssetPackState state) {
            Logger.log("onStateUpdate() state.name(): " + state.name() + ", state: " + state);

            // The pack name in the update is the map key, so it must equal the id that was passed
            // to registerCallback and fetch.
            String idAssetPack = state.name();

            // Statuses with no case here, such as REQUIRES_USER_CONFIRMATION (9), match nothing in
            // the switch and leave the callback waiting.
            switch (state.status()) {
                case AssetPackStatus.PENDING:
                    Logger.log(" - PENDING");
                    break;

                case AssetPackStatus.DOWNLOADING:

                    long transferedBytes = state.bytesDownloaded();
                    long totalBytes = state.totalBytesToDownload();

                    // Used for the log only. For example, 512 of 2048 bytes gives 25.00; with a
                    // total of 0, the double division yields NaN or Infinity instead of throwing.
                    double percentage = ((100.0 * transferedBytes) / totalBytes);
                    Logger.log(" - DOWNLOADING, state.bytesDownloaded(): " + state.bytesDownloaded() + ", state.totalBytesToDownload(): " + state.totalBytesToDownload() + ", percent: " + String.format("%.2f", percentage));


                    break;

                case AssetPackStatus.TRANSFERRING:
                    Logger.log(" - TRANSFERRING, (100% downloaded and assets are being transferred) Notify user to wait until transfer is complete.");
                    break;

                case AssetPackStatus.WAITING_FOR_WIFI:
                    Logger.log(" - WAITING_FOR_WIFI, (acho que aqui é onde mostra uma dialog pro usuario para ativar a wifi, ou apenas um toast)");
                    break;

                case AssetPackStatus.COMPLETED:
                    Logger.log(" - COMPLETED, (Asset pack is ready to use. Start the Game/App). Acho que aqui eu finalizo e retorno via MethodChannel");
                    Logger.log("mapListeners.containsKey(idAssetPack): " + callbacks.containsKey(idAssetPack));
                    // Reads the installed location now that the pack is complete. If the manager
                    // still reports no location, this is null and Flutter receives null.
                    String assetsPath = getAssetPackPath(idAssetPack);
                    Logger.log("após baixar, assetsPath: " + assetsPath);

                    invokeCallback(idAssetPack, assetsPath);


                    break;

                case AssetPackStatus.FAILED:
                    Logger.log(" - FAILED, state.errorCode(): " + state.errorCode() + ", erroCodeToString(): " + errorCodeToString(state.errorCode()));

                    // The failure goes back as text in the path slot, so for error code -6 the
                    // Dart side receives "FAILED, errorCode: -6, errorCodeToString():
                    // NETWORK_ERROR" rather than null or a path.
                    invokeCallback(idAssetPack, "FAILED, errorCode: " + state.errorCode() + ", errorCodeToString(): " + errorCodeToString(state.errorCode()));

                    break;

                case AssetPackStatus.CANCELED:
                    Logger.log(" - CANCELED (Request canceled.)");

                    // Answers the waiting reply with the text "CANCELED". If cancelDownload
                    // already answered with null, the entry is gone and this only logs.
                    invokeCallback(idAssetPack, "CANCELED");

                    break;

                case AssetPackStatus.UNKNOWN:
                    Logger.log(" - UNKNOWN");

                    break;

                // NOT_INSTALLED, like PENDING, DOWNLOADING, TRANSFERRING, WAITING_FOR_WIFI and
                // UNKNOWN, only logs and keeps the callback registered.
                case AssetPackStatus.NOT_INSTALLED:
                    Logger.log(" - NOT_INSTALLED, (Asset pack não foi baixado ainda da Play Asset Delivery)");

                    break;
            }
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The channel name has to match the one the Dart side opens, or its calls never reach this
        // handler.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "assetsondemandgm");
        channel.setMethodCallHandler(this);
        this.binding = flutterPluginBinding;
        context = flutterPluginBinding.getApplicationContext();
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Stops updates from arriving after detach; callbacks still held in the map are not
        // answered here.
        getAssetPackManager().unregisterListener(stateListener);
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {

        if (Logger.enabled) Logger.log("onMethodCall() BelroTraPlugin, call.method: " + call.method);

        // Stays null when the argument is missing, and the null is passed unchanged to every
        // branch; only deleteAssetPack checks for it.
        String idAssetPack = null;
        if (call.hasArgument("idAssetPack")) {
            idAssetPack = call.argument("idAssetPack");
        }

        if (call.method.equals("baixarAssetPack")) {
            // The Result is held by the callback until downloadAssetPack answers it, either at
            // once or later from PackStateListener.
            downloadAssetPack(idAssetPack, path -> replyPath(result, (String) path));
        } else if (call.method.equals("cancelarDownloadAssetPack")) {
            // Replies true right away; the cancel outcome is only logged, and any waiting download
            // reply is answered with null inside cancelDownload.
            cancelDownload(idAssetPack);
            result.success(true);
        } else if (call.method.equals("getAssetPackPath")) {
            result.success(getAssetPackPath(idAssetPack));
        } else if (call.method.equals("getAssetPackStatus")) {
            // Replies only after the state query completes, with the [status, value] list built by
            // replyPackState.
            getAssetPackStatus(idAssetPack, state -> replyPackState(result, (AssetPackState) state));
        } else if (call.method.equals("excluirAssetPack")) {
            // Flutter gets null whether or not the removal succeeded, because replyNull ignores
            // the Boolean.
            deleteAssetPack(idAssetPack, success -> replyNull(result, (Boolean) success));
        } else if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("digameLolas")) {
            Log.d("PLATFORM", "OI ESTOU AQUI");
            result.success("OPA A LOLA RETORNOU");
        } else if (call.method.equals("getAssetOnDemand")) {

            String idAsset = null;
            if (call.hasArgument("idAsset")) {
                idAsset = call.argument("idAsset");
            }

            // Both queries below run asynchronously and only log; the Result is answered with a
            // fixed text before either one completes.
            logPackStates(idAsset);

            getAbsoluteAssetPath(idAsset, "");
            if (Logger.enabled) Log.d("PLATFORM", "antes de chamar getPackStates() idAsset: " + idAsset);

            final String assetId = idAsset;
            // Asks for the state of the single pack idAsset. For a failed task, getResult throws
            // RuntimeExecutionException, which the catch below logs.
            AssetPackManagerFactory.getInstance(context.getApplicationContext()).getPackStates(Collections.singletonList(assetId)).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                @Override
                public void onComplete(Task<AssetPackStates> task) {
                    if (Logger.enabled) Log.d("PLATFORM", "onComplete()");
                    try {
                        AssetPackStates assetPackStates = task.getResult();
                        Map<String, AssetPackState> packStates = assetPackStates.packStates();
                        AssetPackState assetPackState = packStates.get(assetId);

                        if (Logger.enabled) {

                            Log.d("PLATFORM", "assetPackState: " + assetPackState);

                            if (assetPackState != null) {
                                Log.d("PLATFORM", "assetPackState.name(): " + assetPackState.name());
                                Log.d("PLATFORM", "assetPackState.bytesDownloaded(): " + assetPackState.bytesDownloaded());
                                Log.d("PLATFORM", "assetPackState.status(): " + assetPackState.status());
                                Log.d("PLATFORM", "assetPackState.transferProgressPercentage(): " + assetPackState.transferProgressPercentage());
                                Log.d("PLATFORM", "assetPackState.totalBytesToDownload(): " + assetPackState.totalBytesToDownload());
                                Log.d("PLATFORM", "assetPackState.availableVersionTag(): " + assetPackState.availableVersionTag());
                                Log.d("PLATFORM", "assetPackState.installedVersionTag(): " + assetPackState.installedVersionTag());
                                Log.d("PLATFORM", "assetPackState.errorCode(): " + assetPackState.errorCode());
                            }
                        }

                    } catch (RuntimeExecutionException e) {
                        if (Logger.enabled) Log.d("PLATFORM", "EXCEPTION RULY: " + e.getMessage());
                    }
                }
            });

            result.success("OPA A LOLA RETORNOU");
        } else {
            result.notImplemented();
        }
    }

    /**
     * Returns the assets folder path of an installed pack, or null when the manager reports no
     * location for it.
     */
    public final String getAbsoluteAssetPath(String assetPack, String fileName) {
        Log.d("PLATFORM", "getAbsoluteAssetPath() idAsset: " + assetPack);

        AssetPackManager assetPackManager = AssetPackManagerFactory.getInstance(context.getApplicationContext());
        AssetPackLocation assetPackPath = assetPackManager.getPackLocation(assetPack);

        Log.d("PLATFORM", "assetPackPath: " + assetPackPath);

        if (assetPackPath == null) {
            return null;
        }

        String assetsFolderPath = assetPackPath.assetsPath();
        Log.d("PLATFORM", "assetsFolderPath: " + assetsFolderPath);

        return assetsFolderPath;
    }

    /**
     * Executa o download do asset pack.
     * Caso o asset pack já foi baixado, retorna o caminho dos assets
     */
    public void downloadAssetPack(String idAssetPack, Callback callback) {

        if (Logger.enabled) {
            Logger.log("baixarAsset() idAssetPack: " + idAssetPack + ", assetPackStateUpdateListener.mapListeners.keySet(): " + stateListener.callbacks.keySet());
        }

        if (Logger.enabled) System.out.println("sysout baixarAsset() idAssetPack: " + idAssetPack + ", assetPackStateUpdateListener.mapListeners.keySet(): " + stateListener.callbacks.keySet());

        // This call's callback is answered with null before returning; an already-registered
        // callback for this id keeps waiting for its download.
        if (stateListener.callbacks.containsKey(idAssetPack)) {
            if (Logger.enabled) {
                Logger.log("OPA, JÁ CONTÉM CALLBACK PARA O idAssetPack: " + idAssetPack + ", JÁ ESTÁ BAIXANDO, IGNORA CHAMADA");
                Logger.log("ESSE É O BUG MONSTRO! NUNCA PODE CHEGAR PRA BAIXAR E DIZER QUE JÁ TEM UM BAIXANDO! SE ISSO ACONTECE, EU DEVO RETORNAR ERRO!");
            }
            callback.onResult(null);
            return;
        }

        // An installed pack is answered at once with its path, and no fetch or listener
        // registration happens.
        String path = getAssetPackPath(idAssetPack);
        if (Logger.enabled) Logger.log("path: " + path);
        if (path != null) {
            callback.onResult(path);
        } else {
            if (Logger.enabled) Logger.log("asset pack não instalado, inicia o download (fetch), idAssetPack: " + idAssetPack);

            if (Logger.enabled) System.out.println("sysout asset pack não instalado, inicia o download (fetch), idAssetPack: " + idAssetPack);

            try {


                AssetPackManager assetPackManager = getAssetPackManager();
                // The fetch decision waits for the current state; the lambda receives the
                // AssetPackState, or null if the query failed or the pack is absent.
                getAssetPackStatus(idAssetPack, assetPackState -> onStatusForDownload(idAssetPack, callback, assetPackManager, (AssetPackState) assetPackState));

            } catch (Exception e) {

                // Covers exceptions thrown synchronously while getting the manager or starting the
                // query. A registered callback is answered through invokeCallback so that its map
                // entry is cleared as well.
                e.printStackTrace();

                if (Logger.enabled) Logger.log("EXCEPTION AO TENTAR BAIXAR!" + e.getMessage());

                if (stateListener.callbacks.containsKey(idAssetPack)) {
                    stateListener.invokeCallback(idAssetPack, null);
                } else {
                    callback.onResult(null);
                }


            }


        }
    }

    /**
     * Requests cancellation and answers any waiting download reply with null right away, without
     * waiting for a CANCELED update.
     */
    public void cancelDownload(String idAssetPack) {
        Logger.log("cancelarDownloadAssetPack() idAssetPack: " + idAssetPack);

        AssetPackManager assetPackManager = getAssetPackManager();

        Logger.log("assetPackManager: " + assetPackManager);
        if (assetPackManager != null) {
            AssetPackStates res = assetPackManager.cancel(Collections.singletonList(idAssetPack));
            stateListener.invokeCallback(idAssetPack, null);
            Logger.log("res cancel: " + res);
        }
    }

    /**
     * A null id answers false at once. Otherwise the removal is asynchronous, and
     * onAssetPackDeleted answers once the task completes.
     */
    public void deleteAssetPack(String idAssetPack, Callback callback) {

        if (idAssetPack != null) {

            try {
                // An exception thrown while starting the removal is caught and answered with
                // false, so each path gives the callback a single answer.
                getAssetPackManager().removePack(idAssetPack)
                        .addOnCompleteListener(task -> onAssetPackDeleted(idAssetPack, callback, task));
            } catch (Exception e) {
                if (Logger.enabled) {
                    e.printStackTrace();
                    Logger.log("EXCEPTION MEU BOM. " + e.getMessage());
                }
                callback.onResult(false);
            }

        } else {
            callback.onResult(false);
        }


    }

    /*
     * - `FAILED = 5;`
     * - `CANCELED = 6;`
     * - `UNKNOWN = 0;`
     * - `WAITING_FOR_WIFI = 7;`
     * - `NOT_INSTALLED = 8;`
     * - `PENDING = 1;`
     */
    public static String statusToString(int status) {
        // Names an AssetPackStatus value for logs. For example, 2 gives "DOWNLOADING", and
        // anything outside 0 to 9 gives a message containing the number.
        switch (status) {

            case 0:
                return "UNKNOWN";

            case 1:
                return "PENDING";

            case 2:
                return "DOWNLOADING";

            case 3:
                return "TRANSFERRING";

            case 4:
                return "COMPLETED";

            case 5:
                return "FAILED";

            case 6:
                return "CANCELED";

            case 7:
                return "WAITING_FOR_WIFI";

            case 8:
                return "NOT_INSTALLED";

            case 9:
                return "REQUIRES_USER_CONFIRMATION";

            default:
                return "STATUS NÃO ENCONTRADO PARA status: " + status;

        }
    }

    public static String errorCodeToString(int errorCode) {
        // Names an asset pack error code for logs and for the FAILED reply text. A code not
        // listed, such as -8, falls to the default message with the number.
        switch (errorCode) {

            case -1:
                return "APP_UNAVAILABLE";

            case -2:
                return "PACK_UNAVAILABLE";

            case -3:
                return "INVALID_REQUEST";

            case -4:
                return "DOWNLOAD_NOT_FOUND";

            case -5:
                return "API_NOT_AVAILABLE";

            case -6:
                return "NETWORK_ERROR";

            case -7:
                return "ACCESS_DENIED";

            case -10:
                return "INSUFFICIENT_STORAGE";

            case -13:
                return "APP_NOT_OWNED";

            case -14:
                return "CONFIRMATION_NOT_REQUIRED";

            case -15:
                return "UNRECOGNIZED_INSTALLATION";

            case -100:
                return "INTERNAL_ERROR";

            case 0:
                return "NO_ERROR";

            default:
                return "ERROR CODE NÃO ENCONTRADO PARA errorCode: " + errorCode;

        }
    }

    /**
     * Retorna o caminho dos assets do asset pack instalado, ou null caso não esteja instalado.
     */
    public String getAssetPackPath(String idAssetPack) {
        Logger.log("getAssetPackPath() idAssetPack: " + idAssetPack);

        AssetPackManager assetPackManager = getAssetPackManager();

        // This location lookup returns directly, unlike the state query, which is what lets
        // downloadAssetPack reply at once for installed packs.
        AssetPackLocation assetPackLocation = assetPackManager.getPackLocation(idAssetPack);

        Logger.log("assetPackLocation: " + assetPackLocation);

        String res = null;
        if (assetPackLocation != null) {

            res = assetPackLocation.assetsPath();

            Logger.log("assetPackLocation.packStorageMethod(): " + assetPackLocation.packStorageMethod());
        }
        Logger.log("ao final, res: " + res);
        return res;
    }

    /**
     * Queries one pack's state and hands the finished task to notifyPackStatus, so the callback
     * runs later, not before this returns.
     */
    public void getAssetPackStatus(String idAssetPack, Callback callback) {

        Logger.log("getAssetPackStatus() idAssetPack: " + idAssetPack);

        AssetPackManager assetPackManager = getAssetPackManager();
        Task<AssetPackStates> task = assetPackManager.getPackStates(Collections.singletonList(idAssetPack));
        task.addOnCompleteListener(task1 -> notifyPackStatus(idAssetPack, callback, task1));
    }

    // Método auxialiar (helper method) para obter o AssetPackManager
    public AssetPackManager getAssetPackManager() {
        // Looks the manager up again on each call instead of keeping one; context must already be
        // set.
        return AssetPackManagerFactory.getInstance(context.getApplicationContext());
    }

    /**
     * Logs a pack's state for diagnostics only; it answers no Result and touches no callback.
     */
    public final void logPackStates(String idAssetPack) {
        Log.d("PLATFORM", "getPackStates() idAsset: " + idAssetPack);

        AssetPackManagerFactory.getInstance(context.getApplicationContext()).getPackStates(Collections.singletonList(idAssetPack)).addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
            @Override
            public void onComplete(Task<AssetPackStates> task) {
                Log.d("PLATFORM", "onComplete() dentro");

                try {

                    AssetPackStates assetPackStates = task.getResult();
                    Map<String, AssetPackState> packStates = assetPackStates.packStates();
                    AssetPackState assetPackState = packStates.get(idAssetPack);
                    if (assetPackState != null) {

                        if (assetPackState.status() == AssetPackStatus.WAITING_FOR_WIFI) {
                            long totalSizeToDownloadInBytes = assetPackState.totalBytesToDownload();
                            Log.d("PLATFORM", "totalSizeToDownloadInBytes: " + totalSizeToDownloadInBytes);

                            if (totalSizeToDownloadInBytes > 0) {
                                long totalSizeToDownloadInMb = totalSizeToDownloadInBytes / (1024 * 1024);
                            }
                        }

                        Log.d("PLATFORM", " - bilinga, status: " + assetPackState.status() +
                                ", name: " + assetPackState.name() + ", errorCode: " + assetPackState.errorCode() + ", bytesDownloaded: " + assetPackState.bytesDownloaded() +
                                ", totalBytesToDownload: " + assetPackState.totalBytesToDownload() + ", transferProgressPercentage: " + assetPackState.transferProgressPercentage());
                    }

                } catch (Exception e) {
                    // Any failure here, including the RuntimeExecutionException from a failed
                    // task, is only logged.
                    Log.d("MainActivity", e.getMessage());
                }
            }
        });
    }

    /**
     * Ignores the deletion outcome and answers null. A download whose state query gave null
     * therefore ends with a null reply after the removal attempt.
     */
    public static void completeNullAfterDelete(Callback callback, Boolean deleted) {
        callback.onResult(null);
    }

    /**
     * Same for the WAITING_FOR_WIFI case: the download reply is null after the removal attempt,
     * and no fetch is started.
     */
    public static void completeNullAfterWifiPrompt(Callback callback, Boolean deleted) {
        callback.onResult(null);
    }

    /**
     * getResult runs before the Logger.enabled check, so it executes even when logging is off. A
     * failed fetch only returns here; the failure listener answers it.
     */
    public static void logFetchResult(String idAssetPack, Task<AssetPackStates> task) {
        AssetPackStates assetPackStates;
        try {
            assetPackStates = task.getResult();
        } catch (RuntimeExecutionException e) {
            return;
        }

        if (Logger.enabled) {
            Logger.log("addOnCompleteListener() do fetch(), res: " + assetPackStates);

            AssetPackState assetPackState = assetPackStates.packStates().get(idAssetPack);
            Logger.log("assetPackState2 res: " + assetPackState);

            if (assetPackState != null) {
                Logger.log("assetPackState.status(): " + assetPackState.status() + ", status str: " + statusToString(assetPackState.status()));

                Logger.log(" - status detalhes: " + assetPackState.status() +
                        ", name: " + assetPackState.name() +
                        ", errorCode: " + assetPackState.errorCode() +
                        ", bytesDownloaded: " + assetPackState.bytesDownloaded() +
                        ", totalBytesToDownload: " + assetPackState.totalBytesToDownload() +
                        ", transferProgressPercentage: " + assetPackState.transferProgressPercentage()
                );
            }
        }
    }

    /**
     * Registered as a failure listener on the same request; it logs, and the pending download
     * callback is then answered with null.
     */
    public static void logFetchFailure(Exception e) {
        if (Logger.enabled) {
            Logger.log("addOnFailureListener() ERRO NO fetch(), e: " + e.getMessage());

            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Answers true once the removal task completes; the task itself is not read.
     */
    public static void onAssetPackDeleted(String idAssetPack, Callback callback, Task task) {
        Logger.log("onCompleteListener() asset pack excluido. idAssetPack: " + idAssetPack);

        callback.onResult(true);
    }

    /**
     * Chooses what a download does for the current state. No state, or WAITING_FOR_WIFI, removes
     * the pack and replies null; any other status registers the callback and starts a fetch,
     * leaving the reply to PackStateListener.
     */
    public final void onStatusForDownload(String idAssetPack, Callback callback, AssetPackManager assetPackManager, AssetPackState assetPackState) {
        if (Logger.enabled) Logger.log("retornou de getAssetPackStatus(), assetPackState: " + assetPackState);

        if (assetPackState == null) {
            deleteAssetPack(idAssetPack, aBoolean -> completeNullAfterDelete(callback, (Boolean) aBoolean));
        } else {

            if (Logger.enabled) Logger.log("assetPackState.status(): " + assetPackState.status() + ", to string: " + statusToString(assetPackState.status()));

            if (assetPackState.status() == AssetPackStatus.WAITING_FOR_WIFI) {

                if (Logger.enabled) Logger.log("OPAA! PRECISA SOLICITAR WIFI DO USUARIO PARA PODER BAIXAR!");

                deleteAssetPack(idAssetPack, aBoolean -> completeNullAfterWifiPrompt(callback, (Boolean) aBoolean));
            } else {
                Logger.log("não precisa solicitar ao usuario, chama fetch() direto");
                // já está pronto para baixar
                stateListener.registerCallback(idAssetPack, callback);
                // A failed fetch is logged and its waiting callback is answered with null through
                // the map, so the entry does not stay behind.
                assetPackManager.fetch(Collections.singletonList(idAssetPack))
                        .addOnCompleteListener(task -> logFetchResult(idAssetPack, task))
                        .addOnFailureListener(e -> { logFetchFailure(e); stateListener.invokeCallback(idAssetPack, null); });
                // Registered after the fetch is started and removed only in onDetachedFromEngine.
                assetPackManager.registerListener(stateListener);
            }


        }
    }

    /**
     * Turns the finished state query into one callback call. The result is the pack's
     * AssetPackState, null when packStates has no entry for the id, or null when getResult throws
     * for a failed task.
     */
    public static void notifyPackStatus(String idAssetPack, Callback callback, Task<AssetPackStates> task) {

        Logger.log("onCompleteListener() idAssetPack: " + idAssetPack + ", task: " + task);

        try {
            AssetPackStates assetPackStates = task.getResult();
            Map<String, AssetPackState> packStates = assetPackStates.packStates();
            AssetPackState assetPackState = packStates.get(idAssetPack);
            Logger.log("assetPackState: " + assetPackState);

            if (assetPackState != null) {
                Logger.log("assetPackState.status(): " + assetPackState.status() + ", status str: " + statusToString(assetPackState.status()));

                Logger.log(" - status detalhes: " + assetPackState.status() +
                        ", name: " + assetPackState.name() +
                        ", errorCode: " + assetPackState.errorCode() +
                        ", bytesDownloaded: " + assetPackState.bytesDownloaded() +
                        ", totalBytesToDownload: " + assetPackState.totalBytesToDownload() +
                        ", transferProgressPercentage: " + assetPackState.transferProgressPercentage()
                );
            }

            callback.onResult(assetPackState);
        } catch (Exception e) {
            Logger.log("EXCEPTION: e.getMessage(): " + e.getMessage());
            if (Logger.enabled) e.printStackTrace();
            callback.onResult(null);
        }
    }


    /**
     * Sends the download outcome back to Flutter: an assets path, null, or a FAILED or CANCELED
     * text.
     */
    public static void replyPath(Result result, String path) {
        if (Logger.enabled) Logger.log("onFinalizado() path: " + path);

        result.success(path);
    }

    /**
     * Replies with a two-element list [status, value]. For DOWNLOADING (2) the value is the
     * bytes downloaded over the total, so 40 of 100 becomes 0.4. Any other status gives -99.0. A null state
     * gives [-99999, -100.0].
     */
    public static void replyPackState(Result result, AssetPackState assetPackState) {
        if (Logger.enabled) Logger.log("onFinalizado() assetPackState: " + assetPackState);

        // A raw list is used so that the Integer status and the Double value can share it.
        List res = new ArrayList();

        if (assetPackState != null) {
            int status = assetPackState.status();
            res.add(status);

            if (status == AssetPackStatus.DOWNLOADING) {

                // A fraction rather than a percent; it stays between 0 and 1 while bytesDownloaded
                // does not exceed the total.
                res.add((double) assetPackState.bytesDownloaded() / assetPackState.totalBytesToDownload());
            } else {

                res.add(-99.0);
            }
        } else {
            res.add(-99999);
            res.add(-100.0);
        }

        result.success(res);
    }

    /**
     * Answers null whatever the removal outcome was.
     */
    public static void replyNull(Result result, Boolean success) {
        result.success(null);
    }


}
