// Stand-in for the justcode.hxl photoutil library (not served by any registry): only the members this app calls.
package com.justcode.hxl.photoutil_libary.model;

/** Accepted and ignored: photos are not cropped. */
public class CropOptions {
    private CropOptions() {
    }

    public static class Builder {
        public Builder setOutputX(int outputX) {
            return this;
        }

        public Builder setOutputY(int outputY) {
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            return this;
        }

        public CropOptions create() {
            return new CropOptions();
        }
    }
}
