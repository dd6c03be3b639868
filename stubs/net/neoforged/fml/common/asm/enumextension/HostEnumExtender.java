// Host stand-in for FML's enum extension: for each entry of a mod's enumextensions.json it makes a new
// value of the enum (its constructor with the name and next ordinal prepended, arguments from the
// named EnumProxy field) and hands it to that proxy. The enum's values() keeps its built-in values.
package net.neoforged.fml.common.asm.enumextension;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.HostLog;

import org.objectweb.asm.Type;

public final class HostEnumExtender {
    private static final Map<Class<?>, Integer> ADDED = new HashMap<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void extend(ClassLoader loader, String file) throws Throwable {
        JsonObject json;
        try (InputStream in = loader.getResourceAsStream(file)) {
            if (in == null) throw new IllegalStateException("Enum extension file " + file + " not found");
            json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (JsonElement element : json.getAsJsonArray("entries")) {
            JsonObject entry = element.getAsJsonObject();
            Class<? extends Enum> type = (Class<? extends Enum>) Class.forName(entry.get("enum").getAsString().replace('/', '.'), true, loader);
            // Only the object form that names a class and an EnumProxy field is read. FML's
            // enumextensions.json also accepts parameters given as a constant array or through a
            // method, and getAsJsonObject cannot read those here.
            JsonObject parameters = entry.getAsJsonObject("parameters");
            EnumProxy proxy = (EnumProxy) Class.forName(parameters.get("class").getAsString().replace('/', '.'), true, loader)
                    .getField(parameters.get("field").getAsString()).get(null);
            List<Class<?>> params = new ArrayList<>(List.of(String.class, int.class));
            for (Type t : Type.getArgumentTypes(entry.get("constructor").getAsString())) params.add(type(t, loader));
            int ordinal = type.getEnumConstants().length + ADDED.merge(type, 1, Integer::sum) - 1;
            List<Object> args = new ArrayList<>(List.of(entry.get("name").getAsString(), ordinal));
            args.addAll(proxy.args());
            proxy.value = (Enum) MethodHandles.privateLookupIn(type, MethodHandles.lookup())
                    .findConstructor(type, MethodType.methodType(void.class, params)).invokeWithArguments(args);
            HostLog.line("loader", "enum " + type.getName() + " extended with " + proxy.value + " (ordinal " + ordinal + ")");
        }
    }

    private static Class<?> type(Type t, ClassLoader loader) throws ClassNotFoundException {
        return switch (t.getSort()) {
            case Type.BOOLEAN -> boolean.class; case Type.INT -> int.class; case Type.FLOAT -> float.class; case Type.DOUBLE -> double.class;
            case Type.LONG -> long.class; case Type.BYTE -> byte.class; case Type.CHAR -> char.class; case Type.SHORT -> short.class;
            default -> Class.forName(t.getClassName(), false, loader);
        };
    }

    private HostEnumExtender() {}
}
