// Stand-in for the justcode.hxl photoutil library (not served by any registry): only the members this app calls.
package com.justcode.hxl.photoutil_libary.compress;

import com.justcode.hxl.photoutil_libary.model.LubanOptions;

/** Accepted and ignored: photos are not compressed. */
public class CompressConfig {
    private CompressConfig() {
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig();
    }

    public void enableReserveRaw(boolean reserveRaw) {
    }

    public static class Builder {
        public Builder setMaxSize(int maxSize) {
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            return this;
        }

        public Builder enableReserveRaw(boolean reserveRaw) {
            return this;
        }

        public CompressConfig create() {
            return new CompressConfig();
        }
    }
}
