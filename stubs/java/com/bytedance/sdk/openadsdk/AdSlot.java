// Plain stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk, an ad service that cannot be had here):
// what one ad request asks for.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {

    String codeId;
    float expressWidth;
    float expressHeight;
    int imageWidth;
    int imageHeight;
    int adCount = 1;

    private AdSlot() {
    }

    public static final class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.imageWidth = width;
            slot.imageHeight = height;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
