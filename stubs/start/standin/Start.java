/*
 * Stands for the Android device: the README's start command. Runs the app under Robolectric (the
 * host) against the stand-in signage/update server and display, approves the pairing as the person
 * at the portal does, lets the main looper run, then prints the stage, the server's records and a
 * PNG of the screen. It asserts nothing and is no test (surefire's patterns don't match its name).
 *
 * Options: --manifest FILE (example/manifest.json), --media DIR (example/media),
 * --command KIND[=uploadUrl] (repeatable; queued after the first heartbeat; a screenshot without an
 * uploadUrl is PUT to the server), --seconds N (60), --png FILE (target/screen.png).
 * In the manifest text "{media}" becomes the server's media URL, and a screen.displayControl whose
 * host is "display-standin" is pointed at the stand-in display.
 */
package standin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import app.display.PairingView;
import com.obvaria.signage.ui.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.json.JSONObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start {
    /** Robolectric loads this class again in its sandbox, so the options travel as a system property. */
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("standin.start.args", String.join("\n", args));
        Result r = new JUnitCore().run(Request.method(Start.class, "run"));
        r.getFailures().forEach(f -> System.out.println("FAILED: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @org.junit.Test
    public void run() throws Exception {
        String manifest = "example/manifest.json", media = "example/media", png = "target/screen.png";
        int seconds = 60;
        List<String> commands = new ArrayList<>();
        String[] a = System.getProperty("standin.start.args", "").split("\n");
        for (int i = 0; i + 1 < a.length; i += 2) {
            switch (a[i]) {
                case "--manifest": manifest = a[i + 1]; break;
                case "--media": media = a[i + 1]; break;
                case "--command": commands.add(a[i + 1]); break;
                case "--seconds": seconds = Integer.parseInt(a[i + 1]); break;
                case "--png": png = a[i + 1]; break;
                default: throw new IllegalArgumentException("unknown option " + a[i]);
            }
        }
        SignageServer server = new SignageServer(new File(media));
        DisplayServer display = new DisplayServer();
        try {
            JSONObject m = new JSONObject(new String(Files.readAllBytes(new File(manifest).toPath()), StandardCharsets.UTF_8)
                .replace("{media}", server.baseUrl() + "/media"));
            JSONObject dc = m.optJSONObject("screen") == null ? null : m.getJSONObject("screen").optJSONObject("displayControl");
            if (dc != null && "display-standin".equals(dc.optString("host"))) dc.put("host", "127.0.0.1").put("port", display.port());
            server.setManifest(m.toString(2));
            server.pollS = 2;
            FakeKeyStore.install();
            RuntimeEnvironment.getApplication().getSharedPreferences("signage", Context.MODE_PRIVATE).edit()
                .putString("baseUrl", server.baseUrl()).putString("updateUrl", server.baseUrl() + "/download/latest.json")
                .putLong("syncMs", 10_000).putLong("heartbeatMs", 5_000).putLong("updAt", System.currentTimeMillis()).commit();
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("server " + server.baseUrl() + ", display 127.0.0.1:" + display.port() + ", running " + seconds + " s");
            Map<String, String> queued = new LinkedHashMap<>();
            boolean approved = false;
            for (int step = 0; step < seconds * 10; step++) {
                // Each step advances Robolectric's paused main looper by 100 ms of its clock and
                // runs what fell due, then sleeps 100 ms of real time so the servers' threads and
                // the app's background threads keep pace; for example, --seconds 60 gives 600
                // steps.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                PairingView pv = find(activity.getWindow().getDecorView(), PairingView.class);
                // Stands for the person at the portal: the shown code is approved once, and while
                // server.approve returns false the later steps try again.
                if (!approved && pv != null && pv.getVisibility() == View.VISIBLE && pv.getPairing() != null) {
                    String code = pv.getPairing().code;
                    approved = server.approve(code);
                    System.out.println("pairing code shown: " + code + ", approved at the portal: " + approved);
                }
                // Queued once, after the first heartbeat, because a non-empty queued map stops
                // this branch; a screenshot without a URL is numbered by how many commands were
                // queued before it, so the first one alone gives screenshot-0.jpg.
                if (queued.isEmpty() && !commands.isEmpty() && !server.heartbeats.isEmpty()) {
                    for (String c : commands) {
                        String[] kv = c.split("=", 2);
                        String url = kv.length > 1 ? kv[1] : kv[0].equals("screenshot") ? server.baseUrl() + "/uploads/screenshot-" + queued.size() + ".jpg" : null;
                        queued.put(server.queue(kv[0], url), c);
                    }
                }
            }
            System.out.println("\n== stage (visible views: class [x,y wxh] details)");
            summary(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
            System.out.println("\n== server: " + server.heartbeats.size() + " heartbeats");
            if (!server.heartbeats.isEmpty()) {
                JSONObject h = server.heartbeats.get(server.heartbeats.size() - 1);
                JSONObject caps = h.getJSONObject("caps");
                System.out.println("last: item=" + h.opt("item") + " cached=" + h.opt("cached") + "/" + h.opt("total") + " offline=" + h.opt("offline")
                    + " displayOn=" + h.opt("displayOn") + " powerMode=" + caps.opt("powerMode") + " power=" + caps.opt("power")
                    + " screenshot=" + caps.opt("screenshot") + " update=" + caps.opt("update") + " size=" + h.opt("w") + "x" + h.opt("h"));
            }
            System.out.println("plays (" + server.plays.size() + "):");
            synchronized (server.plays) { server.plays.forEach(p -> System.out.println("  " + p)); }
            System.out.println("command results (" + server.results.size() + " of " + queued.size() + " queued):");
            synchronized (server.results) { server.results.forEach(r -> System.out.println("  " + queued.get(r.optString("id")) + " -> " + r)); }
            System.out.println("uploads (" + server.uploads.size() + "):");
            server.uploads.forEach((k, v) -> System.out.println("  PUT " + k + " " + v.length + " bytes"));
            System.out.println("display commands: " + display.commands + ", power=" + display.power);
            Map<String, Integer> requests = new TreeMap<>();
            synchronized (server.log) { server.log.forEach(l -> requests.merge(l.split(" ", 4).length > 3 ? l.substring(0, l.lastIndexOf(' ')) : l, 1, Integer::sum)); }
            System.out.println("requests: " + requests);
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File out = new File(png).getAbsoluteFile();
            out.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(out)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, os); }
            System.out.println("\nscreen " + bitmap.getWidth() + "x" + bitmap.getHeight() + " written to " + png);
        } finally {
            server.stop();
            display.close();
        }
    }

    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static void summary(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        StringBuilder s = new StringBuilder(indent + v.getClass().getSimpleName() + " [" + at[0] + "," + at[1] + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v.getAlpha() < 1f) s.append(" alpha=").append(v.getAlpha());
        if (v.getBackground() instanceof ColorDrawable) s.append(String.format(" bg=#%08X", ((ColorDrawable) v.getBackground()).getColor()));
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) s.append(" text=\"").append(((TextView) v).getText().toString().replace("\n", "\\n")).append('"');
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : null;
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            s.append(String.format(" image=%dx%d #%08X", b.getWidth(), b.getHeight(), b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
        } else if (d != null) s.append(" drawable=").append(d.getClass().getSimpleName());
        System.out.println(s);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) summary(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
