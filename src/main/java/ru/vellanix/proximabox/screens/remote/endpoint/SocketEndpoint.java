/*
 * Keeps the WebSocket link to the remote-control server and the set of remote devices the server
 * reports. Connecting starts in setContext: with no live connection it fetches the server address
 * through a RoboSpice request, throttled to one per five seconds, and connect hands that URL to
 * the Tyrus client; onOpen then asks for the device list. Outgoing messages are string-keyed maps
 * addressed by a "to" field and serialized with Gson, and both sending and incoming-message
 * handling run in order on one single-thread executor. Incoming events update the device map, the
 * code and the callback table and are reported through OnEventListener and
 * OnConnectionStateListener. A disconnect or failed connection clears pending callbacks and
 * fetches the address again while an Activity is still held.
 */
package ru.vellanix.proximabox.screens.remote.endpoint;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.websocket.CloseReason;

import org.apache.commons.lang3.RandomStringUtils;

import ru.vellanix.proximabox.Logger;
import ru.vellanix.proximabox.RequestDataManager;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.Device;
import ru.vellanix.proximabox.model.Image;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.RemoteItem;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.DataRequestHelper;
import ru.vellanix.proximabox.screens.remote.websocket.TyrusWebSocketClient;
import ru.vellanix.proximabox.utility.ThreadHelper;

/**
 * Socket client of the remote controller
 */
public class SocketEndpoint implements OnSocketEventListener {

    private final static boolean FEATURE_WEBSOCKET_SERVER = false;
    private static final int DEFAULT_REQUEST_TIMEOUT_MS = 5_000;
    private static final String DEVICE_NAME_FORMAT = "STB (%s)";
    private static final String TAG = "SocketEndpoint";
    /**
     * Separate monitor objects guard the context, the code fields and the scheduled request, so
     * those updates do not contend with each other or with the device and callback maps, which
     * lock on themselves.
     */
    private final byte[] CONTEXT_LOCK = new byte[0];
    private final byte[] CODE_LOCK = new byte[0];
    private final byte[] SCHEDULED_REQUEST_TASK_LOCK = new byte[0];
    /**
     * One worker thread runs connect, every send, incoming-message handling and the delayed
     * address fetch, so they execute one at a time in submission order.
     */
    private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();
    private final SocketClient mClient = new TyrusWebSocketClient();
    /**
     * Devices keyed by id, which is also the "to" address used when sending to them; guarded by
     * synchronizing on the map itself.
     */
    private final Map<String, RemoteDevice> mDevices = new HashMap<>();
    /**
     * Runnables waiting for a reply, keyed by the id sent in a message's "cb" field and matched
     * against the "call" field of incoming messages; emptied on disconnect.
     */
    private final Map<String, Runnable> mCallbacks = new HashMap<>();
    private volatile OnEventListener mEventListener;
    private volatile OnConnectionStateListener mConnectionStateListener;
    /**
     * Last URL passed to connect; send reuses it to reconnect when the client is found
     * disconnected.
     */
    private volatile String mCurrentServerUrl;
    /**
     * Held weakly so the endpoint does not keep an Activity alive; once cleared, getContext
     * returns null, which stops address fetching and drops user commands.
     */
    private volatile WeakReference<Activity> mContext;
    /**
     * Code, its lifetime and the elapsedRealtime it arrived at are written together under
     * CODE_LOCK and cleared together by getCode on expiry.
     */
    private volatile String mCurrentCode;
    private volatile long mCodeLifeTimeMs;
    private volatile long mCodeReceivingTimeMs;
    /**
     * elapsedRealtime of the last address fetch, whether run at once or scheduled; getWsAddress
     * uses it to throttle.
     */
    private volatile long mLastRequestTimeMs;
    private volatile ScheduledFuture mScheduledRequestTask;

    public void setOnEventListener(final OnEventListener listener) {
        mEventListener = listener;
    }

    public void setOnConnectionStateListener(final OnConnectionStateListener listener) {
        mConnectionStateListener = listener;
    }

    public SocketEndpoint() {
        mClient.setOnSocketEventListener(this);
    }

    /**
     * Swaps in the new Activity under the lock; then, outside it, a missing connection starts an
     * address fetch whose success ends in connect.
     */
    void setContext(final Activity context) {
        synchronized (CONTEXT_LOCK) {
            if (mContext != null) {
                mContext.clear();
                mContext = null;
            }
            mContext = new WeakReference<>(context);
        }

        if (!mClient.isConnected()) {
            getWsAddress();
        }
    }

    Activity getContext() {
        synchronized (CONTEXT_LOCK) {
            return mContext != null ? mContext.get() : null;
        }
    }

    public boolean isConnected() {
        return mClient.isConnected();
    }

    /**
     * Pings the server with the callback registered under a fresh "cb" id, so it runs once a reply
     * carrying that id in its call field is handled.
     */
    public void ping(final Runnable callback) {
        sendToServer(json("event", "ping",
                "cb", registerCallback(callback)));
    }

    public void connect(final String url) {
        if (url == null) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the executor thread, so it sees the state left by any connect
                // or send queued earlier.
                if (mClient.isConnected()) {
                    return;
                }
                mCurrentServerUrl = url;
                mClient.connect(url);
            }
        });
    }

    public void dispatchPause() {

    }

    public void dispatchPlay() {

    }

    /**
     * Goes to every device in the map, active or not.
     */
    public void dispatchWatch(final String assetId,
                              final String title,
                              final Image image,
                              final boolean canSeek,
                              final boolean canPause) {
        sendWatchInfoToDevices(assetId, title, image, canSeek, canPause);
    }

    public void dispatchTakeResponse(final String deviceId,
                                     final String assetId,
                                     final String context,
                                     final long positionMs) {
        sendTakeResponseToDevice(deviceId, assetId, context, positionMs);
    }

    public void requestCode() {
        // The name is the upper-cased brand and the model joined by a space, sent to the server
        // along with the platform type.
        final String name = String.format("%s %s", Build.BRAND.toUpperCase(), Build.MODEL);
        sendToServer(
                json("event", "get_code",
                        "type", RequestDataManager.getPlatform(),
                        "name", name));
    }

    /**
     * Returns the code only while it is younger than its lifetime, otherwise resets all three
     * fields. Example: a code received at 10,000 ms with a 60,000 ms lifetime is returned up to
     * 69,999 and cleared from 70,000 on, since the comparison is strict.
     */
    public String getCode() {
        synchronized (CODE_LOCK) {
            if (mCurrentCode == null) {
                return null;
            }

            // Check if code expired
            if (SystemClock.elapsedRealtime() - mCodeReceivingTimeMs < mCodeLifeTimeMs) {
                return mCurrentCode;
            } else {
                mCurrentCode = null;
                mCodeLifeTimeMs = 0;
                mCodeReceivingTimeMs = 0;
                return null;
            }
        }
    }

    public void requestDevices() {
        sendToServer(json("event", "list"));
    }

    /**
     * Copies the values under the lock, so callers can iterate the result while the map changes.
     */
    public List<RemoteDevice> getDevices() {
        final List<RemoteDevice> devices = new ArrayList<>();
        synchronized (mDevices) {
            devices.addAll(mDevices.values());
        }
        return devices;
    }

    /**
     * Reports the connection first, then asks for the device list, whose reply is handled by
     * setDevices.
     */
    @Override
    public void onOpen() {
        dispatchConnected();
        requestDevices();
    }

    @Override
    public void onMessage(final RemoteItem item) {
        // Handling moves to the executor, so messages are processed one at a time in the order
        // onMessage is called and on the same thread as outgoing sends.
        post(() -> {
            Logger.e(TAG, "onMessage " + item.getEvent() + " <- " + item.getFrom());
            switch (item.getEvent()) {
                case PONG:
                    // A pong marks its sender active, adding the device if it is not yet known.
                    setDeviceActive(item.getFrom(), item.getDeviceName(), true);
                    break;
                case CODE:
                    setCode(item);
                    break;
                case PLAY:
                case WATCH:
                case TAKE:
                case SEEK:
                case VOLUME:
                case CURRENT:
                    // User commands go to an actor built from the item; processUserMessage drops
                    // them when no Activity is held.
                    processUserMessage(item);
                    break;
                case DEVICES_LIST:
                    setDevices(item);
                    break;
                case DEVICE_DETACHED:
                    detachDevice(item.getId());
                    break;
                case DEVICE_ATTACHED:
                    attachDevice(item.getId(), item.getDeviceName());
                    break;
                case PING:
                    // Pings are answered to whoever sent them; a ping from "server" can also
                    // trigger a code request in pong.
                    pong(item.getFrom());
                    break;
                case DEVICE_ONLINE:
                    // Online and offline events name the device in the id field, unlike pong,
                    // which uses the sender.
                    setDeviceActive(item.getId(), item.getDeviceName(), true);
                    break;
                case DEVICE_OFFLINE:
                    setDeviceActive(item.getId(), item.getDeviceName(), false);
                    break;
                case ERROR:
                    Logger.e(TAG, "Error from " + item.getFrom() + ": \"" + item.getMessage() + "\"");
                    break;
                default:
                    Logger.e(TAG, "Undefined event");
                    break;
                }

                // After every event, errors and unknown ones included, a callback registered under
                // the item's call id runs once.
                dispatchCallback(item.getCall());
        });
    }

    @Override
    public void onError(final Throwable t) {
        Logger.e(TAG, "onError");
        t.printStackTrace();
    }

    /**
     * Notifies the state listener before cleanup and hands processDisconnect's result back to the
     * client.
     */
    @Override
    public boolean onDisconnect(final CloseReason reason) {
        dispatchDisconnected();
        Logger.e(TAG, "onDisconnect " + reason.getCloseCode().getCode());
        return processDisconnect();
    }

    @Override
    public void onClose(CloseReason reason) {
    }

    /**
     * Same cleanup as a disconnect, but the state listener is not notified.
     */
    @Override
    public boolean onConnectionFailure(final Exception ex) {
        Logger.e(TAG, "onConnectionFailure");
        return processDisconnect();
    }

    private void processUserMessage(final RemoteItem item) {
        final Activity context = getContext();
        if (context == null) {
            return;
        }

        ActorFactory.createRemoteActor(item).execute(context);
    }

    /**
     * Drops callbacks that can no longer be answered and any pending delayed fetch, then starts a
     * new address fetch if an Activity is held. Returns false with no Activity, otherwise
     * FEATURE_WEBSOCKET_SERVER.
     */
    private boolean processDisconnect() {
        clearCallbacks();
        cancelDelayedRequest();
        if (getContext() == null) {
            return false;
        }
        getWsAddress();
        return FEATURE_WEBSOCKET_SERVER;
    }

    /**
     * The code is copied inside the lock and the listener is told outside it, so getCode never
     * sees a new code paired with an old lifetime.
     */
    private void setCode(final RemoteItem item) {
        final String code;
        synchronized (CODE_LOCK) {
            code = item.getCode();
            mCurrentCode = item.getCode();
            mCodeLifeTimeMs = item.getCodeLifeTimeMs();
            mCodeReceivingTimeMs = SystemClock.elapsedRealtime();
            Logger.e(TAG, "setCode: " + mCurrentCode + " ttl " + mCodeLifeTimeMs + "ms");
        }
        dispatchSetCode(code);
    }

    /**
     * Replaces the whole map with the server's list; new RemoteDevice objects start inactive and
     * are pinged so a pong can mark them active, then a snapshot goes to the listener.
     */
    private void setDevices(final RemoteItem source) {
        Logger.e(TAG, "setDevices: " + source.getDevicesList());
        synchronized (mDevices) {
            mDevices.clear();
            for (Map.Entry<String, Device> entry : source.getDevicesList().entrySet()) {
                mDevices.put(entry.getKey(), new RemoteDevice(entry.getKey(), entry.getValue().getName(), this));

                ping(entry.getKey());
            }
        }

        for (String id : source.getDevicesList().keySet()) {
            ping(id);
        }

        dispatchSetDevices(getDevices());
    }

    /**
     * Updates a known device or adds an unknown one; the listener gets onAttachDevice for a new
     * entry and onDeviceSetActive otherwise, called outside the lock. deviceName is used only when
     * adding.
     */
    private void setDeviceActive(final String id, final String deviceName, final boolean isActive) {
        RemoteDevice device;
        final boolean attach;
        synchronized (mDevices) {
            device = mDevices.get(id);
            if (device != null) {
                device.setActive(isActive);
                attach = false;
            } else {
                device = new RemoteDevice(id, deviceName, this);
                device.setActive(isActive);
                mDevices.put(id, device);
                attach = true;
            }
        }

        if (attach) {
            dispatchAttachDevice(device);
        } else {
            dispatchDeviceSetActive(device);
        }
    }

    /**
     * Always builds a new active object, replacing any entry with the same id, and reports it as
     * attached.
     */
    private void attachDevice(final String id, final String deviceName) {
        Logger.e(TAG, "attachDevice: " + id + " name: " + deviceName);
        final RemoteDevice device = new RemoteDevice(id, deviceName, this);
        synchronized (mDevices) {
            device.setActive(true);
            mDevices.put(id, device);
        }

        dispatchAttachDevice(device);
    }

    private void detachDevice(final String id) {
        Logger.e(TAG, "detachDevice: " + id);
        synchronized (mDevices) {
            mDevices.remove(id);
        }

        // The listener is told even when the id was not in the map.
        dispatchDetachDevice(id);
    }

    private void ping(final String id) {
        Logger.e(TAG, "ping " + id);
        send(json("event", "ping"), id);
    }

    /**
     * A ping from "server" also requests a new code when none is held or the held one has expired,
     * so server pings keep a code available.
     */
    private void pong(final String id) {
        Logger.e(TAG, "pong -> " + id);
        send(json("event", "pong"), id);

        if (id.equals("server") && getCode() == null) {
            requestCode();
        }
    }

    /**
     * Pairs alternating arguments into a map, keys converted with String.valueOf. An odd count
     * leaves the last key with an empty-string value: json("event", "ping", "cb") gives
     * {event=ping, cb=""}. A repeated key keeps its last value. The result is a mutable HashMap,
     * which send relies on when it adds "to".
     */
    static Map<String, Object> json(Object...args) {
        final Map<String,Object> json = new HashMap<>(args.length / 2);
        for (int i = 0; i < args.length; i++) {
            final String key = String.valueOf(args[i]);
            i++;
            json.put(key, i < args.length ? args[i] : "");
        }
        return json;
    }

    void sendToServer(final Map<String, Object> data) {
        send(data, "server");
    }

    void sendWatchInfoToDevices(final String assetId,
                                final String title,
                                final Image image,
                                final boolean canSeek,
                                final boolean canPause) {
        // Each device's send only queues work on the executor, so holding the device lock across
        // the loop does not wait on the network.
        synchronized (mDevices) {
            for (RemoteDevice device : mDevices.values()) {
                device.sendWatch(assetId, title, image, canSeek, canPause);
            }
        }
    }

    /**
     * Scans every device for a matching id; an unknown id sends nothing.
     */
    void sendTakeResponseToDevice(final String deviceId,
                                  final String assetId,
                                  final String context,
                                  final long positionMs) {
        synchronized (mDevices) {
            for (RemoteDevice device : mDevices.values()) {
                if (device.getId().equals(deviceId)) {
                    device.sendTakeResponse(assetId, context, positionMs);
                }
            }
        }
    }

    /**
     * Writes "to" into the caller's map before queuing, so a map must not be reused for another
     * recipient while it waits. Serialization happens later on the executor, after any reconnect.
     */
    void send(final Map<String,Object> data, final String to) {
        data.put("to", to);

        post(new Runnable() {
            @Override
            public void run() {
                // With no stored URL the message goes to the client without a reconnect attempt.
                if (!mClient.isConnected() && !TextUtils.isEmpty(mCurrentServerUrl)) {
                    mClient.connect(mCurrentServerUrl);
                }
                mClient.send(new Gson().toJson(data));
            }
        });
    }

    /**
     * A null runnable sends the message without a "cb" field.
     */
    void send(final Map<String,Object> data, final String to, final Runnable runnable) {
        if (runnable != null) {
            data.put("cb", registerCallback(runnable));
        }
        send(data, to);
    }

    /**
     * Each task lowers its thread's priority before running. An exception thrown by the task is
     * captured in the Future that submit returns, and that Future is discarded.
     */
    private void post(final Runnable runnable) {
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ThreadHelper.setBackgroundPriority();
                runnable.run();
            }
        });
    }

    private void clearCallbacks() {
        synchronized (mCallbacks) {
            mCallbacks.clear();
        }
    }

    /**
     * Runs on the executor thread without holding the lock during the callback, so the callback
     * may register new ones; the entry is removed afterwards, so each fires once. Empty or null
     * ids are ignored.
     */
    private void dispatchCallback(final String id) {
        Log.e(TAG, "dispatchCallback " + id);
        if (TextUtils.isEmpty(id)) {
            return;
        }

        final Runnable callback;
        synchronized (mCallbacks) {
            callback = mCallbacks.get(id);
        }

        if (callback != null) {
            callback.run();

            synchronized (mCallbacks) {
                mCallbacks.remove(id);
            }
        }
    }

    /**
     * Each dispatch method reads the volatile listener once into a local, so a concurrent setter
     * cannot null it between check and call; with no listener the event is dropped.
     */
    private void dispatchSetCode(final String code) {
        final OnEventListener listener = mEventListener;
        if (listener != null) {
            listener.onNewCode(code);
        }
    }

    private void dispatchSetDevices(final List<RemoteDevice> list) {
        final OnEventListener listener = mEventListener;
        if (listener != null) {
            listener.onSetDevices(list);
        }
    }

    private void dispatchAttachDevice(final RemoteDevice device) {
        final OnEventListener listener = mEventListener;
        if (listener != null) {
            listener.onAttachDevice(device);
        }
    }

    private void dispatchDetachDevice(final String id) {
        final OnEventListener listener = mEventListener;
        if (listener != null) {
            listener.onDetachDevice(id);
        }
    }

    private void dispatchDeviceSetActive(final RemoteDevice device) {
        final OnEventListener listener = mEventListener;
        if (listener != null) {
            listener.onDeviceSetActive(device);
        }
    }

    private void dispatchConnected() {
        final OnConnectionStateListener listener = mConnectionStateListener;
        if (listener != null) {
            listener.onConnected();
        }
    }

    private void dispatchDisconnected() {
        final OnConnectionStateListener listener = mConnectionStateListener;
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * Keeps the callback under a new id until a message with that id in its call field arrives.
     */
    private String registerCallback(final Runnable callback) {
        final String id = makeCallbackId();
        synchronized (mCallbacks) {
            mCallbacks.put(id, callback);
        }
        return id;
    }

    /**
     * Draws 20 random printable ASCII characters and, when the id is already stored, draws again
     * recursively.
     */
    private String makeCallbackId() {
        final String id = RandomStringUtils.randomAscii(20);
        final boolean idInUse;
        synchronized (mCallbacks) {
            idInUse = mCallbacks.get(id) != null;
        }
        return idInUse ? makeCallbackId() : id;
    }

    /**
     * Cancels any pending fetch, then fetches at once if the last fetch was at least five seconds
     * ago, otherwise schedules one five seconds from now. Example: last fetch at 1,000 ms and a
     * call at 3,000 gives 2,000 < 5,000, so the fetch runs near 8,000 and the timestamp becomes
     * 3,000. With no Activity nothing is fetched.
     */
    private void getWsAddress() {
        Logger.e(TAG, "getWsAddress");

        synchronized (SCHEDULED_REQUEST_TASK_LOCK) {
            cancelDelayedRequest();

            final Activity context = getContext();
            if (context == null) {
                return;
            }

            final long timeElapsedSinceLastRequestMs = SystemClock.elapsedRealtime() - mLastRequestTimeMs;

            final SpiceManager spiceManager = ApiRetrofitSpiceService.getSpiceManager(context);
            if (timeElapsedSinceLastRequestMs < DEFAULT_REQUEST_TIMEOUT_MS) {
                Logger.e(TAG, "getWsAddressDelayed");
                mScheduledRequestTask = mExecutor.schedule(() -> {
                    ThreadHelper.setBackgroundPriority();
                    DataRequestHelper.getWsAddress(spiceManager, mWsServerAddressRequestListener);
                }, DEFAULT_REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } else {
                DataRequestHelper.getWsAddress(spiceManager, mWsServerAddressRequestListener);
            }

            // The timestamp is set for scheduled fetches too, so each repeated call starts a new
            // five-second window.
            mLastRequestTimeMs = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Cancels with interruption only while the task is still pending; getWsAddress calls it while
     * already holding the same lock, which Java monitors allow.
     */
    private void cancelDelayedRequest() {
        synchronized (SCHEDULED_REQUEST_TASK_LOCK) {
            if (mScheduledRequestTask != null && !mScheduledRequestTask.isDone()
                    && !mScheduledRequestTask.isCancelled()) {
                mScheduledRequestTask.cancel(true);
                mScheduledRequestTask = null;
            }
        }
    }

    /**
     * A failed request calls getWsAddress again, which the throttle turns into one retry every
     * five seconds while failures continue; success passes the returned address to connect, which
     * ignores null.
     */
    final private RequestListener<Item> mWsServerAddressRequestListener =
            new RequestListener<Item>() {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (spiceException != null) {
                spiceException.printStackTrace();
            }
            getWsAddress();
        }

        @Override
        public void onRequestSuccess(Item items) {
            connect(items.getWsAddress());
        }
    };

    /**
     * onConnected comes from onOpen and onDisconnected only from onDisconnect, not from connection
     * failures.
     */
    public interface OnConnectionStateListener {
        void onConnected();
        void onDisconnected();
    }

    /**
     * Called on the endpoint's executor thread while an incoming message is handled.
     */
    public interface OnEventListener {
        void onSetDevices(final List<RemoteDevice> devices);
        void onAttachDevice(final RemoteDevice device);
        void onDetachDevice(final String id);
        void onDeviceSetActive(final RemoteDevice device);
        void onNewCode(final String code);
    }
}
