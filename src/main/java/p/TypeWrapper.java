package p;

import com.google.gson.internal.$Gson$Preconditions;

import java.lang.reflect.Type;

/** Checks a type before TypeToken wraps it, handed on to Gson's. */
public final class TypeWrapper {
    private TypeWrapper() {
    }

    public static Type wrap(Type type) {
        return $Gson$Preconditions.checkNotNull(type);
    }
}
