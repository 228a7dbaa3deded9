package app.session;

import app.events.EventBus;
import app.events.EventType;
import app.json.CacheConfig;

/** The campaign rule the server sent; listeners hear of each change under ANALYTICS_EVENT_CACHE_CONFIG. */
public class CampaignStore {

    private static CampaignStore instance;

    /**
     * The first rule received is held as that same object; later rules merge into it instead of
     * replacing it.
     */
    public CacheConfig.CacheRule config;

    public static synchronized CampaignStore getInstance() {
        if (instance == null) {
            instance = new CampaignStore();
        }
        return instance;
    }

    /** Takes the rule the server sent, merged over the one held. */
    public void update(CacheConfig.CacheRule rule) {
        // A null rule changes nothing and posts nothing.
        if (rule == null) {
            return;
        }
        if (config == null) {
            config = rule;
        } else {
            config.merge(rule, null);
        }
        // Listeners always get the held, merged rule, not the one just passed in.
        EventBus.getInstance().post(EventType.ANALYTICS_EVENT_CACHE_CONFIG, config);
    }
}
