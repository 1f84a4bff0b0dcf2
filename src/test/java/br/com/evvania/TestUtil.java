package br.com.evvania;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Runs the main looper until background work (AsyncTasks, coroutines) has produced what a test waits for. */
public final class TestUtil {

    private TestUtil() {
    }

    /**
     * Each test is a new phone: Robolectric gives it a new application, but process-wide singletons
     * (the DAOs, the view model factory, FileProvider's roots) still hold the previous test's.
     */
    public static void freshInstall() throws Exception {
        resetDaos();
        resetViewModelFactory();
        resetFileProvider();
    }

    /** The DAOs are bound to the first test's database file. */
    private static void resetDaos() throws Exception {
        File dir = new File(TestUtil.class.getClassLoader().getResource("br/com/evvania/dao").toURI());
        for (String name : dir.list()) {
            if (!name.endsWith(".class") || name.contains("$")) continue;
            Class<?> type = Class.forName("br.com.evvania.dao." + name.replace(".class", ""));
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * ViewModelProviders.of(activity) takes AndroidViewModelFactory.getInstance(app), a process-wide
     * singleton holding the first test's application; later tests' view models would read its
     * preferences and databases. Dropped so the next screen builds its view models on this test's app.
     */
    private static void resetViewModelFactory() throws Exception {
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * FileProvider keeps each authority's roots in a static map; each test is a new phone with its
     * own external storage, so the roots read by an earlier test are dropped.
     */
    private static void resetFileProvider() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the main thread's coroutines throw from now on: kotlinx hands it to the thread's
     * uncaught-exception handler, where on a phone the app dies and here it would only be printed.
     */
    public static List<Throwable> uncaught() {
        List<Throwable> erros = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            e.printStackTrace();
            erros.add(e);
        });
        return erros;
    }

    /** The rows a list shows, laid out on a phone-wide screen tall enough for all of them. */
    public static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The first view of the given type in a view tree, depth first; null when there is none. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
