// Stand-in for FML's EnumProxy: the arguments of an enum value a mod adds through its
// enumextensions.json; the loader creates the value (HostEnumExtender) and getValue hands it out.
package net.neoforged.fml.common.asm.enumextension;

import java.util.List;

public final class EnumProxy<T extends Enum<T>> {
    private final Class<T> enumClass;
    private final List<Object> args;
    T value;

    public EnumProxy(Class<T> enumClass, Object... args) { this.enumClass = enumClass; this.args = List.of(args); }

    public List<Object> args() { return args; }

    public T getValue() {
        if (value == null) throw new IllegalStateException("No value of " + enumClass.getName() + " was added for this proxy (enumextensions.json)");
        return value;
    }
}
