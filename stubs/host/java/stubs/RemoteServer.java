package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.websocket.DeploymentException;
import javax.websocket.OnClose;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.PathParam;
import javax.websocket.server.ServerEndpoint;

import org.glassfish.tyrus.server.Server;

/**
 * A stand-in for the remote-control server, which cannot be had here: a websocket server on
 * 127.0.0.1 (Tyrus) that pairs phones with the box and relays their commands. The box connects to
 * {@link #url()} (the API stand-in's /cs answers it) and sends JSON messages addressed by "to":
 * to "server" it asks for a pairing code (get_code, answered get_code_res with the code and its
 * lifetime in seconds), for its device list (list, answered list_res), to delete a device (del,
 * answered dettach) or answers a ping; to a device id it sends what that phone gets (ping, watch
 * info, take_res). The phones are played by this stand-in: {@link #pair(String)} pairs one with the
 * current code (attach, then list_res), a paired phone answers the box's pings with pong, and
 * {@link #send(String, JsonElement)} sends the box an event from the phone paired last. One line
 * per message goes to System.out.
 */
public final class RemoteServer {

    private static final String LOG_PREFIX = "[remote] ";
    private static final int CODE_TTL_SECONDS = 300;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The running stand-ins by the last segment of their path, for the endpoint instances Tyrus makes. */
    private static final Map<String, RemoteServer> SERVERS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger();
    /** Keeps Grizzly's start and stop lines out of the run's output. */
    private static final Logger GLASSFISH_LOG = Logger.getLogger("org.glassfish");

    private final String mName = String.valueOf(NEXT.incrementAndGet());
    private final Server mServer;
    private final String mUrl;
    private final Random mRandom = new Random();

    // State, guarded by this.
    private Session mBox;
    private String mCode;
    private long mCodeEndMs;
    /** Paired phones: id to name. */
    private final Map<String, String> mDevices = new LinkedHashMap<>();
    private String mPhone;
    private int mPhones;
    private final List<JsonObject> mReceived = new ArrayList<>();

    private RemoteServer() throws DeploymentException {
        GLASSFISH_LOG.setLevel(Level.WARNING);
        SERVERS.put(mName, this);
        // Port -1 asks Tyrus for a free port (its 0 means 8025).
        mServer = new Server("127.0.0.1", -1, "/cs", null, Endpoint.class);
        mServer.start();
        mUrl = "ws://127.0.0.1:" + mServer.getPort() + "/cs/" + mName;
    }

    /** Starts a stand-in on a free port of 127.0.0.1, with no phone paired. */
    public static RemoteServer start() {
        try {
            return new RemoteServer();
        } catch (DeploymentException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The websocket address the box connects to. */
    public String url() {
        return mUrl;
    }

    public void stop() {
        SERVERS.remove(mName);
        mServer.stop();
    }

    /** Whether a box is connected. */
    public synchronized boolean connected() {
        return mBox != null && mBox.isOpen();
    }

    /** The pairing code given to the box last, while it lasts; null otherwise. */
    public synchronized String code() {
        return mCode != null && System.currentTimeMillis() < mCodeEndMs ? mCode : null;
    }

    /** The paired phones, id to name. */
    public synchronized Map<String, String> devices() {
        return new LinkedHashMap<>(mDevices);
    }

    /** Every message the box has sent so far, oldest first. */
    public synchronized List<JsonObject> received() {
        return new ArrayList<>(mReceived);
    }

    /**
     * A phone named so pairs with the current code: the box gets attach and its new device list.
     * Returns the phone's id; fails while no box is connected or no code is valid.
     */
    public synchronized String pair(final String name) {
        if (!connected()) {
            throw new IllegalStateException("no box is connected");
        }
        if (code() == null) {
            throw new IllegalStateException("no valid pairing code");
        }
        mPhone = "phone-" + ++mPhones;
        mDevices.put(mPhone, name);
        log("phone " + mPhone + " (" + name + ") paired with code " + mCode);
        toBox(mBox, obj("event", "attach", "id", mPhone, "name", name));
        toBox(mBox, listAnswer());
        return mPhone;
    }

    /** The phone paired last sends the box an event with its data (null for none). */
    public synchronized void send(final String event, final JsonElement data) {
        if (mPhone == null || !mDevices.containsKey(mPhone)) {
            throw new IllegalStateException("no phone is paired");
        }
        if (!connected()) {
            throw new IllegalStateException("no box is connected");
        }
        final JsonObject message = obj("event", event, "from", mPhone);
        if (data != null) {
            message.add("data", data);
        }
        toBox(mBox, message);
    }

    private synchronized void onOpen(final Session session) {
        mBox = session;
        log("box connected");
        // As a server's keep-alive: the box answers pong, and asks for a code if it has none.
        toBox(session, obj("event", "ping"));
    }

    private synchronized void onClose(final Session session) {
        if (mBox == session) {
            mBox = null;
            log("box disconnected");
        }
    }

    private synchronized void onMessage(final Session session, final String text) {
        final JsonObject message;
        try {
            message = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            log("box -> ? " + text);
            toBox(session, obj("event", "error", "msg", "not a JSON object"));
            return;
        }
        mReceived.add(message);
        final String to = str(message, "to");
        final String event = str(message, "event");
        if (!"server".equals(to)) {
            final String name = mDevices.get(to);
            if (name == null) {
                log("box -> " + to + " (no such device): " + text);
                toBox(session, obj("event", "error", "msg", "no device " + to));
                return;
            }
            log("phone " + to + " (" + name + ") <- " + text);
            if ("ping".equals(event)) {
                toBox(session, obj("event", "pong", "from", to, "name", name));
            }
            return;
        }
        log("box -> server: " + text);
        switch (event) {
            case "get_code":
                mCode = String.format(Locale.ROOT, "%07d", mRandom.nextInt(10_000_000));
                mCodeEndMs = System.currentTimeMillis() + CODE_TTL_SECONDS * 1000L;
                final JsonObject answer = obj("event", "get_code_res", "code", mCode);
                answer.addProperty("ttl", CODE_TTL_SECONDS);
                toBox(session, answer);
                break;
            case "list":
                toBox(session, listAnswer());
                break;
            case "del": {
                final String id = str(message, "id");
                if (mDevices.remove(id) == null) {
                    toBox(session, obj("event", "error", "msg", "no device " + id));
                } else {
                    log("phone " + id + " deleted");
                    toBox(session, obj("event", "dettach", "id", id));
                }
                break;
            }
            case "ping": {
                final JsonObject pong = obj("event", "pong");
                if (message.has("cb")) {
                    pong.addProperty("call", str(message, "cb"));
                }
                toBox(session, pong);
                break;
            }
            case "pong":
                break;
            default:
                toBox(session, obj("event", "error", "msg", "unknown event " + event));
                break;
        }
    }

    private JsonObject listAnswer() {
        final JsonObject list = new JsonObject();
        for (final Map.Entry<String, String> device : mDevices.entrySet()) {
            list.add(device.getKey(), obj("name", device.getValue(), "type", "android phone"));
        }
        final JsonObject answer = obj("event", "list_res");
        answer.add("list", list);
        return answer;
    }

    private static void toBox(final Session session, final JsonObject message) {
        final String text = GSON.toJson(message);
        log("box <- " + text);
        session.getAsyncRemote().sendText(text);
    }

    private static JsonObject obj(final String... keysAndValues) {
        final JsonObject obj = new JsonObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            obj.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return obj;
    }

    private static String str(final JsonObject obj, final String key) {
        final JsonElement value = obj.get(key);
        return value == null || !value.isJsonPrimitive() ? "" : value.getAsString();
    }

    private static void log(final String line) {
        System.out.println(LOG_PREFIX + line);
    }

    /** The websocket endpoint Tyrus makes per connection; it hands each event to its stand-in. */
    @ServerEndpoint("/{server}")
    public static final class Endpoint {
        @OnOpen
        public void open(final Session session, @PathParam("server") final String server) {
            final RemoteServer remote = SERVERS.get(server);
            if (remote != null) {
                remote.onOpen(session);
            }
        }

        @OnMessage
        public void message(final Session session, final String text, @PathParam("server") final String server) {
            final RemoteServer remote = SERVERS.get(server);
            if (remote != null) {
                remote.onMessage(session, text);
            }
        }

        @OnClose
        public void close(final Session session, @PathParam("server") final String server) {
            final RemoteServer remote = SERVERS.get(server);
            if (remote != null) {
                remote.onClose(session);
            }
        }
    }
}
