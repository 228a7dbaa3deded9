package app.json;

import annotation.Description;
import base.Envelope;

public class ChannelConfig extends Envelope<ChannelConfig.ChannelInfo> {

    public static class ChannelInfo {
        @Description("")
        public int channelType;
        @Description("")
        public CacheConfig.CacheEntry cacheEntry;
    }
}
