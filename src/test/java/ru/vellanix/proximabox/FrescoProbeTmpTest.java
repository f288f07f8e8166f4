package ru.vellanix.proximabox;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class FrescoProbeTmpTest extends AppTest {
    static void collect(View v, List<SimpleDraweeView> out) {
        if (v instanceof SimpleDraweeView) out.add((SimpleDraweeView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
    String state() {
        List<SimpleDraweeView> d = new ArrayList<>();
        for (View r : host.roots()) collect(r, d);
        String wv = ""; int img = 0, shown = 0, ctl = 0, vis = 0, att = 0;
        for (SimpleDraweeView v : d) { if (v.getHierarchy().hasImage()) img++; if (v.isShown()) shown++; if (v.getController()!=null) ctl++; if (v.getTopLevelDrawable()!=null && v.getTopLevelDrawable().isVisible()) vis++; if (v.isAttachedToWindow()) att++; wv += v.getWindowVisibility() + ","; }
        return d.size() + " drawees, " + shown + " shown, " + img + " with image, ctl " + ctl + " vis " + vis + " att " + att + " wv " + wv;
    }
    @Test
    public void probe() {
        final long t0 = System.currentTimeMillis();
        host.launch().keys(android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
        System.out.println("PROBE home after " + (System.currentTimeMillis() - t0) + " " + state());
        final long t1 = System.currentTimeMillis(); final long c1 = SystemClock.uptimeMillis();
        final String[] last = {""};
        host.waitFor(() -> { String s = state(); if (!s.equals(last[0])) { last[0] = s; System.out.println("PROBE +" + (System.currentTimeMillis() - t1) + "ms clock+" + (SystemClock.uptimeMillis() - c1) + " " + s); } return false; }, 4000);
    }
}
