package com.example.cobblechallenge.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Asks the server for the shop catalog. */
public record RequestShopPayload() implements class_8710 {
    public static final class_8710.class_9154<RequestShopPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("cobble_challenge", "request_shop"));
    public static final class_9139<class_9129, RequestShopPayload> CODEC = new class_9139<class_9129, RequestShopPayload>() {
        @Override
        public RequestShopPayload decode(class_9129 buf) {
            return new RequestShopPayload();
        }
        @Override
        public void encode(class_9129 buf, RequestShopPayload payload) {
        }
    };

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
