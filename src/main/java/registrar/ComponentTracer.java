/*
 * Rewraps the components of a Firebase registrar so that creating a named component runs inside a
 * trace under its name. Unnamed components are returned unchanged, and the list keeps the
 * registrar's order.
 */
package registrar;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.firebase.tracing.FirebaseTrace;

/** 包装带名称的Firebase组件的工厂，使组件创建的耗时可以被追踪。 */
public class ComponentTracer implements ComponentRegistrarProcessor {

  private static Object createTraced(String name, Component component, ComponentContainer container) {
    try {
      FirebaseTrace.pushTrace(name);
      return component.getFactory().create(container);
    } finally {
      FirebaseTrace.popTrace();
    }
  }

  @Override
  public List<Component<?>> processRegistrar(ComponentRegistrar registrar) {
    List<Component<?>> wrapped = new ArrayList<>();
    for (Component<?> component : registrar.getComponents()) {
      final String name = component.getName();
      if (name != null) {
        // The new factory calls the original component's factory, so creation still runs the
        // original logic inside the trace.
        final Component original = component;
        component = original.withFactory((container) -> createTraced(name, original, container));
      }
      wrapped.add(component);
    }
    return wrapped;
  }
}
