package com.obretor.util;

final class CacheEntryCleanup implements CleanupCallback {
    private HandlerProvider cache;
    private String key;

    CacheEntryCleanup(HandlerProvider cache, String key) {
        super();
        this.cache = cache;
        this.key = key;
    }

    @Override
    public final void onComplete() {
        this.cache.entries.remove(this.key);
    }

    @Override
    public final void onError() {
        this.cache.entries.remove(this.key);
    }
}
