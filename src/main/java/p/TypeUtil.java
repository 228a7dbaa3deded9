package p;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/** The type helpers that TypeToken uses, handed on to Gson's. */
public final class TypeUtil {
    private TypeUtil() {
    }

    public static Class<?> getRawType(Type type) {
        return $Gson$Types.getRawType(type);
    }

    public static Type canonicalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    public static boolean equals(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    public static String typeToString(Type type) {
        return $Gson$Types.typeToString(type);
    }

    public static Type arrayOf(Type componentType) {
        return $Gson$Types.arrayOf(componentType);
    }

    public static Type newParameterizedType(Type ownerType, Type rawType, Type... typeArguments) {
        return $Gson$Types.newParameterizedTypeWithOwner(ownerType, rawType, typeArguments);
    }
}
