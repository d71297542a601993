// Stand-in for NeoForge's NetworkRegistry: every registered payload type by id.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, PayloadRegistration<?>> PAYLOADS = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static void register(PayloadRegistration<?> registration) {
        ResourceLocation id = registration.type().id();
        if (PAYLOADS.putIfAbsent(id, registration) != null) {
            throw new IllegalStateException("Payload " + id + " registered twice");
        }
    }

    // Stand-in: every registered payload by its type id.
    public static Map<ResourceLocation, PayloadRegistration<?>> payloads() {
        return Map.copyOf(PAYLOADS);
    }

    // Stand-in: the registration of this payload's type, checked against the direction it is sent in.
    public static PayloadRegistration<?> require(CustomPacketPayload payload, PayloadRegistration.Direction direction) {
        PayloadRegistration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was never registered");
        }
        if (registration.direction() != direction) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is registered "
                    + registration.direction() + ", not " + direction);
        }
        return registration;
    }
}
