package com.dropbox.mfsdk.entry;

import java.util.List;

/**
 * One page of the game's cloud cache.
 */
public class GameCacheData {
    public int page;
    public int size;
    public int total;
    public List<Item> list;

    public static class Item {
        public String cache_id;
        public String device_id;
        public String data;
        public long updated;
    }
}
