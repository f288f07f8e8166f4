package ru.vellanix.proximabox;

import android.view.View;
import android.view.ViewGroup;
import com.facebook.drawee.view.SimpleDraweeView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class FrescoProbeTmpTest extends AppTest {
    static void collect(View v, List<SimpleDraweeView> out) {
        if (v instanceof SimpleDraweeView) out.add((SimpleDraweeView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
    volatile boolean done;
    @Test
    public void probe() throws Exception {
        host.launch().keys(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        final long t0 = System.currentTimeMillis();
        final StringBuilder log = new StringBuilder();
        Thread th = new Thread(() -> {
            String last = "";
            while (!done) {
                String s;
                try {
                    int img = 0, n = 0;
                    List<SimpleDraweeView> d = new ArrayList<>();
                    for (View r : host.roots()) collect(r, d);
                    for (SimpleDraweeView v : d) { n++; if (v.getHierarchy().hasImage()) img++; }
                    long reqs = api.requests().stream().filter(r -> r.startsWith("/img")).count();
                    s = "imgreq " + reqs + " drawees " + n + " withimage " + img + " top " + host.top().getClass().getSimpleName();
                } catch (Throwable e) { s = "err " + e; }
                if (!s.equals(last)) { last = s; log.append("PROBE +" + (System.currentTimeMillis() - t0) + " " + s + "\n"); }
                try { Thread.sleep(5); } catch (InterruptedException e) { }
            }
        });
        th.start();
        host.key(android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        log.append("PROBE settled +" + (System.currentTimeMillis() - t0) + "\n");
        host.waitMs(3000);
        done = true; th.join();
        System.out.println(log);
    }
}
