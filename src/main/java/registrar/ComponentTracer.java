package registrar;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import m6.c_2;
import m6.e_2;
import m6.j_2;

/** 包装带名称的Firebase组件的工厂，使组件创建的耗时可以被追踪。 */
public class ComponentTracer implements j_2 {

  private static Object createTraced(String name, c_2 component, e_2 container) {
    try {
      TraceSection.begin(name);
      return component.h().a(container);
    } finally {
      // Runs even when the factory throws, so every begin is matched by an end.
      TraceSection.end();
    }
  }

  @Override
  public List<c_2<?>> a(ComponentRegistrar registrar) {
    List<c_2<?>> wrapped = new ArrayList<>();
    for (c_2<?> component : registrar.getComponents()) {
      final String name = component.i();
      // Unnamed components are added unchanged; named ones get a factory that is timed under their
      // name.
      if (name != null) {
        final c_2 original = component;
        component = original.t((container) -> createTraced(name, original, container));
      }
      wrapped.add(component);
    }
    return wrapped;
  }
}
