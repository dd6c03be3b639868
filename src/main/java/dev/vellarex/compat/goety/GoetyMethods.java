/*
 * Looks up a public method by reflection and rejects it unless its return type and static modifier
 * match what the caller expects, so a changed signature fails at lookup rather than at invoke.
 */
package dev.vellarex.compat.goety;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class GoetyMethods {
    public static Method resolve(Class<?> owner, String name, Class<?> result, boolean isStatic,
            Class<?>... parameters) throws ReflectiveOperationException {
        Method method = owner.getMethod(name, parameters);
        if (method.getReturnType() != result || Modifier.isStatic(method.getModifiers()) != isStatic) {
            throw new NoSuchMethodException(owner.getName() + "." + name + " has changed its signature");
        }
        return method;
    }

    private GoetyMethods() {
    }
}
