/*
 * Single-method callback that hands a StringPair result to its implementer.
 */
package app.protocol;

import app.model.StringPair;

public interface ResultCallback {
    public void onResult(StringPair data);
}
