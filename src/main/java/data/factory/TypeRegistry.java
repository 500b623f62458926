package data.factory;

import handler.TypeHandler;

/**
 * Registers a handler for the given type and returns a registry for further calls.
 */
public interface TypeRegistry {

    /**
     * The type is a raw Class, so nothing here checks that the handler fits it.
     */
    public TypeRegistry register(Class type, TypeHandler handler);

}
