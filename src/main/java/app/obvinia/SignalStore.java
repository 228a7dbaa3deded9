/*
 * Keeps one SignalEntry per ad unit ID in a HashMap. Putting an entry under an existing ID
 * replaces the old one.
 */
package app.obvinia;

import java.util.HashMap;
import java.util.Map;

public class SignalStore {

    private Map<String, SignalEntry> entries;

    public SignalStore() {
        entries = new HashMap<String, SignalEntry>();
    }

    /**
     * Returns the live map itself, which SignalProvider clears and iterates directly.
     */
    public Map<String, SignalEntry> getEntries() {
        return entries;
    }

    public SignalEntry getEntry(String adUnitId) {
        return entries.get(adUnitId);
    }

    public void putEntry(String adUnitId, SignalEntry entry) {
        entries.put(adUnitId, entry);
    }
}
