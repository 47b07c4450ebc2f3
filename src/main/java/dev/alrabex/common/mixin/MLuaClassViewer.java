package dev.alrabex.common.mixin;

import java.lang.invoke.MethodType;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Lists the members of a Java class for scripts and for /mlua inspect. The member walk and the
 * entry tables are shared with the Java service, whose GetMethods and GetFields return the same
 * "Methods" and "Fields" lists that inspect does.
 */
public final class MLuaClassViewer {

    private MLuaClassViewer() {
    }

    /**
     * Returns a table with the class "Name" and its "Methods" and "Fields" lists, in the order
     * collectMethods and collectFields give.
     */
    public static LuaTable inspect(Class<?> type) {
        LuaTable result = new LuaTable();
        result.set("Name", type.getName());
        result.set("Methods", methodTable(collectMethods(type)));
        result.set("Fields", fieldTable(collectFields(type)));
        return result;
    }

    /**
     * A 1-based list with one entry per method: Name, Static, ParameterCount, ReturnType and
     * Descriptor, the last in the readable form of signature.
     */
    public static LuaTable methodTable(List<Method> methods) {
        LuaTable table = new LuaTable();
        int index = 1;
        for (Method method : methods) {
            LuaTable entry = new LuaTable();
            entry.set("Name", method.getName());
            entry.set("Static", LuaValue.valueOf(Modifier.isStatic(method.getModifiers())));
            entry.set("ParameterCount", method.getParameterCount());
            entry.set("ReturnType", method.getReturnType().getName());
            entry.set("Descriptor", signature(method));
            table.set(index++, entry);
        }
        return table;
    }

    /**
     * A 1-based list with one entry per field: Name, Static, Final and Type.
     */
    public static LuaTable fieldTable(List<Field> fields) {
        LuaTable table = new LuaTable();
        int index = 1;
        for (Field field : fields) {
            LuaTable entry = new LuaTable();
            entry.set("Name", field.getName());
            entry.set("Static", LuaValue.valueOf(Modifier.isStatic(field.getModifiers())));
            entry.set("Final", LuaValue.valueOf(Modifier.isFinal(field.getModifiers())));
            entry.set("Type", field.getType().getName());
            table.set(index++, entry);
        }
        return table;
    }

    /**
     * A Lua-like listing, one member a line: fields as assignments, methods as function stubs
     * ("." for static, ":" for instance) followed by their JVM descriptor, grouped under the class
     * that declares them.
     */
    public static String renderLua(Class<?> type) {
        String local = type.getSimpleName().isEmpty() ? "Class" : type.getSimpleName().replace('$', '_');
        StringBuilder out = new StringBuilder();
        out.append("-- ").append(kind(type)).append(' ').append(type.getName());
        if (type.getSuperclass() != null) {
            out.append(" extends ").append(type.getSuperclass().getName());
        }
        Class<?>[] interfaces = type.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            out.append(i == 0 ? " implements " : ", ").append(interfaces[i].getName());
        }
        out.append('\n').append("local ").append(local).append(" = {}\n");

        Class<?> group = null;
        for (Field field : collectFields(type)) {
            if (field.getDeclaringClass() != group) {
                group = field.getDeclaringClass();
                out.append("\n-- fields of ").append(group.getName()).append('\n');
            }
            out.append(local).append('.').append(field.getName()).append(" = nil -- ")
                .append(modifiers(field.getModifiers())).append(field.getType().getName()).append('\n');
        }

        group = null;
        for (Method method : collectMethods(type)) {
            if (method.getDeclaringClass() != group) {
                group = method.getDeclaringClass();
                out.append("\n-- methods of ").append(group.getName()).append('\n');
            }
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            out.append("function ").append(local).append(isStatic ? '.' : ':').append(method.getName()).append('(');
            Class<?>[] parameterTypes = method.getParameterTypes();
            for (int i = 0; i < parameterTypes.length; i++) {
                if (i > 0) {
                    out.append(", ");
                }
                out.append("arg").append(i + 1);
            }
            out.append(") end -- ").append(modifiers(method.getModifiers())).append(descriptor(method))
                .append(" : ").append(signature(method)).append('\n');
        }
        out.append("\nreturn ").append(local).append('\n');
        return out.toString();
    }

    /**
     * The JVM method descriptor, e.g. "(ILjava/lang/String;)V". Mixin rules and registered
     * originals carry descriptors in this form.
     */
    public static String descriptor(Method method) {
        return MethodType.methodType(method.getReturnType(), method.getParameterTypes()).toMethodDescriptorString();
    }

    /**
     * The readable form "name(java.lang.String, int) -> void".
     */
    public static String signature(Method method) {
        StringBuilder builder = new StringBuilder();
        builder.append(method.getName()).append("(");
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int i = 0; i < parameterTypes.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(parameterTypes[i].getName());
        }
        builder.append(") -> ").append(method.getReturnType().getName());
        return builder.toString();
    }

    /**
     * Walks the class and then its superclasses, keeping the first method per name and JVM
     * descriptor, which includes the return type. An override in a subclass therefore hides the
     * inherited one, while a covariant bridge method stays a separate entry. Declared methods
     * that cannot be made accessible are skipped. Public methods from getMethods, including
     * interface defaults, are added last whether or not setAccessible succeeds. The list is
     * immutable.
     */
    public static List<Method> collectMethods(Class<?> type) {
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (prepareAccessible(method)) {
                    methods.putIfAbsent(method.getName() + descriptor(method), method);
                }
            }
        }
        for (Method method : type.getMethods()) {
            prepareAccessible(method);
            methods.putIfAbsent(method.getName() + descriptor(method), method);
        }
        return List.copyOf(methods.values());
    }

    /**
     * The key is the declaring class plus the name. A superclass field hidden by a subclass field
     * of the same name is therefore still listed.
     */
    public static List<Field> collectFields(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                String signature = field.getDeclaringClass().getName() + "#" + field.getName();
                if (prepareAccessible(field)) {
                    fields.putIfAbsent(signature, field);
                }
            }
        }
        for (Field field : type.getFields()) {
            String signature = field.getDeclaringClass().getName() + "#" + field.getName();
            prepareAccessible(field);
            fields.putIfAbsent(signature, field);
        }
        return List.copyOf(fields.values());
    }

    // Tries to make the member accessible; if that is denied, public members of public classes still count as usable.
    public static boolean prepareAccessible(AccessibleObject member) {
        // setAccessible throws a RuntimeException when module encapsulation or a security manager
        // denies access.
        try {
            member.setAccessible(true);
            return true;
        } catch (RuntimeException ex) {
            if (member instanceof Member reflectiveMember) {
                return Modifier.isPublic(reflectiveMember.getModifiers())
                    && Modifier.isPublic(reflectiveMember.getDeclaringClass().getModifiers());
            }
            return false;
        }
    }

    private static String kind(Class<?> type) {
        if (type.isAnnotation()) return "annotation";
        if (type.isInterface()) return "interface";
        if (type.isEnum()) return "enum";
        if (type.isRecord()) return "record";
        return "class";
    }

    /**
     * Modifier.toString gives e.g. "public static final"; a trailing space separates it from the
     * type that follows, and no modifiers give an empty string.
     */
    private static String modifiers(int modifiers) {
        String text = Modifier.toString(modifiers);
        return text.isEmpty() ? "" : text + " ";
    }
}
