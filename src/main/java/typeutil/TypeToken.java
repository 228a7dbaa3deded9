/*
 * Represents a Java generic type as a value, holding its canonical Type, its raw class and a
 * cached hash. A token is built either from the type argument of a subclass, through the protected
 * constructor, or from a given Type through the static factories; equality and toString delegate
 * to Gson's $Gson$Types helpers. The deprecated assignability checks test whether another type can
 * be assigned to the held one. They walk that type's interfaces and superclasses recursively and
 * carry type-variable bindings in a map from names to types.
 */
package typeutil;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;
import codec.StringDecoder;

public class TypeToken<T> {

    final Type type;

    final Class<? super T> rawType;

    final int hashCode;

    protected TypeToken() {
        // getClass() must be a subclass with a type argument; for example, new
        // TypeToken<List<String>>(){} yields List<String>.
        this.type = resolveSuperclassArg(getClass());
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        // Computed once, since the type never changes after construction.
        this.hashCode = this.type.hashCode();
    }

    static Type resolveSuperclassArg(Class<?> clazz) {
        Type superClass = clazz.getGenericSuperclass();
        // A subclass declared without a type argument has a plain Class as its superclass, so
        // there is no argument to read.
        if (superClass instanceof Class) {
            throw new RuntimeException(StringDecoder.decode(new byte[]{}, ""));
        }
        ParameterizedType parameterized = (ParameterizedType) superClass;
        // Only the first type argument is used.
        return $Gson$Types.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<Object>(type);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeToken<?>
                && $Gson$Types.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final int hashCode() {
        return hashCode;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(type);
    }

    public static <T> TypeToken<T> fromClass(Class<T> type) {
        return new TypeToken<T>(type);
    }

    @Deprecated
    public boolean isAssignableFromClass(Class<?> cls) {
        return isAssignableFromType(cls);
    }

    @Deprecated
    public boolean isAssignableFromType(Type type) {
        if (type == null) return false;
        if (this.type.equals(type)) return true;
        // A plain class target is checked on raw classes alone, so generic arguments of the source
        // type are ignored.
        if (this.type instanceof Class<?>) {
            return rawType.isAssignableFrom($Gson$Types.getRawType(type));
        }
        if (this.type instanceof ParameterizedType) {
            return matchesParameterized(type, (ParameterizedType) this.type, new HashMap<String, Type>());
        }
        // Wildcards and type variables end here with an AssertionError that lists no allowed
        // classes.
        if (!(this.type instanceof GenericArrayType)) {
            throw typeMismatch(this.type);
        }
        return rawType.isAssignableFrom($Gson$Types.getRawType(type)) && isGenericArrayAssignable(type, (GenericArrayType) this.type);
    }

    TypeToken(Type type) {
        // checkNotNull rejects a null type before canonicalization.
        this.type = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        rawType = (Class<? super T>) $Gson$Types.getRawType(this.type);
        hashCode = this.type.hashCode();
    }

    public final Type getType() {
        return type;
    }

    public static TypeToken<?> canonicalOf(Type type) {
        // Wraps the given type as an array type, so passing String produces a token for String[].
        return new TypeToken<Object>($Gson$Types.arrayOf(type));
    }

    @Deprecated
    public boolean isAssignableFromToken(TypeToken<?> token) {
        return isAssignableFromType(token.getType());
    }

    private static boolean isGenericArrayAssignable(Type from, GenericArrayType to) {
        Type componentType = to.getGenericComponentType();
        // Only a parameterized component type needs checking; any other component passes once the
        // caller's raw check has succeeded.
        if (componentType instanceof ParameterizedType) {
            Type fromComponent = from;
            if (from instanceof GenericArrayType) {
                fromComponent = ((GenericArrayType) from).getGenericComponentType();
            } else if (from instanceof Class<?>) {
                // Strip all array dimensions down to the element class
                Class<?> cls = (Class<?>) from;
                while (cls.isArray()) {
                    cls = cls.getComponentType();
                }
                fromComponent = cls;
            }
            return matchesParameterized(fromComponent, (ParameterizedType) componentType, new HashMap<String, Type>());
        }
        return true;
    }

    private static boolean matchesParameterized(Type from, ParameterizedType to, Map<String, Type> typeVars) {
        if (from == null) return false;
        if (to.equals(from)) return true;
        Class<?> clazz = $Gson$Types.getRawType(from);
        ParameterizedType type = null;
        if (from instanceof ParameterizedType) {
            type = (ParameterizedType) from;
        }
        if (type != null) {
            Type[] typeArgs = type.getActualTypeArguments();
            TypeVariable<?>[] vars = clazz.getTypeParameters();
            // Binds each type parameter of the raw class to its actual argument. For example, from
            // ArrayList<String>, E is bound to String, so the walk up to AbstractList<E> later
            // resolves E to String through this map.
            for (int i = 0; i < typeArgs.length; i++) {
                Type arg = typeArgs[i];
                TypeVariable<?> var = vars[i];
                // An argument that is itself a type variable is resolved through the map; an
                // unknown name makes it null and ends the loop.
                while (arg instanceof TypeVariable<?>) {
                    TypeVariable<?> v = (TypeVariable<?>) arg;
                    arg = typeVars.get(v.getName());
                }
                typeVars.put(var.getName(), arg);
            }
            if (matchesTypeArguments(type, to, typeVars)) return true;
        }
        // Each interface, and then the superclass, is tried with its own copy of the bindings, so
        // one branch cannot affect another.
        for (Type ifaceType : clazz.getGenericInterfaces()) {
            if (matchesParameterized(ifaceType, to, new HashMap<String, Type>(typeVars)))
                return true;
        }
        // Object and interfaces have a null generic superclass, which ends the recursion through
        // the null check at the top.
        return matchesParameterized(clazz.getGenericSuperclass(), to, new HashMap<String, Type>(typeVars));
    }

    private static boolean matchesTypeArguments(ParameterizedType from, ParameterizedType to, Map<String, Type> typeVars) {
        // The raw types must be equal, and then the arguments are compared pairwise, with
        // variables compared through their bindings.
        if (!from.getRawType().equals(to.getRawType())) return false;
        Type[] fromArgs = from.getActualTypeArguments();
        Type[] toArgs = to.getActualTypeArguments();
        for (int i = 0; i < fromArgs.length; i++) {
            if (!isTypeVariableMatch(fromArgs[i], toArgs[i], typeVars)) return false;
        }
        return true;
    }

    private static AssertionError typeMismatch(Type type, Class<?>... allowedClasses) {
        // Builds the message from each allowed class name, followed by the actual type's class
        // name and text.
        StringBuilder sb = new StringBuilder(StringDecoder.decode(new byte[]{}, ""));
        for (Class<?> cls : allowedClasses) {
            sb.append(cls.getName()).append(StringDecoder.decode(new byte[]{}, ""));
        }
        sb.append(StringDecoder.decode(new byte[]{}, "")).append(type.getClass().getName())
                .append(StringDecoder.decode(new byte[]{}, "")).append(type.toString()).append('.');

        return new AssertionError(sb.toString());
    }

    private static boolean isTypeVariableMatch(Type from, Type to, Map<String, Type> typeVars) {
        return to.equals(from)
                || from instanceof TypeVariable<?>
                && to.equals(typeVars.get(((TypeVariable<?>) from).getName()));
    }

    public static TypeToken<?> resolve(Type type, Type... otherTypes) {
        // Builds a parameterized type with no owner; for example, Map.class with String.class and
        // Integer.class gives Map<String, Integer>.
        return new TypeToken<Object>($Gson$Types.newParameterizedTypeWithOwner(null, type, otherTypes));
    }

}
