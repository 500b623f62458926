package app.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/**
 * Every hand-written view binding inflates its own layout: the root and each bound view are
 * found with the declared type. The two title bars that are only bound inside other layouts
 * (bind(View), no inflate) are checked through the bindings that include them.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingInflateTest {

    @Test
    public void everyBindingInflatesItsLayoutWithAllItsViews() throws Exception {
        // Inflated as the screens do: in an activity of the app's theme, whose fragment manager
        // takes the fragments a layout names (their first screens load from the stand-in).
        Backend.start();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity activity = controller.get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Class<?> type : bindingClasses()) {
            Method inflate = inflateMethod(type);
            if (inflate == null) {
                continue;
            }
            try {
                Object binding = inflate.getParameterCount() == 1 ? inflate.invoke(null, inflater)
                        : inflate.invoke(null, inflater, new FrameLayout(activity), false);
                checkFields(type, binding, failures);
                inflated++;
            } catch (InvocationTargetException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(type.getSimpleName() + ": " + cause);
            }
        }
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(String.join("\n", failures), 0, failures.size());
        assertTrue("only " + inflated + " bindings found", inflated > 100);
    }

    /** inflate(LayoutInflater) where the class has it, else inflate(LayoutInflater, ViewGroup, boolean). */
    private static Method inflateMethod(Class<?> type) {
        Method full = null;
        for (Method method : type.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!method.getName().equals("inflate") || !Modifier.isStatic(method.getModifiers())
                    || params.length == 0 || params[0] != LayoutInflater.class) {
                continue;
            }
            if (params.length == 1) {
                return method;
            }
            if (params.length == 3 && params[1] == ViewGroup.class && params[2] == boolean.class) {
                full = method;
            }
        }
        return full;
    }

    private static void checkFields(Class<?> type, Object binding, List<String> failures) throws Exception {
        boolean hasRoot = false;
        for (Field field : type.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            boolean isRoot = field.getName().equals("root") || field.getName().equals("rootView");
            hasRoot |= isRoot;
            Object value = field.get(binding);
            if (value == null) {
                failures.add(type.getSimpleName() + "." + field.getName() + " is null");
            } else if (isRoot && ((View) value).getParent() != null) {
                failures.add(type.getSimpleName() + ": the root was attached");
            }
        }
        if (!hasRoot) {
            failures.add(type.getSimpleName() + " keeps no root");
        }
    }

    private static Set<Class<?>> bindingClasses() throws Exception {
        Set<Class<?>> types = new LinkedHashSet<>();
        // The main classes' folder, not the tests' folder of the same package.
        for (URL dir : Collections.list(BindingInflateTest.class.getClassLoader().getResources("app/binding"))) {
            for (String name : new File(dir.toURI()).list()) {
                if (name.endsWith("Binding.class")) {
                    types.add(Class.forName("app.binding." + name.substring(0, name.length() - 6)));
                }
            }
        }
        return types;
    }
}
