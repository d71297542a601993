/*
 * Defines the custom network protocol for the capsule machines and the cursed slot machine. Each
 * record here is either a payload with its own type id and hand-written StreamCodec, or a nested
 * wire value with a write/read pair that outer codecs call. register binds every payload type to
 * one handler. Requests from the client go to the server controllers along with the sending
 * ServerPlayer. Messages to the client go to ClientGachaState or CursedSlotClientState. Each read
 * method must consume fields in exactly the order its write produced them. Lists carry a VarInt
 * count first, and optional values carry a presence boolean first.
 */
package com.obdavo.gachaworks.network;

import com.obdavo.gachaworks.client.ClientGachaState;
import com.obdavo.gachaworks.client.CursedSlotClientState;
import com.obdavo.gachaworks.core.PreviewEntry;
import com.obdavo.gachaworks.core.PreviewTier;
import com.obdavo.gachaworks.data.CursedSlotMachineDefinition;
import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.loot.ResolvedReward;
import com.obdavo.gachaworks.machine.MachineView;
import com.obdavo.gachaworks.roll.RewardStackData;
import com.obdavo.gachaworks.server.CursedSlotController;
import com.obdavo.gachaworks.server.GachaMachineScreenController;
import com.obdavo.gachaworks.server.GachaServerController;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Static-only holder. The private constructor prevents instances, so code uses it only through
 * register and the nested payload and wire types.
 */
public final class GachaPayloads {
    private GachaPayloads() {
    }

    /**
     * Called once during NeoForge payload registration. Each call on the registrar pairs a Type id
     * and codec with the handler for that direction. A payload type sent to the wrong side has no
     * handler there. Adding a payload means adding its record, codec and a registration line here.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        // The string is the protocol version NeoForge compares between the two sides. Changing any
        // byte layout in this class without changing it lets peers with different layouts connect
        // and misread each other's packets.
        PayloadRegistrar registrar = event.registrar("11");
        // For server-bound payloads the context player is the sending player on the logical
        // server, so the cast to ServerPlayer holds for every playToServer handler here. The whole
        // payload goes on because the controller needs both the block position and the machine
        // instance id.
        registrar.playToServer(PurchaseMachine.TYPE, PurchaseMachine.CODEC, (payload, context) ->
                GachaMachineScreenController.purchase((ServerPlayer) context.player(), payload));
        registrar.playToServer(PreviewMachine.TYPE, PreviewMachine.CODEC, (payload, context) ->
                GachaMachineScreenController.preview((ServerPlayer) context.player(), payload));
        // The commit, cancel and claim handlers unwrap the single UUID before calling
        // GachaServerController. The controller sees only the session, roll or batch id and the
        // sending player, never the record itself.
        registrar.playToServer(CommitOpen.TYPE, CommitOpen.CODEC, (payload, context) ->
                GachaServerController.commit((ServerPlayer) context.player(), payload.sessionId()));
        registrar.playToServer(CommitOpenMulti.TYPE, CommitOpenMulti.CODEC, (payload, context) ->
                GachaServerController.commitMulti((ServerPlayer) context.player(), payload.sessionId()));
        registrar.playToServer(CancelPreview.TYPE, CancelPreview.CODEC, (payload, context) ->
                GachaServerController.cancel((ServerPlayer) context.player(), payload.sessionId()));
        registrar.playToServer(ClaimRoll.TYPE, ClaimRoll.CODEC, (payload, context) ->
                GachaServerController.claim((ServerPlayer) context.player(), payload.rollId()));
        registrar.playToServer(ClaimMultiRoll.TYPE, ClaimMultiRoll.CODEC, (payload, context) ->
                GachaServerController.claimMulti((ServerPlayer) context.player(), payload.batchId()));

        // Client-bound handlers ignore the context and pass the decoded payload straight to the
        // client-side state holder, which keeps its own state between messages.
        registrar.playToClient(OpenPreview.TYPE, OpenPreview.CODEC, (payload, context) ->
                ClientGachaState.openPreview(payload));
        registrar.playToClient(OpenMachinePreview.TYPE, OpenMachinePreview.CODEC, (payload, context) ->
                ClientGachaState.openMachinePreview(payload));
        registrar.playToClient(StartRoll.TYPE, StartRoll.CODEC, (payload, context) ->
                ClientGachaState.startRoll(payload));
        registrar.playToClient(StartMultiRoll.TYPE, StartMultiRoll.CODEC, (payload, context) ->
                ClientGachaState.startMultiRoll(payload));
        registrar.playToClient(ResumeRoll.TYPE, ResumeRoll.CODEC, (payload, context) ->
                ClientGachaState.resume(payload));
        registrar.playToClient(ResumeMultiRoll.TYPE, ResumeMultiRoll.CODEC, (payload, context) ->
                ClientGachaState.resumeMulti(payload));
        registrar.playToClient(Claimed.TYPE, Claimed.CODEC, (payload, context) ->
                ClientGachaState.claimed(payload));
        registrar.playToClient(ClaimedMulti.TYPE, ClaimedMulti.CODEC, (payload, context) ->
                ClientGachaState.claimedMulti(payload));
        registrar.playToClient(Error.TYPE, Error.CODEC, (payload, context) ->
                ClientGachaState.error(payload));
        registrar.playToClient(OpenMachine.TYPE, OpenMachine.CODEC, (payload, context) ->
                ClientGachaState.openMachine(payload));
        registrar.playToClient(MachinePurchaseResult.TYPE, MachinePurchaseResult.CODEC, (payload, context) ->
                ClientGachaState.machinePurchaseResult(payload));
        // The four cursed-slot actions pass the full payload, so CursedSlotController can read the
        // ActionKey with its session, position, machine instance and action number.
        registrar.playToServer(AcceptCursedSlot.TYPE, AcceptCursedSlot.CODEC, (payload, context) ->
                CursedSlotController.accept((ServerPlayer) context.player(), payload));
        registrar.playToServer(ContinueCursedSlot.TYPE, ContinueCursedSlot.CODEC, (payload, context) ->
                CursedSlotController.advance((ServerPlayer) context.player(), payload));
        registrar.playToServer(CashOutCursedSlot.TYPE, CashOutCursedSlot.CODEC, (payload, context) ->
                CursedSlotController.cashOut((ServerPlayer) context.player(), payload));
        registrar.playToServer(CloseCursedSlot.TYPE, CloseCursedSlot.CODEC, (payload, context) ->
                CursedSlotController.close((ServerPlayer) context.player(), payload));
        registrar.playToClient(OpenCursedSlot.TYPE, OpenCursedSlot.CODEC, (payload, context) ->
                CursedSlotClientState.open(payload));
        registrar.playToClient(CursedReady.TYPE, CursedReady.CODEC,
                (payload, context) -> CursedSlotClientState.ready(payload));
        registrar.playToClient(StartCursedSpin.TYPE, StartCursedSpin.CODEC,
                (payload, context) -> CursedSlotClientState.startSpin(payload));
        registrar.playToClient(CursedDecision.TYPE, CursedDecision.CODEC,
                (payload, context) -> CursedSlotClientState.decision(payload));
        registrar.playToClient(CursedFailure.TYPE, CursedFailure.CODEC,
                (payload, context) -> CursedSlotClientState.failure(payload));
        registrar.playToClient(CursedComplete.TYPE, CursedComplete.CODEC,
                (payload, context) -> CursedSlotClientState.complete(payload));
        registrar.playToClient(CursedError.TYPE, CursedError.CODEC,
                (payload, context) -> CursedSlotClientState.error(payload));
        // The same registrar instance is handed on, so the wheel payloads registered there share
        // this version string and registration event.
        CursedWheelPayloads.register(registrar);
    }

    /**
     * Builds every payload Type id in the "gachaworks" namespace. The path strings passed in must
     * stay unique across this class and CursedWheelPayloads, because each id selects one codec and
     * handler.
     */
    private static ResourceLocation payloadId(String path) {
        return ResourceLocation.fromNamespaceAndPath("gachaworks", path);
    }

    /**
     * Shared codec for payloads whose only content is one UUID. Encoding writes id() as 16 bytes,
     * and decoding reads 16 bytes back and passes them to the record's constructor. For example,
     * CommitOpen(s) becomes the two longs of s, and decoding yields CommitOpen::new applied to s
     * again.
     */
    private static <T extends IdPayload> StreamCodec<RegistryFriendlyByteBuf, T> idCodec(Function<UUID, T> factory) {
        return StreamCodec.of((buffer, payload) -> buffer.writeUUID(payload.id()),
                buffer -> factory.apply(buffer.readUUID()));
    }

    /**
     * Gives idCodec one accessor for the single UUID. Each implementing record maps id() to its
     * own component: sessionId, rollId or batchId.
     */
    public interface IdPayload {
        UUID id();
    }

    /**
     * Wire layout: block position as a packed long, then the machine instance UUID. The server
     * handler receives both.
     */
    public record PurchaseMachine(BlockPos pos, UUID instanceId) implements CustomPacketPayload {
        public static final Type<PurchaseMachine> TYPE = new Type<>(payloadId("purchase_machine"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PurchaseMachine> CODEC = StreamCodec.of(
                (buffer, value) -> { buffer.writeBlockPos(value.pos); buffer.writeUUID(value.instanceId); },
                buffer -> new PurchaseMachine(buffer.readBlockPos(), buffer.readUUID()));

        @Override public Type<PurchaseMachine> type() { return TYPE; }
    }

    /**
     * Same byte layout as PurchaseMachine. Only the type id differs, and that id routes it to
     * GachaMachineScreenController.preview instead of purchase.
     */
    public record PreviewMachine(BlockPos pos, UUID instanceId) implements CustomPacketPayload {
        public static final Type<PreviewMachine> TYPE = new Type<>(payloadId("preview_machine"));
        public static final StreamCodec<RegistryFriendlyByteBuf, PreviewMachine> CODEC = StreamCodec.of(
                (buffer, value) -> { buffer.writeBlockPos(value.pos); buffer.writeUUID(value.instanceId); },
                buffer -> new PreviewMachine(buffer.readBlockPos(), buffer.readUUID()));

        @Override public Type<PreviewMachine> type() { return TYPE; }
    }

    /**
     * Plain-data snapshot of a machine view sent to the client.
     */
    public record MachineViewWire(
            BlockPos pos,
            UUID instanceId,
            String displayName,
            int level,
            int tier,
            long progressInLevel,
            long progressRequired,
            boolean maximumLevel,
            double extraSpinChance,
            String paymentText,
            Optional<ResourceLocation> paymentItemId,
            int paymentCount,
            OptionalInt paymentBalance,
            boolean affordable) {
        /**
         * Copies a MachineView into the plain record. The tier is reduced to its enum ordinal, so
         * the number sent depends on the declaration order of that enum's constants. Reordering
         * them changes what an older or newer peer reads.
         */
        public static MachineViewWire from(MachineView view) {
            return new MachineViewWire(view.pos(), view.instanceId(), view.displayName(), view.level(),
                    view.tier().ordinal(), view.progressInLevel(), view.progressRequired(), view.maximumLevel(),
                    view.extraSpinChance(), view.paymentText(), view.paymentItemId(), view.paymentCount(),
                    view.paymentBalance(), view.affordable());
        }

        /**
         * Field order here is the wire order that read must follow. Ints and longs use VarInt and
         * VarLong, so small non-negative values are short: 5 takes one byte and 300 takes two.
         * extraSpinChance is a fixed eight-byte double.
         */
        static void write(RegistryFriendlyByteBuf buffer, MachineViewWire value) {
            buffer.writeBlockPos(value.pos); buffer.writeUUID(value.instanceId); buffer.writeUtf(value.displayName);
            buffer.writeVarInt(value.level); buffer.writeVarInt(value.tier); buffer.writeVarLong(value.progressInLevel);
            buffer.writeVarLong(value.progressRequired); buffer.writeBoolean(value.maximumLevel);
            buffer.writeDouble(value.extraSpinChance); buffer.writeUtf(value.paymentText);
            // Optional fields are a boolean followed by the value only when present. A
            // paymentBalance of 5 becomes true then VarInt 5, while an empty one becomes just
            // false. The item id and payment count follow the same rule in sequence.
            buffer.writeBoolean(value.paymentItemId.isPresent());
            value.paymentItemId.ifPresent(buffer::writeResourceLocation); buffer.writeVarInt(value.paymentCount);
            buffer.writeBoolean(value.paymentBalance.isPresent()); value.paymentBalance.ifPresent(buffer::writeVarInt);
            buffer.writeBoolean(value.affordable);
        }

        /**
         * Relies on Java evaluating constructor arguments left to right. Each buffer read
         * therefore happens in the same order as the matching write. The conditional expressions
         * read the value only after their presence boolean has said it is there.
         */
        static MachineViewWire read(RegistryFriendlyByteBuf buffer) {
            return new MachineViewWire(buffer.readBlockPos(), buffer.readUUID(), buffer.readUtf(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarLong(), buffer.readVarLong(), buffer.readBoolean(),
                    buffer.readDouble(), buffer.readUtf(),
                    buffer.readBoolean() ? Optional.of(buffer.readResourceLocation()) : Optional.empty(),
                    buffer.readVarInt(),
                    buffer.readBoolean() ? OptionalInt.of(buffer.readVarInt()) : OptionalInt.empty(),
                    buffer.readBoolean());
        }
    }

    /**
     * Carries a single MachineViewWire with no extra framing. Its bytes are exactly those of
     * MachineViewWire.write.
     */
    public record OpenMachine(MachineViewWire view) implements CustomPacketPayload {
        public static final Type<OpenMachine> TYPE = new Type<>(payloadId("open_machine"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMachine> CODEC = StreamCodec.of(
                (buffer, value) -> MachineViewWire.write(buffer, value.view), buffer ->
                new OpenMachine(MachineViewWire.read(buffer)));
        @Override public Type<OpenMachine> type() { return TYPE; }
    }

    /**
     * Result of a purchase request. errorKey is always encoded, so senders must supply a non-null
     * string even on success. view is present only when the sender includes an updated machine
     * snapshot.
     */
    public record MachinePurchaseResult(
            BlockPos pos,
            UUID instanceId,
            boolean success,
            boolean closeScreen,
            String errorKey,
            Optional<MachineViewWire> view) implements CustomPacketPayload {
        public static final Type<MachinePurchaseResult> TYPE = new Type<>(payloadId("machine_purchase_result"));
        public static final StreamCodec<RegistryFriendlyByteBuf, MachinePurchaseResult> CODEC = StreamCodec.of(
                MachinePurchaseResult::write, MachinePurchaseResult::read);

        /**
         * Writes the fixed fields first, then the presence flag for view. When view is present the
         * full MachineViewWire layout follows inline, so read calls MachineViewWire.read only
         * after seeing true.
         */
        private static void write(RegistryFriendlyByteBuf buffer, MachinePurchaseResult value) {
            buffer.writeBlockPos(value.pos); buffer.writeUUID(value.instanceId); buffer.writeBoolean(value.success);
            buffer.writeBoolean(value.closeScreen); buffer.writeUtf(value.errorKey);
            buffer.writeBoolean(value.view.isPresent()); value.view.ifPresent(view -> MachineViewWire.write(buffer, view));
        }

        private static MachinePurchaseResult read(RegistryFriendlyByteBuf buffer) {
            return new MachinePurchaseResult(buffer.readBlockPos(), buffer.readUUID(), buffer.readBoolean(),
                    buffer.readBoolean(), buffer.readUtf(),
                    buffer.readBoolean() ? Optional.of(MachineViewWire.read(buffer)) : Optional.empty());
        }

        @Override public Type<MachinePurchaseResult> type() { return TYPE; }
    }

    /**
     * One of the single-UUID payloads built with idCodec. Its wire form is the 16 bytes of
     * sessionId, and only the type id distinguishes it from CommitOpenMulti and CancelPreview.
     */
    public record CommitOpen(UUID sessionId) implements CustomPacketPayload, IdPayload {
        public static final Type<CommitOpen> TYPE = new Type<>(payloadId("commit_open"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CommitOpen> CODEC = idCodec(CommitOpen::new);

        @Override public UUID id() { return sessionId; }
        @Override public Type<CommitOpen> type() { return TYPE; }
    }

    public record CommitOpenMulti(UUID sessionId) implements CustomPacketPayload, IdPayload {
        public static final Type<CommitOpenMulti> TYPE = new Type<>(payloadId("commit_open_multi"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CommitOpenMulti> CODEC = idCodec(CommitOpenMulti::new);

        @Override public UUID id() { return sessionId; }
        @Override public Type<CommitOpenMulti> type() { return TYPE; }
    }

    public record CancelPreview(UUID sessionId) implements CustomPacketPayload, IdPayload {
        public static final Type<CancelPreview> TYPE = new Type<>(payloadId("cancel_preview"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CancelPreview> CODEC = idCodec(CancelPreview::new);

        @Override public UUID id() { return sessionId; }
        @Override public Type<CancelPreview> type() { return TYPE; }
    }

    /**
     * Client-to-server claim for one roll, carried as its rollId alone. ClaimMultiRoll below does
     * the same for a batchId.
     */
    public record ClaimRoll(UUID rollId) implements CustomPacketPayload, IdPayload {
        public static final Type<ClaimRoll> TYPE = new Type<>(payloadId("claim_roll"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimRoll> CODEC = idCodec(ClaimRoll::new);

        @Override public UUID id() { return rollId; }
        @Override public Type<ClaimRoll> type() { return TYPE; }
    }

    public record ClaimMultiRoll(UUID batchId) implements CustomPacketPayload, IdPayload {
        public static final Type<ClaimMultiRoll> TYPE = new Type<>(payloadId("claim_multi_roll"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimMultiRoll> CODEC = idCodec(ClaimMultiRoll::new);

        @Override public UUID id() { return batchId; }
        @Override public Type<ClaimMultiRoll> type() { return TYPE; }
    }

    /**
     * Server-to-client confirmations that reuse the request's UUID. The client receives the same
     * rollId or batchId it claimed.
     */
    public record Claimed(UUID rollId) implements CustomPacketPayload, IdPayload {
        public static final Type<Claimed> TYPE = new Type<>(payloadId("claimed"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Claimed> CODEC = idCodec(Claimed::new);

        @Override public UUID id() { return rollId; }
        @Override public Type<Claimed> type() { return TYPE; }
    }

    public record ClaimedMulti(UUID batchId) implements CustomPacketPayload, IdPayload {
        public static final Type<ClaimedMulti> TYPE = new Type<>(payloadId("claimed_multi"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClaimedMulti> CODEC = idCodec(ClaimedMulti::new);

        @Override public UUID id() { return batchId; }
        @Override public Type<ClaimedMulti> type() { return TYPE; }
    }

    /**
     * One previewed reward as sent to the client. components holds a serialised item-stack tag, or
     * an empty string when there is none. presentationTier holds the name() of a RarityTier
     * constant, so renaming a constant changes the value on the wire.
     */
    public record PreviewWire(String itemId, double probability, boolean exact, int minimum, int maximum,
                              String components, int poolIndex, String presentationTier) {

        /**
         * Convenience constructor with no stack data. components defaults to an empty string and
         * presentationTier to the name of RarityTier.VARIABLE.
         */
        public PreviewWire(String itemId, double probability, boolean exact, int minimum, int maximum, int poolIndex) {
            this(itemId, probability, exact, minimum, maximum, "", poolIndex,
                    RarityTier.VARIABLE.name());
        }

        /**
         * Same defaulting as above, but keeps the caller's components string. Only
         * presentationTier falls back to VARIABLE.
         */
        public PreviewWire(String itemId, double probability, boolean exact, int minimum, int maximum,
                           String components, int poolIndex) {
            this(itemId, probability, exact, minimum, maximum, components, poolIndex,
                    RarityTier.VARIABLE.name());
        }
        static void write(RegistryFriendlyByteBuf buffer, PreviewWire value) {
            buffer.writeUtf(value.itemId);
            buffer.writeDouble(value.probability);
            buffer.writeBoolean(value.exact);
            buffer.writeVarInt(value.minimum);
            buffer.writeVarInt(value.maximum);
            // components is the one string in this record written with an explicit Short.MAX_VALUE
            // limit, and read applies the same limit. The two limits must match, or a long tag
            // that encodes could fail to decode.
            buffer.writeUtf(value.components, Short.MAX_VALUE);
            buffer.writeVarInt(value.poolIndex);
            buffer.writeUtf(value.presentationTier);
        }

        static PreviewWire read(RegistryFriendlyByteBuf buffer) {
            return new PreviewWire(buffer.readUtf(), buffer.readDouble(), buffer.readBoolean(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readUtf(Short.MAX_VALUE),
                    buffer.readVarInt(), buffer.readUtf());
        }

        /**
         * Built from a resolved loot reward. components is always empty here, and the tier comes
         * from the reward's own rarity rather than a caller-chosen presentation tier.
         */
        public static PreviewWire from(ResolvedReward reward) {
            return new PreviewWire(reward.itemId(), reward.probability(), reward.exactProbability(),
                    reward.minimumCount(), reward.maximumCount(), "", reward.poolIndex(),
                    reward.rarity().name());
        }
        /**
         * Built from a preview entry with an explicit presentation tier chosen by the caller.
         * registries is needed only to serialise the display stack into a tag.
         */
        public static PreviewWire from(PreviewEntry entry, HolderLookup.Provider registries,
                                       RarityTier presentationTier) {
            // An empty display stack yields an empty string and is not saved. Otherwise the saved
            // tag's toString form is what travels and what the client must parse back.
            String components = entry.displayStack().isEmpty()
                    ? "" : entry.displayStack().save(registries).toString();
            return new PreviewWire(entry.itemId(), entry.probability(), entry.exact(),
                    entry.minCount(), entry.maxCount(), components, entry.poolIndex(),
                    presentationTier.name());
        }
    }

    /**
     * One concrete rolled stack: item id, count, serialised components and the pool it came from.
     * The layout is two strings and two VarInts, and the components string is limited to
     * Short.MAX_VALUE on both sides.
     */
    public record RewardWire(String itemId, int count, String components, int poolIndex) {
        static void write(RegistryFriendlyByteBuf buffer, RewardWire value) {
            buffer.writeUtf(value.itemId); buffer.writeVarInt(value.count);
            buffer.writeUtf(value.components, Short.MAX_VALUE); buffer.writeVarInt(value.poolIndex);
        }
        static RewardWire read(RegistryFriendlyByteBuf buffer) {
            return new RewardWire(buffer.readUtf(), buffer.readVarInt(), buffer.readUtf(Short.MAX_VALUE),
                    buffer.readVarInt());
        }
        /**
         * Takes the components string already built by RewardStackData, unlike the preview
         * records, which serialise a stack themselves.
         */
        public static RewardWire from(RewardStackData value) {
            return new RewardWire(value.itemId(), value.count(), value.componentsSnbt(), value.poolIndex());
        }
    }

    /**
     * Data for an extra spin. The layout is the rewards list, presentation tier, reel list,
     * winnerIndex, stopFraction, seed as a fixed eight-byte long, and durationMillis. It has no
     * extraSpin flag and no nested extra spin of its own, so an extra spin cannot chain into
     * another through this record.
     */
    public record ExtraSpinWire(List<RewardWire> rewards, String presentationTier, List<Integer> reel,
                                int winnerIndex, double stopFraction, long seed, int durationMillis) {
        static void write(RegistryFriendlyByteBuf buffer, ExtraSpinWire value) {
            buffer.writeVarInt(value.rewards.size()); value.rewards.forEach(r -> RewardWire.write(buffer, r));
            buffer.writeUtf(value.presentationTier);
            buffer.writeVarInt(value.reel.size()); value.reel.forEach(buffer::writeVarInt);
            buffer.writeVarInt(value.winnerIndex); buffer.writeDouble(value.stopFraction);
            buffer.writeLong(value.seed); buffer.writeVarInt(value.durationMillis);
        }
        /**
         * Reads both list counts before their elements and returns immutable copies. The four
         * trailing scalars are read inside the constructor call, in argument order, matching the
         * order write emits them.
         */
        static ExtraSpinWire read(RegistryFriendlyByteBuf buffer) {
            int rewardCount = buffer.readVarInt(); List<RewardWire> rewards = new ArrayList<>();
            for (int i = 0; i < rewardCount; i++) rewards.add(RewardWire.read(buffer));
            String tier = buffer.readUtf(); int reelCount = buffer.readVarInt(); List<Integer> reel = new ArrayList<>();
            for (int i = 0; i < reelCount; i++) reel.add(buffer.readVarInt());
            return new ExtraSpinWire(List.copyOf(rewards), tier, List.copyOf(reel), buffer.readVarInt(),
                    buffer.readDouble(), buffer.readLong(), buffer.readVarInt());
        }
    }

    /**
     * A slot result without any animation data: rewards, whether an extra spin happened, the
     * normal reward count and the tier name. ResumeMultiRoll sends a list of these, and
     * RollSlotWire starts with the same bytes.
     */
    public record SlotOutcomeWire(List<RewardWire> rewards, boolean extraSpin,
                                  int normalRewardCount, String presentationTier) {
        static void write(RegistryFriendlyByteBuf buffer, SlotOutcomeWire value) {
            buffer.writeVarInt(value.rewards.size());
            value.rewards.forEach(reward -> RewardWire.write(buffer, reward));
            buffer.writeBoolean(value.extraSpin);
            buffer.writeVarInt(value.normalRewardCount);
            buffer.writeUtf(value.presentationTier);
        }

        static SlotOutcomeWire read(RegistryFriendlyByteBuf buffer) {
            int size = buffer.readVarInt();
            List<RewardWire> rewards = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                rewards.add(RewardWire.read(buffer));
            }
            return new SlotOutcomeWire(List.copyOf(rewards), buffer.readBoolean(),
                    buffer.readVarInt(), buffer.readUtf());
        }
    }

    /**
     * A full slot for a batch roll: the SlotOutcomeWire fields plus reel, stop and timing data and
     * an optional extra spin. The field order matches the part of StartRoll that follows rollId
     * and capsuleName, though StartRoll writes those fields itself.
     */
    public record RollSlotWire(List<RewardWire> rewards, boolean extraSpin,
                               int normalRewardCount, String presentationTier,
                               List<Integer> reel, int winnerIndex,
                               double stopFraction, long seed, int durationMillis,
                               Optional<ExtraSpinWire> extraSpinRoll) {
        /**
         * Returns the result part of this slot as a SlotOutcomeWire. The rewards list is shared,
         * not copied.
         */
        public SlotOutcomeWire outcome() {
            return new SlotOutcomeWire(rewards, extraSpin, normalRewardCount, presentationTier);
        }

        /**
         * Writes the leading fields through SlotOutcomeWire.write, so the first part of every
         * encoded slot is byte-identical to a SlotOutcomeWire. read can then decode that part with
         * SlotOutcomeWire.read before reading the reel and timing data.
         */
        static void write(RegistryFriendlyByteBuf buffer, RollSlotWire value) {
            SlotOutcomeWire.write(buffer, new SlotOutcomeWire(value.rewards, value.extraSpin,
                    value.normalRewardCount, value.presentationTier));
            buffer.writeVarInt(value.reel.size());
            value.reel.forEach(buffer::writeVarInt);
            buffer.writeVarInt(value.winnerIndex);
            buffer.writeDouble(value.stopFraction);
            buffer.writeLong(value.seed);
            buffer.writeVarInt(value.durationMillis);
            buffer.writeBoolean(value.extraSpinRoll.isPresent());
            value.extraSpinRoll.ifPresent(roll -> ExtraSpinWire.write(buffer, roll));
        }

        /**
         * Each value is read into a local in wire order before the record is built. The extra spin
         * is decoded only when its presence flag is true.
         */
        static RollSlotWire read(RegistryFriendlyByteBuf buffer) {
            SlotOutcomeWire outcome = SlotOutcomeWire.read(buffer);
            int reelSize = buffer.readVarInt();
            List<Integer> reel = new ArrayList<>();
            for (int i = 0; i < reelSize; i++) {
                reel.add(buffer.readVarInt());
            }
            int winnerIndex = buffer.readVarInt();
            double stopFraction = buffer.readDouble();
            long seed = buffer.readLong();
            int durationMillis = buffer.readVarInt();
            Optional<ExtraSpinWire> extraSpinRoll = buffer.readBoolean()
                    ? Optional.of(ExtraSpinWire.read(buffer)) : Optional.empty();
            return new RollSlotWire(outcome.rewards(), outcome.extraSpin(),
                    outcome.normalRewardCount(), outcome.presentationTier(), List.copyOf(reel),
                    winnerIndex, stopFraction, seed, durationMillis, extraSpinRoll);
        }
    }

    /**
     * One entry in a tier listing: item id, count range and optional serialised components. The
     * three-argument constructor leaves components empty.
     */
    public record RewardEntryWire(String itemId, int minCount, int maxCount, String components) {

        public RewardEntryWire(String itemId, int minCount, int maxCount) {
            this(itemId, minCount, maxCount, "");
        }

        static void write(RegistryFriendlyByteBuf buffer, RewardEntryWire v) {
            buffer.writeUtf(v.itemId); buffer.writeVarInt(v.minCount); buffer.writeVarInt(v.maxCount);
            buffer.writeUtf(v.components, Short.MAX_VALUE);
        }

        static RewardEntryWire read(RegistryFriendlyByteBuf buffer) {
            return new RewardEntryWire(buffer.readUtf(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readUtf(Short.MAX_VALUE));
        }

        /**
         * Same empty-stack rule as PreviewWire.from: components is an empty string unless the
         * display stack has content, in which case its saved tag text is sent.
         */
        public static RewardEntryWire from(PreviewEntry entry, HolderLookup.Provider registries) {
            String components = entry.displayStack().isEmpty()
                    ? "" : entry.displayStack().save(registries).toString();
            return new RewardEntryWire(entry.itemId(), entry.minCount(), entry.maxCount(), components);
        }
    }

    /**
     * A rarity tier block for the preview screen: a flattened display name, colour, chance and its
     * entries. colour is a VarInt, so a value with the top bit set, meaning negative as an int,
     * takes five bytes, while small values take one.
     */
    public record TierWire(String displayName, int colour, double chance, List<RewardEntryWire> entries) {
        static void write(RegistryFriendlyByteBuf buffer, TierWire value) {
            buffer.writeUtf(value.displayName); buffer.writeVarInt(value.colour); buffer.writeDouble(value.chance);
            buffer.writeVarInt(value.entries.size()); value.entries.forEach(entry -> RewardEntryWire.write(buffer, entry));
        }

        static TierWire read(RegistryFriendlyByteBuf buffer) {
            String display = buffer.readUtf(); int colour = buffer.readVarInt(); double chance = buffer.readDouble();
            int count = buffer.readVarInt(); List<RewardEntryWire> entries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) entries.add(RewardEntryWire.read(buffer));
            return new TierWire(display, colour, chance, List.copyOf(entries));
        }

        /**
         * Turns the tier's display component into its plain string, so formatting on that
         * component is not sent. The entries are converted one by one with the same registries.
         */
        public static TierWire from(PreviewTier tier, HolderLookup.Provider registries) {
            return new TierWire(tier.displayName().getString(), tier.colour(), tier.tierChance(),
                    tier.entries().stream().map(entry -> RewardEntryWire.from(entry, registries)).toList());
        }
    }

    /**
     * Opens the preview for a session. It carries a flat entries list and a separate tiers list,
     * plus machine tier, bonus spin chance and expiresAt as a fixed eight-byte long.
     * OpenMachinePreview reuses the exact same encoding.
     */
    public record OpenPreview(UUID sessionId, String capsuleId, String capsuleName,
                               List<PreviewWire> entries, int machineTier,
                               double bonusSpinChance, List<TierWire> tiers,
                               long expiresAt) implements CustomPacketPayload {
        public static final Type<OpenPreview> TYPE = new Type<>(payloadId("open_preview"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenPreview> CODEC = StreamCodec.of(
                OpenPreview::write, OpenPreview::read);

        /**
         * The order is id, two strings, the counted entries, two scalars, the counted tiers, and
         * expiresAt last. read depends on this sequence and has no markers to recover from a
         * mismatch.
         */
        private static void write(RegistryFriendlyByteBuf buffer, OpenPreview v) {
            buffer.writeUUID(v.sessionId);
            buffer.writeUtf(v.capsuleId);
            buffer.writeUtf(v.capsuleName);
            buffer.writeVarInt(v.entries.size());
            v.entries.forEach(entry -> PreviewWire.write(buffer, entry));
            buffer.writeVarInt(v.machineTier);
            buffer.writeDouble(v.bonusSpinChance);
            buffer.writeVarInt(v.tiers.size());
            v.tiers.forEach(tier -> TierWire.write(buffer, tier));
            buffer.writeLong(v.expiresAt);
        }

        /**
         * Both lists are pre-sized from their decoded counts and returned as immutable copies.
         * List.copyOf rejects null elements, which these loops never add.
         */
        private static OpenPreview read(RegistryFriendlyByteBuf buffer) {
            UUID sessionId = buffer.readUUID();
            String capsuleId = buffer.readUtf();
            String capsuleName = buffer.readUtf();
            int size = buffer.readVarInt();
            List<PreviewWire> entries = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                entries.add(PreviewWire.read(buffer));
            }
            int machineTier = buffer.readVarInt();
            double bonusSpinChance = buffer.readDouble();
            int tierSize = buffer.readVarInt();
            List<TierWire> tiers = new ArrayList<>(tierSize);
            for (int i = 0; i < tierSize; i++) tiers.add(TierWire.read(buffer));
            long expiresAt = buffer.readLong();
            return new OpenPreview(sessionId, capsuleId, capsuleName, List.copyOf(entries),
                    machineTier, bonusSpinChance, List.copyOf(tiers), expiresAt);
        }

        @Override public Type<OpenPreview> type() { return TYPE; }
    }

    /**
     * Wraps an OpenPreview so the same bytes arrive under a different type id. That id routes the
     * message to ClientGachaState.openMachinePreview. The nested record's private codec methods
     * are reachable because both records sit in this class.
     */
    public record OpenMachinePreview(OpenPreview preview) implements CustomPacketPayload {
        public static final Type<OpenMachinePreview> TYPE = new Type<>(payloadId("open_machine_preview"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenMachinePreview> CODEC =
                StreamCodec.of((buffer, value) -> OpenPreview.write(buffer, value.preview),
                        buffer -> new OpenMachinePreview(OpenPreview.read(buffer)));
        @Override public Type<OpenMachinePreview> type() { return TYPE; }
    }

    /**
     * Starts a single roll animation. After rollId and capsuleName it lays out the same field
     * sequence as RollSlotWire. Changing either record's order without the other leaves the two
     * formats different.
     */
    public record StartRoll(UUID rollId, String capsuleName, List<RewardWire> rewards,
                             boolean extraSpin, int normalRewardCount, String presentationTier,
                             List<Integer> reel, int winnerIndex, double stopFraction,
                             long seed, int durationMillis,
                             Optional<ExtraSpinWire> extraSpinRoll) implements CustomPacketPayload {
        public static final Type<StartRoll> TYPE = new Type<>(payloadId("start_roll"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StartRoll> CODEC = StreamCodec.of(
                StartRoll::write, StartRoll::read);

        /**
         * Lists go out as count then elements, and the optional extra spin as a presence flag then
         * its body. write and read here must be edited together.
         */
        private static void write(RegistryFriendlyByteBuf buffer, StartRoll v) {
            buffer.writeUUID(v.rollId);
            buffer.writeUtf(v.capsuleName);
            buffer.writeVarInt(v.rewards.size());
            v.rewards.forEach(reward -> RewardWire.write(buffer, reward));
            buffer.writeBoolean(v.extraSpin);
            buffer.writeVarInt(v.normalRewardCount);
            buffer.writeUtf(v.presentationTier);
            buffer.writeVarInt(v.reel.size());
            v.reel.forEach(buffer::writeVarInt);
            buffer.writeVarInt(v.winnerIndex);
            buffer.writeDouble(v.stopFraction);
            buffer.writeLong(v.seed);
            buffer.writeVarInt(v.durationMillis);
            buffer.writeBoolean(v.extraSpinRoll.isPresent());
            v.extraSpinRoll.ifPresent(roll -> ExtraSpinWire.write(buffer, roll));
        }

        /**
         * Every field is read into a local in wire order before construction. Both lists are
         * returned as immutable copies.
         */
        private static StartRoll read(RegistryFriendlyByteBuf buffer) {
            UUID rollId = buffer.readUUID();
            String capsuleName = buffer.readUtf();
            int size = buffer.readVarInt();
            List<RewardWire> rewards = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                rewards.add(RewardWire.read(buffer));
            }
            boolean extraSpin = buffer.readBoolean();
            int normalRewardCount = buffer.readVarInt();
            String presentationTier = buffer.readUtf();
            int reelSize = buffer.readVarInt();
            List<Integer> reel = new ArrayList<>();
            for (int i = 0; i < reelSize; i++) reel.add(buffer.readVarInt());
            int winnerIndex = buffer.readVarInt();
            double stopFraction = buffer.readDouble();
            long seed = buffer.readLong();
            int durationMillis = buffer.readVarInt();
            Optional<ExtraSpinWire> extraSpinRoll = buffer.readBoolean()
                    ? Optional.of(ExtraSpinWire.read(buffer)) : Optional.empty();
            return new StartRoll(rollId, capsuleName, List.copyOf(rewards), extraSpin,
                    normalRewardCount, presentationTier, List.copyOf(reel), winnerIndex,
                    stopFraction, seed, durationMillis, extraSpinRoll);
        }

        @Override public Type<StartRoll> type() { return TYPE; }
    }

    /**
     * Starts a batch roll. Each slot is a full RollSlotWire with its own reel, seed, timing and
     * optional extra spin, all under one batchId.
     */
    public record StartMultiRoll(UUID batchId, String capsuleName,
                                  List<RollSlotWire> slots) implements CustomPacketPayload {
        public static final Type<StartMultiRoll> TYPE = new Type<>(payloadId("start_multi_roll"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StartMultiRoll> CODEC = StreamCodec.of(
                StartMultiRoll::write, StartMultiRoll::read);

        private static void write(RegistryFriendlyByteBuf buffer, StartMultiRoll value) {
            buffer.writeUUID(value.batchId);
            buffer.writeUtf(value.capsuleName);
            buffer.writeVarInt(value.slots.size());
            value.slots.forEach(slot -> RollSlotWire.write(buffer, slot));
        }

        private static StartMultiRoll read(RegistryFriendlyByteBuf buffer) {
            UUID batchId = buffer.readUUID();
            String capsuleName = buffer.readUtf();
            int size = buffer.readVarInt();
            List<RollSlotWire> slots = new ArrayList<>();
            for (int i = 0; i < size; i++) slots.add(RollSlotWire.read(buffer));
            return new StartMultiRoll(batchId, capsuleName, List.copyOf(slots));
        }

        @Override public Type<StartMultiRoll> type() { return TYPE; }
    }

    /**
     * Resumes a single roll using only its result fields. Unlike StartRoll it sends no reel, seed
     * or timing data, and no capsule name.
     */
    public record ResumeRoll(UUID rollId, List<RewardWire> rewards, boolean extraSpin,
                              int normalRewardCount, String presentationTier)
            implements CustomPacketPayload {
        public static final Type<ResumeRoll> TYPE = new Type<>(payloadId("resume_roll"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ResumeRoll> CODEC =
                StreamCodec.of(ResumeRoll::write, ResumeRoll::read);

        private static void write(RegistryFriendlyByteBuf buffer, ResumeRoll v) {
            buffer.writeUUID(v.rollId); buffer.writeVarInt(v.rewards.size());
            v.rewards.forEach(r -> RewardWire.write(buffer, r)); buffer.writeBoolean(v.extraSpin);
            buffer.writeVarInt(v.normalRewardCount); buffer.writeUtf(v.presentationTier);
        }

        /**
         * The last three fields are decoded inside the constructor call. Left-to-right argument
         * evaluation keeps the boolean, VarInt and string in write order.
         */
        private static ResumeRoll read(RegistryFriendlyByteBuf buffer) {
            UUID id = buffer.readUUID(); int size = buffer.readVarInt(); List<RewardWire> rewards = new ArrayList<>();
            for (int i = 0; i < size; i++) rewards.add(RewardWire.read(buffer));
            return new ResumeRoll(id, List.copyOf(rewards), buffer.readBoolean(), buffer.readVarInt(), buffer.readUtf());
        }

        @Override public Type<ResumeRoll> type() { return TYPE; }
    }

    /**
     * Batch counterpart of ResumeRoll. Each slot is a SlotOutcomeWire, so no animation data is
     * sent for resumed batches.
     */
    public record ResumeMultiRoll(UUID batchId, String capsuleName,
                                   List<SlotOutcomeWire> slots)
            implements CustomPacketPayload {
        public static final Type<ResumeMultiRoll> TYPE = new Type<>(payloadId("resume_multi_roll"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ResumeMultiRoll> CODEC =
                StreamCodec.of(ResumeMultiRoll::write, ResumeMultiRoll::read);

        private static void write(RegistryFriendlyByteBuf buffer, ResumeMultiRoll value) {
            buffer.writeUUID(value.batchId);
            buffer.writeUtf(value.capsuleName);
            buffer.writeVarInt(value.slots.size());
            value.slots.forEach(slot -> SlotOutcomeWire.write(buffer, slot));
        }

        private static ResumeMultiRoll read(RegistryFriendlyByteBuf buffer) {
            UUID batchId = buffer.readUUID();
            String capsuleName = buffer.readUtf();
            int size = buffer.readVarInt();
            List<SlotOutcomeWire> slots = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                slots.add(SlotOutcomeWire.read(buffer));
            }
            return new ResumeMultiRoll(batchId, capsuleName, List.copyOf(slots));
        }

        @Override public Type<ResumeMultiRoll> type() { return TYPE; }
    }

    /**
     * Inside GachaPayloads the simple name Error refers to this record, not java.lang.Error. Code
     * here needing the latter must use its full name. The payload is a single translation key
     * string.
     */
    public record Error(String translationKey) implements CustomPacketPayload {
        public static final Type<Error> TYPE = new Type<>(payloadId("error"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Error> CODEC = StreamCodec.of(
                (buffer, value) -> buffer.writeUtf(value.translationKey),
                buffer -> new Error(buffer.readUtf()));

        @Override public Type<Error> type() { return TYPE; }
    }

    /**
     * Codec shared by the four cursed-slot actions, each of which carries only an ActionKey. The
     * sealed CursedSlotAction bound lets the encoder call actionKey(), and factory rebuilds the
     * specific record from the decoded key.
     */
    private static <T extends CursedSlotAction> StreamCodec<RegistryFriendlyByteBuf, T> actionCodec(
            Function<ActionKey, T> factory) {
        return StreamCodec.of((buffer, value) -> ActionKey.write(buffer, value.actionKey()),
                buffer -> factory.apply(ActionKey.read(buffer)));
    }

    /**
     * Sent with every cursed-slot action: session UUID, block position, machine instance UUID and
     * actionId as a VarLong. A small non-negative actionId takes one byte.
     */
    public record ActionKey(UUID sessionId, BlockPos pos, UUID machineInstanceId, long actionId) {
        static void write(RegistryFriendlyByteBuf buffer, ActionKey value) {
            buffer.writeUUID(value.sessionId); buffer.writeBlockPos(value.pos);
            buffer.writeUUID(value.machineInstanceId); buffer.writeVarLong(value.actionId);
        }
        static ActionKey read(RegistryFriendlyByteBuf buffer) {
            return new ActionKey(buffer.readUUID(), buffer.readBlockPos(), buffer.readUUID(), buffer.readVarLong());
        }
    }

    /**
     * Sealed to exactly the four action records, so any new action must be added to permits before
     * it can implement this interface and use actionCodec.
     */
    public sealed interface CursedSlotAction extends CustomPacketPayload
            permits AcceptCursedSlot, ContinueCursedSlot, CashOutCursedSlot, CloseCursedSlot {
        ActionKey actionKey();
    }

    /**
     * The four action records below share one layout and differ only by type id. That id decides
     * whether CursedSlotController.accept, advance, cashOut or close handles them.
     */
    public record AcceptCursedSlot(ActionKey actionKey) implements CursedSlotAction {
        public static final Type<AcceptCursedSlot> TYPE = new Type<>(payloadId("accept_cursed_slot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AcceptCursedSlot> CODEC = actionCodec(AcceptCursedSlot::new);
        @Override public Type<AcceptCursedSlot> type() { return TYPE; }
    }

    public record ContinueCursedSlot(ActionKey actionKey) implements CursedSlotAction {
        public static final Type<ContinueCursedSlot> TYPE = new Type<>(payloadId("continue_cursed_slot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ContinueCursedSlot> CODEC = actionCodec(ContinueCursedSlot::new);
        @Override public Type<ContinueCursedSlot> type() { return TYPE; }
    }

    public record CashOutCursedSlot(ActionKey actionKey) implements CursedSlotAction {
        public static final Type<CashOutCursedSlot> TYPE = new Type<>(payloadId("cash_out_cursed_slot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CashOutCursedSlot> CODEC = actionCodec(CashOutCursedSlot::new);
        @Override public Type<CashOutCursedSlot> type() { return TYPE; }
    }

    public record CloseCursedSlot(ActionKey actionKey) implements CursedSlotAction {
        public static final Type<CloseCursedSlot> TYPE = new Type<>(payloadId("close_cursed_slot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CloseCursedSlot> CODEC = actionCodec(CloseCursedSlot::new);
        @Override public Type<CloseCursedSlot> type() { return TYPE; }
    }

    /**
     * Server message that opens the cursed slot for a machine. It carries a name and
     * healthSacrifice as a fixed eight-byte double.
     */
    public record OpenCursedSlot(BlockPos pos, UUID machineInstanceId, String displayName, double healthSacrifice)
            implements CustomPacketPayload {
        public static final Type<OpenCursedSlot> TYPE = new Type<>(payloadId("open_cursed_slot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenCursedSlot> CODEC = StreamCodec.of(
                (buffer, value) -> { buffer.writeBlockPos(value.pos); buffer.writeUUID(value.machineInstanceId);
                    buffer.writeUtf(value.displayName); buffer.writeDouble(value.healthSacrifice); },
                buffer -> new OpenCursedSlot(buffer.readBlockPos(), buffer.readUUID(),
                        buffer.readUtf(), buffer.readDouble()));
        @Override public Type<OpenCursedSlot> type() { return TYPE; }
    }

    /**
     * Display data shared by several cursed messages: name, skin id, ARGB-style int colour and
     * symbol ids. The compact constructor enforces bounds on every construction, including
     * construction during decoding.
     */
    public record CursedPresentation(String displayName, String skinId, int accentColor,
                                     List<String> symbolIds) {
        /**
         * A null displayName or symbolIds fails with a NullPointerException before any of the
         * range checks.
         */
        public CursedPresentation {
            // Copying first makes the later checks and the stored list work on the same immutable
            // snapshot, so the caller cannot change the list after validation.
            symbolIds = List.copyOf(symbolIds);
            // displayName must be non-blank and at most 256 chars, which matches the 256 limit
            // used when it is written and read.
            if (displayName.isBlank() || displayName.length() > 256) {
                throw new IllegalArgumentException("displayName must contain 1-256 characters");
            }
            // skinId must parse as a ResourceLocation. Its length is not bounded here, only by the
            // 256 limit in write and read.
            if (ResourceLocation.tryParse(skinId) == null) {
                throw new IllegalArgumentException("skinId must be a resource location");
            }
            // Needs at least three symbol ids and no more than
            // CursedSlotMachineDefinition.MAX_SYMBOLS, and each must parse as a ResourceLocation.
            // Two symbols, for example, throws IllegalArgumentException.
            if (symbolIds.size() < 3 || symbolIds.size() > CursedSlotMachineDefinition.MAX_SYMBOLS
                    || symbolIds.stream().anyMatch(id -> ResourceLocation.tryParse(id) == null)) {
                throw new IllegalArgumentException("symbolIds are outside protocol bounds");
            }
        }

        /**
         * Every string is written with a 256 limit, and writeUtf fails encoding if a string
         * exceeds it. accentColor is a fixed four-byte int, unlike TierWire's VarInt colour.
         */
        private static void write(RegistryFriendlyByteBuf buffer, CursedPresentation value) {
            buffer.writeUtf(value.displayName, 256); buffer.writeUtf(value.skinId, 256);
            buffer.writeInt(value.accentColor); buffer.writeVarInt(value.symbolIds.size());
            value.symbolIds.forEach(id -> buffer.writeUtf(id, 256));
        }

        /**
         * Reads the same 256 limits as write, so a longer string in the buffer fails decoding
         * instead of being accepted.
         */
        private static CursedPresentation read(RegistryFriendlyByteBuf buffer) {
            String name = buffer.readUtf(256); String skin = buffer.readUtf(256);
            int colour = buffer.readInt(); int count = buffer.readVarInt();
            // The count is checked before the list is allocated, so a huge or negative count fails
            // here instead of reaching the ArrayList constructor.
            if (count < 3 || count > CursedSlotMachineDefinition.MAX_SYMBOLS) {
                throw new IllegalArgumentException("symbol count is outside protocol bounds");
            }
            List<String> ids = new ArrayList<>(count);
            for (int i = 0; i < count; i++) ids.add(buffer.readUtf(256));
            // The compact constructor runs again on decoded data, so a bad display name, skin id
            // or symbol id from the buffer also raises IllegalArgumentException during decoding.
            return new CursedPresentation(name, skin, colour, ids);
        }
    }

    /**
     * State before the next cursed round: ids, completed rounds, the next bust chance as a double,
     * and the presentation. CursedPresentation's bytes come last in both write and read.
     */
    public record CursedReady(BlockPos pos, UUID machineInstanceId, UUID sessionId,
                              int completedRounds, double nextBustChance,
                              CursedPresentation presentation)
            implements CustomPacketPayload {
        public static final Type<CursedReady> TYPE = new Type<>(payloadId("cursed_ready"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CursedReady> CODEC = StreamCodec.of(
                CursedReady::write, CursedReady::read);
        private static void write(RegistryFriendlyByteBuf buffer, CursedReady value) {
            buffer.writeBlockPos(value.pos); buffer.writeUUID(value.machineInstanceId); buffer.writeUUID(value.sessionId);
            buffer.writeVarInt(value.completedRounds); buffer.writeDouble(value.nextBustChance);
            CursedPresentation.write(buffer, value.presentation);
        }
        private static CursedReady read(RegistryFriendlyByteBuf buffer) {
            return new CursedReady(buffer.readBlockPos(), buffer.readUUID(), buffer.readUUID(),
                    buffer.readVarInt(), buffer.readDouble(), CursedPresentation.read(buffer));
        }
        @Override public Type<CursedReady> type() { return TYPE; }
    }

    /**
     * One cursed spin result. It holds the round index, success flag, severity string, reel stop
     * list, seed and duration, pot before and after, a final-round flag, next bust chance and the
     * presentation.
     */
    public record StartCursedSpin(BlockPos pos, UUID machineInstanceId, UUID sessionId,
                                  int roundIndex, boolean success, String severity,
                                  List<Integer> reelStops, long seed, long durationMillis,
                                  int oldPot, int newPot, boolean finalRound,
                                  double nextBustChance, CursedPresentation presentation)
            implements CustomPacketPayload {
        public static final Type<StartCursedSpin> TYPE = new Type<>(payloadId("start_cursed_spin"));
        public static final StreamCodec<RegistryFriendlyByteBuf, StartCursedSpin> CODEC = StreamCodec.of(
                StartCursedSpin::write, StartCursedSpin::read);

        private static void write(RegistryFriendlyByteBuf buffer, StartCursedSpin value) {
            buffer.writeBlockPos(value.pos); buffer.writeUUID(value.machineInstanceId); buffer.writeUUID(value.sessionId);
            buffer.writeVarInt(value.roundIndex); buffer.writeBoolean(value.success); buffer.writeUtf(value.severity);
            buffer.writeVarInt(value.reelStops.size()); value.reelStops.forEach(buffer::writeVarInt);
            // seed is a fixed eight-byte long. durationMillis is a long written as a VarLong,
            // unlike the VarInt int durations in the gacha roll records.
            buffer.writeLong(value.seed); buffer.writeVarLong(value.durationMillis);
            buffer.writeVarInt(value.oldPot); buffer.writeVarInt(value.newPot); buffer.writeBoolean(value.finalRound);
            buffer.writeDouble(value.nextBustChance); CursedPresentation.write(buffer, value.presentation);
        }
        /**
         * The leading fields and the stop list are read into locals. The remaining seven are
         * decoded in constructor-argument order, ending with the presentation, which again
         * validates its contents.
         */
        private static StartCursedSpin read(RegistryFriendlyByteBuf buffer) {
            BlockPos pos = buffer.readBlockPos(); UUID machine = buffer.readUUID(); UUID session = buffer.readUUID();
            int round = buffer.readVarInt(); boolean success = buffer.readBoolean(); String severity = buffer.readUtf();
            int count = buffer.readVarInt(); List<Integer> stops = new ArrayList<>(count);
            for (int i = 0; i < count; i++) stops.add(buffer.readVarInt());
            return new StartCursedSpin(pos, machine, session, round, success, severity, List.copyOf(stops),
                    buffer.readLong(), buffer.readVarLong(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readBoolean(), buffer.readDouble(), CursedPresentation.read(buffer));
        }
        @Override public Type<StartCursedSpin> type() { return TYPE; }
    }

    /**
     * Server message offering the player the next decision. It carries completed rounds, the
     * current pot as a VarInt, the next bust chance and the presentation, in one inline codec.
     */
    public record CursedDecision(BlockPos pos, UUID machineInstanceId, UUID sessionId,
                                 int completedRounds, int pot, double nextBustChance,
                                 CursedPresentation presentation)
            implements CustomPacketPayload {
        public static final Type<CursedDecision> TYPE = new Type<>(payloadId("cursed_decision"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CursedDecision> CODEC = StreamCodec.of(
                (buffer, value) -> { buffer.writeBlockPos(value.pos); buffer.writeUUID(value.machineInstanceId);
                    buffer.writeUUID(value.sessionId); buffer.writeVarInt(value.completedRounds);
                    buffer.writeVarInt(value.pot); buffer.writeDouble(value.nextBustChance);
                    CursedPresentation.write(buffer, value.presentation); },
                buffer -> new CursedDecision(buffer.readBlockPos(), buffer.readUUID(), buffer.readUUID(),
                        buffer.readVarInt(), buffer.readVarInt(), buffer.readDouble(),
                        CursedPresentation.read(buffer)));
        @Override public Type<CursedDecision> type() { return TYPE; }
    }

    /**
     * Ends a cursed session with a failure. It holds ids, completed rounds and a severity string,
     * and carries no presentation.
     */
    public record CursedFailure(BlockPos pos, UUID machineInstanceId, UUID sessionId,
                                int completedRounds, String severity) implements CustomPacketPayload {
        public static final Type<CursedFailure> TYPE = new Type<>(payloadId("cursed_failure"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CursedFailure> CODEC = StreamCodec.of(
                (buffer, value) -> { buffer.writeBlockPos(value.pos); buffer.writeUUID(value.machineInstanceId);
                    buffer.writeUUID(value.sessionId); buffer.writeVarInt(value.completedRounds);
                    buffer.writeUtf(value.severity); },
                buffer -> new CursedFailure(buffer.readBlockPos(), buffer.readUUID(), buffer.readUUID(),
                        buffer.readVarInt(), buffer.readUtf()));
        @Override public Type<CursedFailure> type() { return TYPE; }
    }

    /**
     * Ends a cursed session with a payout: the item id string and count after the completed
     * rounds.
     */
    public record CursedComplete(BlockPos pos, UUID machineInstanceId, UUID sessionId,
                                 int completedRounds, String payoutItem, int payoutCount)
            implements CustomPacketPayload {
        public static final Type<CursedComplete> TYPE = new Type<>(payloadId("cursed_complete"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CursedComplete> CODEC = StreamCodec.of(
                (buffer, value) -> { buffer.writeBlockPos(value.pos); buffer.writeUUID(value.machineInstanceId);
                    buffer.writeUUID(value.sessionId); buffer.writeVarInt(value.completedRounds);
                    buffer.writeUtf(value.payoutItem); buffer.writeVarInt(value.payoutCount); },
                buffer -> new CursedComplete(buffer.readBlockPos(), buffer.readUUID(), buffer.readUUID(),
                        buffer.readVarInt(), buffer.readUtf(), buffer.readVarInt()));
        @Override public Type<CursedComplete> type() { return TYPE; }
    }

    /**
     * Cursed-slot counterpart of Error: one translation key string, routed to
     * CursedSlotClientState.error instead of ClientGachaState.error.
     */
    public record CursedError(String translationKey) implements CustomPacketPayload {
        public static final Type<CursedError> TYPE = new Type<>(payloadId("cursed_error"));
        public static final StreamCodec<RegistryFriendlyByteBuf, CursedError> CODEC = StreamCodec.of(
                (buffer, value) -> buffer.writeUtf(value.translationKey), buffer -> new CursedError(buffer.readUtf()));
        @Override public Type<CursedError> type() { return TYPE; }
    }
}
