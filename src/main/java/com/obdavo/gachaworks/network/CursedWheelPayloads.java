/*
 * Defines the Cursed Wheel network messages and how each is encoded, and binds each message type
 * to its handler. Client-to-server actions (choosing a bargain, spinning, cashing out and closing)
 * carry an ActionKey and go to CursedWheelController. Server-to-client updates go to
 * CursedWheelClientState. Each record pairs a namespaced Type with a StreamCodec whose reader must
 * consume fields in exactly the order its writer emits them. Wheel layouts are validated to hold
 * CursedWheelDefinition.SEGMENT_COUNT wedges, and bargain lists must hold exactly three entries,
 * both when decoding and when constructing.
 */
package com.obdavo.gachaworks.network;

import com.obdavo.gachaworks.client.CursedWheelClientState;
import com.obdavo.gachaworks.data.CursedWheelDefinition;
import com.obdavo.gachaworks.network.GachaPayloads.ActionKey;
import com.obdavo.gachaworks.server.CursedWheelController;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Cursed Wheel network payloads with fixed-size wedge layouts and bargain lists. */
public final class CursedWheelPayloads {
    private CursedWheelPayloads() {}

    /**
     * Registers every payload with its direction. Server-bound handlers cast the context player to
     * ServerPlayer and pass the decoded packet to the matching controller method; client-bound
     * handlers ignore the context and hand the packet to the client state.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(ChooseBargain.TYPE, ChooseBargain.CODEC, (packet, context) ->
                CursedWheelController.chooseBargain((ServerPlayer) context.player(), packet));
        registrar.playToServer(Spin.TYPE, Spin.CODEC, (packet, context) ->
                CursedWheelController.spin((ServerPlayer) context.player(), packet));
        registrar.playToServer(CashOut.TYPE, CashOut.CODEC, (packet, context) ->
                CursedWheelController.cashOut((ServerPlayer) context.player(), packet));
        registrar.playToServer(Close.TYPE, Close.CODEC, (packet, context) ->
                CursedWheelController.close((ServerPlayer) context.player(), packet));

        registrar.playToClient(OpenBargains.TYPE, OpenBargains.CODEC, (packet, context) ->
                CursedWheelClientState.open(packet));
        registrar.playToClient(Decision.TYPE, Decision.CODEC, (packet, context) ->
                CursedWheelClientState.decision(packet));
        registrar.playToClient(StartSpin.TYPE, StartSpin.CODEC, (packet, context) ->
                CursedWheelClientState.spin(packet));
        registrar.playToClient(Failure.TYPE, Failure.CODEC, (packet, context) ->
                CursedWheelClientState.failure(packet));
        registrar.playToClient(Complete.TYPE, Complete.CODEC, (packet, context) ->
                CursedWheelClientState.complete(packet));
        registrar.playToClient(Error.TYPE, Error.CODEC, (packet, context) ->
                CursedWheelClientState.error(packet));
    }

    /**
     * Builds the channel id for each payload under the "gachaworks" namespace, so every TYPE here
     * shares that namespace and differs only by path.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("gachaworks", path);
    }

    /**
     * Returns a fixed ActionKey built from two constant UUIDs, the origin block position and 1L,
     * so callers get identical keys on every call.
     */
    public static ActionKey keyForTest() {
        return new ActionKey(new UUID(0L, 1L), BlockPos.ZERO, new UUID(0L, 2L), 1L);
    }

    /**
     * Shared codec for the payloads whose only field is an ActionKey. The reader builds the
     * payload from the decoded key through the factory. The writer only handles CashOut and Close:
     * any other payload type would fail the cast to Close.
     */
    private static <T extends CustomPacketPayload> StreamCodec<RegistryFriendlyByteBuf, T> actionCodec(
            Function<ActionKey, T> factory) {
        return StreamCodec.of(
                (buffer, value) -> ActionKey.write(
                        buffer,
                        value instanceof CashOut cashOut ? cashOut.key : ((Close) value).key),
                buffer -> factory.apply(ActionKey.read(buffer)));
    }

    /**
     * The wedge id and label text are each limited to 64 characters by writeUtf. The label is
     * flattened with getString, so any styling or translation is lost and only its plain text is
     * sent. The icon is sent as a presence flag followed by the location only when present.
     */
    private static void writeWedge(RegistryFriendlyByteBuf buffer, WedgeWire wedge) {
        buffer.writeUtf(wedge.id, 64);
        buffer.writeInt(wedge.color);
        buffer.writeUtf(wedge.label.getString(), 64);
        buffer.writeBoolean(wedge.icon.isPresent());
        wedge.icon.ifPresent(buffer::writeResourceLocation);
    }

    /**
     * Java evaluates constructor arguments left to right, so these reads consume fields in the
     * same order writeWedge wrote them. The label comes back as a literal Component holding the
     * flattened text.
     */
    private static WedgeWire readWedge(RegistryFriendlyByteBuf buffer) {
        return new WedgeWire(
                buffer.readUtf(64),
                buffer.readInt(),
                Component.literal(buffer.readUtf(64)),
                buffer.readBoolean() ? Optional.of(buffer.readResourceLocation()) : Optional.empty());
    }

    /**
     * Writes the wedge count before the wedges without checking it. A layout of the wrong size
     * only fails when the receiver reads it.
     */
    private static void writeLayout(RegistryFriendlyByteBuf buffer, List<WedgeWire> layout) {
        buffer.writeVarInt(layout.size());
        layout.forEach(wedge -> writeWedge(buffer, wedge));
    }

    /**
     * Rejects any count other than SEGMENT_COUNT before reading a single wedge, so a malformed
     * packet fails immediately instead of reading past the layout.
     */
    private static List<WedgeWire> readLayout(RegistryFriendlyByteBuf buffer) {
        int count = buffer.readVarInt();
        if (count != CursedWheelDefinition.SEGMENT_COUNT) throw new IllegalArgumentException("layout must contain 28 wedges");
        List<WedgeWire> wedges = new ArrayList<>(CursedWheelDefinition.SEGMENT_COUNT);
        for (int i = 0; i < CursedWheelDefinition.SEGMENT_COUNT; i++) wedges.add(readWedge(buffer));
        return wedges;
    }

    public record BargainWire(double healthSacrifice, int startingPot) {}
    public record WedgeWire(String id, int color, Component label, Optional<ResourceLocation> icon) {}

    /**
     * Sent by the client to pick a bargain. The key is written first, then the index as a VarInt;
     * this file does not check the index range.
     */
    public record ChooseBargain(ActionKey key, int bargainIndex) implements CustomPacketPayload {
        public static final Type<ChooseBargain> TYPE = new Type<>(CursedWheelPayloads.id("choose_wheel_bargain"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ChooseBargain> CODEC = StreamCodec.of(
                (buffer, value) -> { ActionKey.write(buffer, value.key); buffer.writeVarInt(value.bargainIndex); },
                buffer -> new ChooseBargain(ActionKey.read(buffer), buffer.readVarInt()));
        @Override public Type<ChooseBargain> type() { return TYPE; }
    }

    /**
     * Sent by the client to spin, carrying the fling intensity as a VarInt after the key.
     */
    public record Spin(ActionKey key, int flingIntensity) implements CustomPacketPayload {
        public static final Type<Spin> TYPE = new Type<>(CursedWheelPayloads.id("spin_cursed_wheel"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Spin> CODEC = StreamCodec.of(
                (buffer, value) -> { ActionKey.write(buffer, value.key); buffer.writeVarInt(value.flingIntensity); },
                buffer -> new Spin(ActionKey.read(buffer), buffer.readVarInt()));
        @Override public Type<Spin> type() { return TYPE; }
    }

    public record CashOut(ActionKey key) implements CustomPacketPayload {
        public static final Type<CashOut> TYPE = new Type<>(CursedWheelPayloads.id("cash_out_cursed_wheel"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CashOut> CODEC = actionCodec(CashOut::new);
        @Override public Type<CashOut> type() { return TYPE; }
    }

    public record Close(ActionKey key) implements CustomPacketPayload {
        public static final Type<Close> TYPE = new Type<>(CursedWheelPayloads.id("close_cursed_wheel"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Close> CODEC = actionCodec(Close::new);
        @Override public Type<Close> type() { return TYPE; }
    }

    /**
     * Sent by the server to offer bargains: a display name of at most 128 characters, the payout
     * item id and the bargain list.
     */
    public record OpenBargains(
            ActionKey key,
            String displayName,
            ResourceLocation payoutItem,
            List<BargainWire> bargains) implements CustomPacketPayload {
        public static final Type<OpenBargains> TYPE = new Type<>(CursedWheelPayloads.id("open_wheel_bargains"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenBargains> CODEC = StreamCodec.of(
                (buffer, value) -> {
                    ActionKey.write(buffer, value.key);
                    buffer.writeUtf(value.displayName, 128);
                    buffer.writeResourceLocation(value.payoutItem);
                    // The bargain count is always three, so it is not written.
                    value.bargains.forEach(bargain -> {
                        buffer.writeDouble(bargain.healthSacrifice);
                        buffer.writeVarInt(bargain.startingPot);
                    });
                },
                buffer -> {
                    ActionKey key = ActionKey.read(buffer);
                    String displayName = buffer.readUtf(128);
                    ResourceLocation payoutItem = buffer.readResourceLocation();
                    List<BargainWire> bargains = new ArrayList<>(3);
                    // The reader must loop exactly three times because no count is on the wire.
                    // This matches the size the compact constructor enforces.
                    for (int i = 0; i < 3; i++) {
                        bargains.add(new BargainWire(buffer.readDouble(), buffer.readVarInt()));
                    }
                    return new OpenBargains(key, displayName, payoutItem, bargains);
                });
        /**
         * The list is copied into an immutable list before the size check, so later changes to the
         * caller's list cannot affect the packet. The check also runs on decode, since the reader
         * builds the record through this constructor.
         */
        public OpenBargains {
            bargains = List.copyOf(bargains);
            if (bargains.size() != 3) throw new IllegalArgumentException("exactly 3 bargains");
        }
        @Override public Type<OpenBargains> type() { return TYPE; }
    }

    /**
     * Sent by the server between spins with the spin number, current pot, bust chance and the full
     * wheel layout.
     */
    public record Decision(
            ActionKey key,
            int spinNumber,
            int pot,
            double bustChance,
            List<WedgeWire> layout) implements CustomPacketPayload {
        public static final Type<Decision> TYPE = new Type<>(CursedWheelPayloads.id("cursed_wheel_decision"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Decision> CODEC = StreamCodec.of(
                (buffer, value) -> {
                    ActionKey.write(buffer, value.key);
                    buffer.writeVarInt(value.spinNumber);
                    buffer.writeVarInt(value.pot);
                    buffer.writeDouble(value.bustChance);
                    writeLayout(buffer, value.layout);
                },
                buffer -> new Decision(
                        ActionKey.read(buffer),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readDouble(),
                        readLayout(buffer)));
        /**
         * Copies the layout and enforces SEGMENT_COUNT wedges. Senders therefore fail at
         * construction rather than producing a packet that readLayout would reject.
         */
        public Decision { layout = List.copyOf(layout); if (layout.size() != CursedWheelDefinition.SEGMENT_COUNT) throw new IllegalArgumentException("exactly 28 wedges"); }
        @Override public Type<Decision> type() { return TYPE; }
    }

    /**
     * Sent by the server to start a spin animation, including the pot before and after the spin,
     * the target wedge, timing and outcome. The severity string is limited to 32 characters.
     */
    public record StartSpin(
            ActionKey key,
            int spinNumber,
            int oldPot,
            int newPot,
            List<WedgeWire> layout,
            int targetIndex,
            long elapsedMillis,
            int durationMillis,
            int flingIntensity,
            boolean bust,
            String severity,
            boolean automaticPayout) implements CustomPacketPayload {
        public static final Type<StartSpin> TYPE = new Type<>(CursedWheelPayloads.id("start_cursed_wheel_spin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StartSpin> CODEC = StreamCodec.of(
                (buffer, value) -> {
                    ActionKey.write(buffer, value.key);
                    buffer.writeVarInt(value.spinNumber);
                    buffer.writeVarInt(value.oldPot);
                    buffer.writeVarInt(value.newPot);
                    writeLayout(buffer, value.layout);
                    buffer.writeVarInt(value.targetIndex);
                    // The elapsed time is a long and uses writeVarLong, while the other counters
                    // fit VarInt. The reader must use readVarLong at the same position.
                    buffer.writeVarLong(value.elapsedMillis);
                    buffer.writeVarInt(value.durationMillis);
                    buffer.writeVarInt(value.flingIntensity);
                    buffer.writeBoolean(value.bust);
                    buffer.writeUtf(value.severity, 32);
                    buffer.writeBoolean(value.automaticPayout);
                },
                buffer -> new StartSpin(
                        ActionKey.read(buffer),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        readLayout(buffer),
                        buffer.readVarInt(),
                        buffer.readVarLong(),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readBoolean(),
                        buffer.readUtf(32),
                        buffer.readBoolean()));
        /**
         * Besides the layout size, targetIndex must fall within 0 to SEGMENT_COUNT - 1. For
         * example, an index equal to SEGMENT_COUNT is rejected, so the client never receives a
         * target outside the layout.
         */
        public StartSpin { layout = List.copyOf(layout); if (layout.size() != CursedWheelDefinition.SEGMENT_COUNT || targetIndex < 0 || targetIndex >= CursedWheelDefinition.SEGMENT_COUNT) throw new IllegalArgumentException("invalid wheel spin"); }
        @Override public Type<StartSpin> type() { return TYPE; }
    }

    /**
     * Completion is identified by a session UUID rather than a full ActionKey.
     */
    public record Complete(UUID sessionId) implements CustomPacketPayload {
        public static final Type<Complete> TYPE = new Type<>(CursedWheelPayloads.id("cursed_wheel_complete"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Complete> CODEC = StreamCodec.of(
                (buffer, value) -> buffer.writeUUID(value.sessionId), buffer -> new Complete(buffer.readUUID()));
        @Override public Type<Complete> type() { return TYPE; }
    }

    /**
     * Carries the session UUID and a severity string of at most 32 characters, the same limit
     * StartSpin uses for its severity.
     */
    public record Failure(UUID sessionId, String severity) implements CustomPacketPayload {
        public static final Type<Failure> TYPE = new Type<>(CursedWheelPayloads.id("cursed_wheel_failure"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Failure> CODEC = StreamCodec.of(
                (buffer, value) -> { buffer.writeUUID(value.sessionId); buffer.writeUtf(value.severity, 32); },
                buffer -> new Failure(buffer.readUUID(), buffer.readUtf(32)));
        @Override public Type<Failure> type() { return TYPE; }
    }

    /**
     * Carries a translation key of at most 128 characters for the client to resolve; writeUtf
     * throws if a longer key is given.
     */
    public record Error(String translationKey) implements CustomPacketPayload {
        public static final Type<Error> TYPE = new Type<>(CursedWheelPayloads.id("cursed_wheel_error"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Error> CODEC = StreamCodec.of(
                (buffer, value) -> buffer.writeUtf(value.translationKey, 128), buffer -> new Error(buffer.readUtf(128)));
        @Override public Type<Error> type() { return TYPE; }
    }
}
