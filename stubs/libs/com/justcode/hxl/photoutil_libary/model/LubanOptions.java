// Stand-in for the justcode.hxl photoutil library (not served by any registry): only the members this app calls.
package com.justcode.hxl.photoutil_libary.model;

/** Accepted and ignored: photos are not compressed. */
public class LubanOptions {
    private LubanOptions() {
    }

    public static class Builder {
        public Builder setMaxHeight(int maxHeight) {
            return this;
        }

        public Builder setMaxWidth(int maxWidth) {
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            return this;
        }

        public LubanOptions create() {
            return new LubanOptions();
        }
    }
}
