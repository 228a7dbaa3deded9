package hints;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a method that stands beside an overload of the same name. */
@Retention(RetentionPolicy.CLASS)
public @interface OverloadHint {
}
