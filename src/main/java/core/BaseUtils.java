package core;

/** The base that core.Utils extends. */
public class BaseUtils {
    /**
     * Protected, so only subclasses such as core.Utils can construct it.
     */
    protected BaseUtils() {
    }
}
