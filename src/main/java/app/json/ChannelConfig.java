/*
 * Data holder whose payload pairs an integer channel type with one cache entry reused from
 * CacheConfig.
 */
package app.json;

import app.annotations.Description;
import app.model.Envelope;

public class ChannelConfig extends Envelope<ChannelConfig.ChannelInfo> {

    public static class ChannelInfo {
        @Description("")
        public int channelType;
        @Description("")
        public CacheConfig.CacheEntry cacheEntry;
    }
}
