package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;

/**
 * The host's part of a run, not the app's: what Android does around the app and Robolectric does
 * not. It hands RoboSpice's bindService the real ApiRetrofitSpiceService, keeps the activity stack
 * (starts what the app starts, honours singleTask, singleTop, CLEAR_TOP and CLEAR_TASK, drops what finishes),
 * lets the paused main looper's clock follow real time while the app's background threads work,
 * sends remote keys to the foreground window, and reads the screen (texts, focus, a PNG).
 * The start (Session) and the tests drive the app through it.
 */
public final class Host {
    /** Longer than the app's own delays before a screen changes (HomeActivity builds a menu entry's screen 700 ms after its selection). */
    private static final long QUIET_MS = 900;
    private static final long MAX_SETTLE_MS = 20000;
    private static final long STEP_MS = 20;
    private static final long FRAME_MS = 100;

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private ApiServer mApi;
    private final List<Intent> mStarted = new ArrayList<>();
    /** What the display shows of a window; only drawn into (see drawFrames). */
    private Bitmap mFrame;
    private long mFrameTime;
    /** When (real time) drawFrames last drew. */
    private long mDrawnAt;

    public Host() {
        // A TV box is never in touch mode: its windows give focus to their first focusable view.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        final ApiRetrofitSpiceService service = Robolectric.setupService(ApiRetrofitSpiceService.class);
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, ApiRetrofitSpiceService.class),
                service.onBind(new Intent(mApp, ApiRetrofitSpiceService.class)));
    }

    /**
     * Starts the manifest's launcher activity, sends BOOT_COMPLETED once, as a booting box would,
     * and waits (up to a minute) until the launcher activity has handed over to the next screen.
     */
    public Host launch() {
        start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        final Activity launcher = top();
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> top() != launcher, 60000);
        return settle();
    }

    /** Ends the run: every activity is destroyed, top first. */
    public void close() {
        while (!mStack.isEmpty()) {
            remove(mStack.get(mStack.size() - 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every intent the app started so far, oldest first, also those no activity here takes. */
    public List<Intent> started() {
        return new ArrayList<>(mStarted);
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    /** Lets settle() also wait for the app's requests to this API stand-in. */
    public Host watch(final ApiServer api) {
        mApi = api;
        return this;
    }

    /** The home key, then the app again: the top activity stops, then starts and resumes. */
    public Host leaveAndReturn() {
        final ActivityController<? extends Activity> top = mStack.get(mStack.size() - 1);
        top.pause().windowFocusChanged(false).stop();
        settle();
        top.restart().resume().windowFocusChanged(true);
        return settle();
    }

    /** Lets time pass until the screen and the activity stack stay unchanged for a moment. */
    public Host settle() {
        final long start = System.currentTimeMillis();
        long quietSince = start;
        String last = "";
        while (System.currentTimeMillis() - start < MAX_SETTLE_MS) {
            step();
            final String now = screen();
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= QUIET_MS
                    // a window still being drawn (an image fading in) is not yet unchanged, for a while
                    && (System.currentTimeMillis() - mDrawnAt >= QUIET_MS || System.currentTimeMillis() - quietSince >= 3 * QUIET_MS)
                    // nor is an app still waiting for, or just given, its server's answer
                    && (mApi == null || mApi.idleFor(QUIET_MS))) {
                break;
            }
        }
        return this;
    }

    /** Lets time pass until the condition holds; false when it still fails after timeoutMs. */
    public boolean waitFor(final BooleanSupplier condition, final long timeoutMs) {
        final long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public Host waitMs(final long ms) {
        waitFor(() -> false, ms);
        return this;
    }

    /** One remote key: a down and an up event to the foreground window, then the app settles. */
    public Host key(final int keyCode) {
        final View root = focusedRoot();
        if (root != null) {
            final long now = SystemClock.uptimeMillis();
            final KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0);
            if (!root.dispatchKeyEvent(down) && down.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                moveFocus(root, keyCode);
            }
            root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0));
        }
        return settle();
    }

    public Host keys(final int... keyCodes) {
        for (final int keyCode : keyCodes) {
            key(keyCode);
        }
        return this;
    }

    /** What ViewRootImpl does with an arrow that no view took: focus moves to the next view. */
    private static void moveFocus(final View root, final int keyCode) {
        final int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: direction = View.FOCUS_UP; break;
            case KeyEvent.KEYCODE_DPAD_DOWN: direction = View.FOCUS_DOWN; break;
            case KeyEvent.KEYCODE_DPAD_LEFT: direction = View.FOCUS_LEFT; break;
            case KeyEvent.KEYCODE_DPAD_RIGHT: direction = View.FOCUS_RIGHT; break;
            default: return;
        }
        final View focused = root.findFocus();
        if (focused == null) {
            root.requestFocus(direction);
            return;
        }
        final View next = focused.focusSearch(direction);
        if (next != null) {
            next.requestFocus(direction);
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(STEP_MS, TimeUnit.MILLISECONDS);
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            mStarted.add(intent);
            start(intent);
        }
        for (final ActivityController<? extends Activity> controller : new ArrayList<>(mStack)) {
            if (controller.get().isFinishing()) {
                remove(controller);
                if (mStack.isEmpty()) {
                    // The last screen closed: the system shows the home screen, which is this app's.
                    start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                            .setPackage(mApp.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        drawFrames();
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Android draws a window on the frame after a view in it changed, and drawables keep their own
     * time from their draws (an image's fade-in starts at its first draw); Robolectric draws
     * nothing until a screenshot. With real graphics (the start) the changed windows are drawn,
     * at most every FRAME_MS of the app's clock, which is enough for such timing.
     */
    private void drawFrames() {
        if (!ShadowView.useRealGraphics() || SystemClock.uptimeMillis() - mFrameTime < FRAME_MS) {
            return;
        }
        mFrameTime = SystemClock.uptimeMillis();
        for (final View root : roots()) {
            if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight()) {
                    mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                root.draw(new Canvas(mFrame));
                mDrawnAt = System.currentTimeMillis();
            }
        }
    }

    private void start(final Intent intent) {
        final Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            System.out.println("[host] no activity here for " + intent);
            return;
        }
        final int launchMode = launchMode(intent);
        final boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                remove(mStack.get(0));
            }
        } else if (singleTask || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            final int index = indexOf(type);
            if (index >= 0) {
                while (mStack.size() > index + 1) {
                    remove(mStack.get(mStack.size() - 1));
                }
                if (singleTask) {
                    final ActivityController<? extends Activity> controller = mStack.get(index);
                    controller.pause().newIntent(intent).resume().windowFocusChanged(true);
                    return;
                }
                remove(mStack.get(index));
            }
        } else if ((launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) && top() != null && top().getClass() == type) {
            // singleTop: the activity on top of its own kind gets the intent instead of a new one.
            mStack.get(mStack.size() - 1).pause().newIntent(intent).resume();
            return;
        }
        final ActivityController<? extends Activity> below = mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
        if (below != null) {
            below.pause();
        }
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        mStack.add(controller);
        controller.setup().windowFocusChanged(true);
        if (below != null) {
            below.windowFocusChanged(false).stop();
        }
    }

    private void remove(final ActivityController<? extends Activity> controller) {
        final boolean wasTop = controller == mStack.get(mStack.size() - 1);
        mStack.remove(controller);
        final Activity activity = controller.get();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (wasTop && !mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).restart().resume().windowFocusChanged(true);
        }
    }

    private int indexOf(final Class<? extends Activity> type) {
        for (int i = 0; i < mStack.size(); i++) {
            if (mStack.get(i).get().getClass() == type) {
                return i;
            }
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(final Intent intent) {
        final ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(mApp.getPackageManager());
        if (component == null || !component.getPackageName().equals(mApp.getPackageName())) {
            return null;
        }
        try {
            return (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private int launchMode(final Intent intent) {
        try {
            return mApp.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (Exception e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** The window roots, bottom first: the activity's, then its dialogs'. */
    public List<View> roots() {
        final List<View> roots = new ArrayList<>();
        final WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (final String name : global.getViewRootNames()) {
            final View view = global.getRootView(name);
            if (view != null && view.isShown() && !hidden(view)) {
                roots.add(view);
            }
        }
        return roots;
    }

    /** A window of an activity that a full-screen one above it covers, which a screen would not show. */
    private boolean hidden(final View root) {
        final List<Activity> shown = new ArrayList<>();
        for (int i = mStack.size() - 1; i >= 0; i--) {
            shown.add(mStack.get(i).get());
            if (!mStack.get(i).get().getWindow().isFloating()) {
                break;
            }
        }
        for (final ActivityController<? extends Activity> controller : mStack) {
            if (!shown.contains(controller.get()) && controller.get().getWindow().peekDecorView() == root) {
                return true;
            }
        }
        Context context = root.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && !shown.contains(context);
    }

    /**
     * The window that gets the keys: as on Android, the top window that can take focus (a dialog
     * above its activity, which Robolectric does not give the window focus), else the focused one.
     */
    private View focusedRoot() {
        final List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            final ViewGroup.LayoutParams params = roots.get(i).getLayoutParams();
            if (params instanceof WindowManager.LayoutParams && (((WindowManager.LayoutParams) params).flags
                    & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return roots.get(i);
            }
        }
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (roots.get(i).hasWindowFocus()) {
                return roots.get(i);
            }
        }
        return roots.isEmpty() ? null : roots.get(roots.size() - 1);
    }

    public View focused() {
        final View root = focusedRoot();
        return root == null ? null : root.findFocus();
    }

    /** The texts the windows show, in reading order (top to bottom, then left to right). */
    public List<String> texts() {
        final List<int[]> places = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        for (final View root : roots()) {
            collect(root, places, texts);
        }
        final List<Integer> order = new ArrayList<>();
        for (int i = 0; i < texts.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> places.get(a)[1] != places.get(b)[1]
                ? Integer.compare(places.get(a)[1], places.get(b)[1])
                : Integer.compare(places.get(a)[0], places.get(b)[0]));
        final List<String> sorted = new ArrayList<>();
        for (final int i : order) {
            sorted.add(texts.get(i));
        }
        return sorted;
    }

    public String text() {
        return String.join("\n", texts());
    }

    private static void collect(final View view, final List<int[]> places, final List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            final int[] place = new int[2];
            view.getLocationOnScreen(place);
            places.add(place);
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), places, texts);
            }
        }
    }

    /** One line for the foreground: the activity and the focused view. */
    public String describe() {
        final Activity top = top();
        final View focused = focused();
        String focus = "none";
        if (focused != null) {
            focus = focused.getClass().getSimpleName();
            if (focused.getId() != View.NO_ID) {
                try {
                    focus += " #" + focused.getResources().getResourceEntryName(focused.getId());
                } catch (RuntimeException ignored) {
                    // an id made in code has no name
                }
            }
            if (focused instanceof TextView) {
                focus += " \"" + ((TextView) focused).getText() + "\"";
            }
        }
        return "activity: " + (top == null ? "none" : top.getClass().getSimpleName()) + ", focus: " + focus;
    }

    private String screen() {
        return describe() + "|" + mStack.size() + "|" + text();
    }

    /** Draws the windows into a PNG (with Robolectric's native graphics). */
    public void screenshot(final File file) throws IOException {
        final List<View> roots = roots();
        if (roots.isEmpty()) {
            return;
        }
        final View base = roots.get(0);
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        for (final View root : roots) {
            final int[] place = new int[2];
            root.getLocationOnScreen(place);
            canvas.save();
            canvas.translate(place[0], place[1]);
            root.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
