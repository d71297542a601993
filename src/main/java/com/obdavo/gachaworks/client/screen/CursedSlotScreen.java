/*
 * Client screen for a multi-round slot cabinet whose outcomes are decided elsewhere. Server
 * payloads either build the screen through the static factories or update an open one through the
 * apply methods, which set the phase, round, pot and reel stops. Each render call first advances
 * the local spin animation, moving from ANIMATING_SPIN to FAILURE or COUNTING_WIN, and from
 * COUNTING_WIN to DECISION or COMPLETE. Only the apply methods and that animation step change the
 * phase. Lever drags, the pull key and the cash-out click send commands through
 * CursedSlotClientState and leave the phase unchanged. The phase field gates input, closing and
 * which overlays are drawn.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.client.CursedSlotClientState;
import com.obdavo.gachaworks.client.animation.CursedLeverDrag;
import com.obdavo.gachaworks.client.animation.CursedPotCountAnimation;
import com.obdavo.gachaworks.client.animation.CursedReelAnimation;
import com.obdavo.gachaworks.client.animation.CursedSlotSoundTimeline;
import com.obdavo.gachaworks.network.GachaPayloads;
import com.obdavo.gachaworks.registry.GachaSounds;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds display state for one machine and session; matches lets a caller decide whether a later
 * payload belongs to this open screen.
 */
public final class CursedSlotScreen extends Screen {
	private static final ResourceLocation CABINET_TEXTURE = ResourceLocation.fromNamespaceAndPath(
		"gachaworks",
		"textures/gui/cursed_slot_blood.png"
	);
	/**
	 * The cabinet texture is square with this many pixels per side; renderCabinet scales it down
	 * to the layout's logical width.
	 */
	private static final int TEXTURE_SIZE = 1254;
	/**
	 * Length in milliseconds of the win count-up from oldPot to newPot.
	 */
	private static final long POT_COUNT_DURATION = 1250L;

	/**
	 * Together with machineInstanceId and sessionId, this is echoed back in every command this
	 * screen sends.
	 */
	private final BlockPos pos;
	private final UUID machineInstanceId;
	private final UUID sessionId;

	private CursedSlotPhase phase = CursedSlotPhase.READY_TO_SPIN;
	private String displayName = "Blood Machine";
	private int accentColor = 0x8A1010;
	/**
	 * Placeholder symbols used until a presentation payload replaces them through
	 * applyPresentation.
	 */
	private List<Item> symbols = List.of(
		Items.EMERALD,
		Items.GOLDEN_HELMET,
		Items.BONE,
		Items.WITHER_SKELETON_SKULL,
		Items.BLAZE_POWDER,
		Items.GHAST_TEAR
	);

	/**
	 * Static reel indices drawn whenever reels is null; renderReels reduces them modulo the symbol
	 * count.
	 */
	private List<Integer> reelStops = List.of(0, 0, 0);
	private CursedReelAnimation reels;
	private CursedPotCountAnimation potCount;
	private CursedSlotSoundTimeline soundTimeline;
	private CursedLeverDrag lever;

	/**
	 * displayedPot is the value drawn; oldPot and newPot bound the count-up of the current spin.
	 */
	private int displayedPot;
	private int oldPot;
	private int newPot;
	private int roundIndex;
	private double nextBustChance;
	private boolean finalRound;
	private boolean spinBust;
	private String severity = "";
	private String payoutItem = "";
	private int payoutCount;
	private long spinStartMillis;
	/**
	 * Zero means no shake; applyScreenShake returns early on it.
	 */
	private long shakeStartMillis;
	private boolean helpOpen;

	private CursedSlotScreen(BlockPos pos, UUID machineInstanceId, UUID sessionId) {
		super(Component.translatable("screen.gachaworks.cursed.title"));
		this.pos = pos;
		this.machineInstanceId = machineInstanceId;
		this.sessionId = sessionId;
	}

	/**
	 * Each factory builds the screen with the payload's identity and then runs the matching apply
	 * method, so a fresh screen looks the same as an open one that received that payload.
	 */
	public static CursedSlotScreen forReady(GachaPayloads.CursedReady payload) {
		CursedSlotScreen screen = new CursedSlotScreen(payload.pos(), payload.machineInstanceId(), payload.sessionId());
		screen.applyReady(payload);
		return screen;
	}

	public static CursedSlotScreen forSpin(GachaPayloads.StartCursedSpin payload) {
		CursedSlotScreen screen = new CursedSlotScreen(payload.pos(), payload.machineInstanceId(), payload.sessionId());
		screen.applySpin(payload);
		return screen;
	}

	public static CursedSlotScreen forDecision(GachaPayloads.CursedDecision payload) {
		CursedSlotScreen screen = new CursedSlotScreen(payload.pos(), payload.machineInstanceId(), payload.sessionId());
		screen.applyDecision(payload);
		return screen;
	}

	public static CursedSlotScreen forFailure(GachaPayloads.CursedFailure payload) {
		CursedSlotScreen screen = new CursedSlotScreen(payload.pos(), payload.machineInstanceId(), payload.sessionId());
		screen.applyFailure(payload);
		return screen;
	}

	public static CursedSlotScreen forComplete(GachaPayloads.CursedComplete payload) {
		CursedSlotScreen screen = new CursedSlotScreen(payload.pos(), payload.machineInstanceId(), payload.sessionId());
		screen.applyComplete(payload);
		return screen;
	}

	/**
	 * Compares position and machine instance only, so payloads from a new session on the same
	 * machine still match.
	 */
	public boolean matches(BlockPos pos, UUID machineInstanceId) {
		return this.pos.equals(pos) && this.machineInstanceId.equals(machineInstanceId);
	}

	/**
	 * Shown round is completedRounds + 1, e.g. 0 completed rounds reads as round 1; clearing reels
	 * makes renderReels fall back to reelStops.
	 */
	public void applyReady(GachaPayloads.CursedReady payload) {
		applyPresentation(payload.presentation());
		phase = CursedSlotPhase.READY_TO_SPIN;
		roundIndex = payload.completedRounds() + 1;
		newPot = 0;
		oldPot = 0;
		displayedPot = 0;
		nextBustChance = payload.nextBustChance();
		reels = null;
		lever = null;
	}

	/**
	 * The spin result (stops, pots, bust) is fixed by the payload; the animation built here only
	 * plays it out from spinStartMillis.
	 */
	public void applySpin(GachaPayloads.StartCursedSpin payload) {
		applyPresentation(payload.presentation());
		phase = CursedSlotPhase.ANIMATING_SPIN;
		roundIndex = payload.roundIndex() + 1;
		oldPot = payload.oldPot();
		newPot = payload.newPot();
		// The pot starts at the old value so the later count-up climbs from there.
		displayedPot = oldPot;
		nextBustChance = payload.nextBustChance();
		finalRound = payload.finalRound();
		severity = payload.severity();
		// The bust is stored now but not shown until the reels finish in updateTimeline.
		spinBust = !payload.success();
		reelStops = payload.reelStops();
		spinStartMillis = Util.getMillis();
		// A fresh sound timeline restarts cue tracking for this spin, and dropping the lever
		// returns the handle to rest.
		reels = new CursedReelAnimation(spinStartMillis, reelStops, payload.seed());
		soundTimeline = new CursedSlotSoundTimeline();
		potCount = null;
		lever = null;
		helpOpen = false;
	}

	public void applyDecision(GachaPayloads.CursedDecision payload) {
		applyPresentation(payload.presentation());
		phase = CursedSlotPhase.DECISION;
		roundIndex = payload.completedRounds() + 1;
		// The chained assignment makes all three pot values equal, so no count-up is pending.
		oldPot = newPot = displayedPot = payload.pot();
		nextBustChance = payload.nextBustChance();
		reels = null;
		lever = null;
	}

	/**
	 * Uses completedRounds without adding one. The shake start is not set here, so the shake only
	 * plays when a bust is reached through the local animation.
	 */
	public void applyFailure(GachaPayloads.CursedFailure payload) {
		phase = CursedSlotPhase.FAILURE;
		roundIndex = payload.completedRounds();
		severity = payload.severity();
		reels = null;
	}

	public void applyComplete(GachaPayloads.CursedComplete payload) {
		phase = CursedSlotPhase.COMPLETE;
		roundIndex = payload.completedRounds();
		payoutItem = payload.payoutItem();
		payoutCount = payload.payoutCount();
		displayedPot = payoutCount;
		reels = null;
	}

	/**
	 * Unparseable or unregistered symbol ids become barrier items, so the list keeps one entry per
	 * id and the server's reel indices still line up.
	 */
	private void applyPresentation(GachaPayloads.CursedPresentation presentation) {
		displayName = presentation.displayName();
		accentColor = presentation.accentColor();
		List<Item> resolved = new ArrayList<>();
		for (String id : presentation.symbolIds()) {
			ResourceLocation location = ResourceLocation.tryParse(id);
			Item item = location == null ? Items.BARRIER : BuiltInRegistries.ITEM.getOptional(location).orElse(Items.BARRIER);
			resolved.add(item);
		}

		symbols = List.copyOf(resolved);
	}

	/**
	 * The lever and help button respond only while waiting for a pull or a continue decision.
	 */
	private boolean canPull() {
		return phase == CursedSlotPhase.READY_TO_SPIN || phase == CursedSlotPhase.DECISION;
	}

	/**
	 * The lever travels from 10 px below the track top to 24 px above its bottom, e.g. a track at
	 * y 100 with height 200 gives 110 to 276.
	 */
	private CursedLeverDrag newLever(CursedSlotLayout layout) {
		return new CursedLeverDrag(layout.leverTrack().y() + 10, layout.leverTrack().y() + layout.leverTrack().height() - 24);
	}

	/**
	 * Keyboard path: it reuses a lever already in progress or creates one from the current layout.
	 */
	private void commitContinue() {
		if (!canPull()) {
			return;
		}

		if (lever == null) {
			lever = newLever(CursedSlotLayout.of(width, height));
		}

		// Keyboard input has no pointer travel; the server receives the same logical command.
		applyLeverResult(lever.fullPull());
	}

	/**
	 * Only results the binding maps to SEND_CONTINUE send anything; the phase stays put until the
	 * server answers with a spin payload.
	 */
	private void applyLeverResult(CursedLeverDrag.Result result) {
		if (CursedLeverBinding.forResult(result) == CursedLeverAction.SEND_CONTINUE) {
			play(SoundEvents.PISTON_EXTEND, 0.9F, 0.72F);
			CursedSlotClientState.sendContinue(sessionId, pos, machineInstanceId);
			// Keep the cabinet modal after input; state changes arrive only from the server.
		}
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// Buttons other than the left one get default screen handling.
		if (button != 0) {
			return super.mouseClicked(mouseX, mouseY, button);
		}

		CursedSlotLayout layout = CursedSlotLayout.of(width, height);
		// Checks run in order: help, cash-out, lever. A click where areas overlap is taken by the
		// first match.
		if (canPull() && layout.help().contains(mouseX, mouseY)) {
			helpOpen = !helpOpen;
			play(SoundEvents.UI_BUTTON_CLICK.value(), 0.5F, 1.1F);
			return true;
		}

		if (phase == CursedSlotPhase.DECISION && layout.cashOut().contains(mouseX, mouseY)) {
			CursedSlotClientState.sendCashOut(sessionId, pos, machineInstanceId);
			play(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.8F, 1.2F);
			return true;
		}

		// A press on the handle or the track starts a fresh lever and positions it at the pointer
		// at once.
		if (canPull() && (layout.leverHandle().contains(mouseX, mouseY) || layout.leverTrack().contains(mouseX, mouseY))) {
			helpOpen = false;
			lever = newLever(layout);
			lever.drag(mouseY);
			return true;
		}

		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
		// Drags are ignored after a phase change or once the lever has been cleared by an incoming
		// payload.
		if (button == 0 && lever != null && canPull()) {
			lever.drag(mouseY);
			return true;
		}

		return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// The release decides whether the pull went far enough; the binding then chooses whether
		// to send.
		if (button == 0 && lever != null && canPull()) {
			applyLeverResult(lever.release());
			return true;
		}

		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		// Pull keys do the same as a full lever pull, but only in pullable phases.
		if (CursedLeverBinding.isPullKey(keyCode) && canPull()) {
			commitContinue();
			return true;
		}

		return super.keyPressed(keyCode, scanCode, modifiers);
	}

	/**
	 * Whether Esc closes depends only on the phase, through the same policy onClose uses.
	 */
	@Override
	public boolean shouldCloseOnEsc() {
		return CursedClosePolicy.cabinetClose(phase).allowsClose();
	}

	@Override
	public void onClose() {
		// When the policy forbids closing, returning early keeps the screen open.
		CursedCloseDecision decision = CursedClosePolicy.cabinetClose(phase);
		if (!decision.allowsClose()) {
			return;
		}

		// Both cash-out and abandon decisions send the same close command; the server decides its
		// effect.
		if (decision == CursedCloseDecision.SEND_CASH_OUT || decision == CursedCloseDecision.SEND_ABANDON) {
			CursedSlotClientState.sendClose(sessionId, pos, machineInstanceId);
		}

		super.onClose();
	}

	@Override
	public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// Keeps the world visible around the cabinet instead of a solid backdrop.
		renderTransparentBackground(graphics);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		// The timeline advances before drawing, so a phase change shows up in this same frame.
		long now = Util.getMillis();
		updateTimeline(now);
		PoseStack pose = graphics.pose();
		pose.pushPose();
		// The shake is applied inside the pushed pose, so everything up to popPose moves together;
		// super.render runs after the pop and stays still.
		applyScreenShake(pose, now);

		CursedSlotLayout layout = CursedSlotLayout.of(width, height);
		renderCabinet(graphics, layout);
		renderReels(graphics, layout, now);
		renderDisplays(graphics, layout, now);
		renderLever(graphics, layout);
		if (phase == CursedSlotPhase.FAILURE) {
			renderBust(graphics, layout);
		}
		if (helpOpen) {
			renderHelp(graphics, layout);
		}

		pose.popPose();
		super.render(graphics, mouseX, mouseY, partialTick);
	}

	/**
	 * Runs every frame. During a spin it plays due sound cues and switches phase once all reels
	 * report complete; during a count it updates the displayed pot.
	 */
	private void updateTimeline(long now) {
		if (phase == CursedSlotPhase.ANIMATING_SPIN && reels != null) {
			// Clamped so a clock read earlier than the spin start cannot pass a negative time.
			long elapsed = Math.max(0L, now - spinStartMillis);
			if (soundTimeline != null) {
				for (CursedSlotSoundTimeline.Cue cue : soundTimeline.advance(elapsed, !spinBust, oldPot, newPot)) {
					playCue(cue);
				}
			}

			if (reels.isComplete(now)) {
				if (spinBust) {
					phase = CursedSlotPhase.FAILURE;
					// Recording the time here starts the 500 ms shake in applyScreenShake.
					shakeStartMillis = now;
				} else {
					phase = CursedSlotPhase.COUNTING_WIN;
					potCount = new CursedPotCountAnimation(now, oldPot, newPot, POT_COUNT_DURATION);
				}
			}
		} else if (phase == CursedSlotPhase.COUNTING_WIN && potCount != null) {
			displayedPot = potCount.displayedValue(now);
			if (soundTimeline != null) {
				// The timeline time is held at no less than 10 s during the count. An elapsed time
				// of 3000 passes 10000, and 12000 passes 12000, so the win cues run past the reel
				// phase.
				for (CursedSlotSoundTimeline.Cue cue : soundTimeline.advance(10_000L + Math.max(0L, now - spinStartMillis - 10_000L), true, oldPot, newPot)) {
					playCue(cue);
				}
			}

			if (potCount.isComplete(now)) {
				displayedPot = newPot;
				// On a final round the phase becomes COMPLETE locally; the payout line still needs
				// payoutItem from applyComplete.
				phase = finalRound ? CursedSlotPhase.COMPLETE : CursedSlotPhase.DECISION;
			}
		}
	}

	/**
	 * Maps each timeline cue to a vanilla sound with its own volume and pitch. BUST plays two
	 * sounds, and unlisted cues are silent.
	 */
	private void playCue(CursedSlotSoundTimeline.Cue cue) {
		switch (cue) {
			case REEL_TICK -> play(SoundEvents.UI_BUTTON_CLICK.value(), 0.12F, 0.75F);
			case LEFT_LOCK -> play(SoundEvents.IRON_TRAPDOOR_CLOSE, 0.65F, 0.85F);
			case CENTRE_LOCK -> play(SoundEvents.IRON_DOOR_CLOSE, 0.82F, 0.72F);
			case RIGHT_LOCK -> play(SoundEvents.ANVIL_LAND, 0.95F, 1.05F);
			case WIN_STEP -> play(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.30F, 1.35F);
			case WIN_COMPLETE -> play(SoundEvents.PLAYER_LEVELUP, 0.70F, 1.25F);
			case BUST -> {
				play(SoundEvents.WITHER_SPAWN, 0.35F, 0.65F);
				play(GachaSounds.CURSED_SLOT_BUST.get(), 1.0F, 1.0F);
			}
			default -> {
			}
		}
	}

	/**
	 * Sounds play at the local player, and only when a player exists.
	 */
	private void play(SoundEvent sound, float volume, float pitch) {
		if (minecraft != null && minecraft.player != null) {
			minecraft.player.playSound(sound, volume, pitch);
		}
	}

	private void renderCabinet(GuiGraphics graphics, CursedSlotLayout layout) {
		PoseStack pose = graphics.pose();
		pose.pushPose();
		pose.translate(layout.panelLeft(), layout.panelTop(), 0.0F);
		// The texture is blitted at its full pixel size and then scaled by scale × LOGICAL_WIDTH /
		// 1254, so it spans LOGICAL_WIDTH × scale screen pixels.
		float textureScale = layout.scale() * (CursedSlotLayout.LOGICAL_WIDTH / (float) TEXTURE_SIZE);
		pose.scale(textureScale, textureScale, 1.0F);
		graphics.blit(CABINET_TEXTURE, 0, 0, 0.0F, 0.0F, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE, TEXTURE_SIZE);
		pose.popPose();

		// The accent colour is RGB only, so full alpha is added, e.g. 0x8A1010 becomes 0xFF8A1010.
		int accent = 0xFF000000 | accentColor;
		graphics.renderOutline(layout.cabinet().x(), layout.cabinet().y(), layout.cabinet().width(), layout.cabinet().height(), accent);
		graphics.drawCenteredString(font, displayName, width / 2, layout.panelTop() + Math.round(43.0F * layout.scale()), 0xFFFFE2A8);
	}

	private void renderReels(GuiGraphics graphics, CursedSlotLayout layout, long now) {
		for (int reelIndex = 0; reelIndex < 3; reelIndex++) {
			CursedSlotLayout.Rect window = layout.reelWindows().get(reelIndex);
			// The scissor clips the symbols to the reel window, so neighbouring symbols slide in
			// and out of view.
			graphics.enableScissor(window.x(), window.y(), window.x() + window.width(), window.y() + window.height());
			CursedReelAnimation.ReelState state = reels == null ? null : reels.reel(reelIndex, now);
			// With no animation the static stop is used. A stopped reel uses its final symbol, and
			// a spinning one uses the floor of its strip position, e.g. 7.25 with 6 symbols gives
			// centre 1.
			int center = state == null
				? Math.floorMod(reelStops.get(reelIndex), symbols.size())
				: state.stopped()
					? Math.floorMod(state.symbol(), symbols.size())
					: Math.floorMod((int) Math.floor(state.stripPosition()), symbols.size());
			// The fractional part scrolls the strip between symbols, e.g. 0.25 draws the centre
			// symbol a quarter of the spacing above the middle.
			double fraction = state == null || state.stopped() ? 0.0D : state.stripPosition() - Math.floor(state.stripPosition());
			int spacing = Math.max(18, Math.round(28.0F * layout.scale()));
			// Five symbols, two on each side of the centre, cover the window while scrolling;
			// those outside it are clipped.
			for (int offset = -2; offset <= 2; offset++) {
				int symbol = Math.floorMod(center + offset, symbols.size());
				int x = window.centerX() - 8;
				int y = window.centerY() - 8 + (int) Math.round((offset - fraction) * spacing);
				renderScaledItem(graphics, new ItemStack(symbols.get(symbol)), x, y, layout.scale());
			}

			graphics.disableScissor();
			graphics.renderOutline(window.x(), window.y(), window.width(), window.height(), 0xFFB78B45);
			graphics.fill(window.x(), window.centerY() - 1, window.x() + window.width(), window.centerY() + 1, 0x99D51D2A);
		}
	}

	private void renderScaledItem(GuiGraphics graphics, ItemStack stack, int x, int y, float cabinetScale) {
		PoseStack pose = graphics.pose();
		pose.pushPose();
		// Items are never drawn below their normal size, and a depth of 20 keeps them above the
		// cabinet texture.
		float scale = Math.max(1.0F, cabinetScale * 1.35F);
		pose.translate(x, y, 20.0F);
		pose.scale(scale, scale, 1.0F);
		graphics.renderItem(stack, 0, 0);
		pose.popPose();
	}

	private void renderDisplays(GuiGraphics graphics, CursedSlotLayout layout, long now) {
		drawCenteredIn(graphics, layout.round(), Component.translatable("screen.gachaworks.cursed.round", roundIndex), 0xFFF4D7A0);
		// The bust chance is a fraction, e.g. 0.35 prints as 35%. Locale.ROOT keeps the format the
		// same for any locale.
		String risk = String.format(Locale.ROOT, "%.0f%%", nextBustChance * 100.0D);
		drawCenteredIn(graphics, layout.risk(), Component.translatable("screen.gachaworks.cursed.next_bust", risk), 0xFFFF6060);

		Component potText = Component.translatable("screen.gachaworks.cursed.pot", displayedPot);
		// The pot turns green while counting, and cash-out looks enabled only in DECISION,
		// matching the click handler.
		drawCenteredIn(graphics, layout.pot(), potText, phase == CursedSlotPhase.COUNTING_WIN ? 0xFF75FF72 : 0xFFFFD75E);
		drawCenteredIn(graphics, layout.cashOut(), Component.translatable("screen.gachaworks.cursed.cash_out"),
			phase == CursedSlotPhase.DECISION ? 0xFFFFFFFF : 0xFF686868);
		drawCenteredIn(graphics, layout.help(), Component.literal("?"), 0xFFFFFFFF);

		if (phase == CursedSlotPhase.READY_TO_SPIN) {
			graphics.drawCenteredString(font, Component.translatable("screen.gachaworks.cursed.pull"), width / 2,
				layout.panelTop() + Math.round(288.0F * layout.scale()), 0xFFFFD75E);
		}

		if (phase == CursedSlotPhase.COMPLETE && !payoutItem.isEmpty()) {
			graphics.drawCenteredString(font, Component.translatable("screen.gachaworks.cursed.payout", payoutItem, payoutCount),
				width / 2, layout.panelTop() + Math.round(288.0F * layout.scale()), 0xFF75FF72);
		}
	}

	private void drawCenteredIn(GuiGraphics graphics, CursedSlotLayout.Rect rect, Component text, int color) {
		// Centres the text vertically by splitting the leftover height, e.g. a height of 20 with a
		// 9 px line gives an offset of 5.
		graphics.drawCenteredString(font, text, rect.centerX(), rect.y() + (rect.height() - font.lineHeight) / 2, color);
	}

	/**
	 * Draws the lever from the drag progress, or at rest when there is no lever. With scale 1,
	 * track y 100, height 200 and progress 0.5, the handle sits at 100 + 18 + 68 = 186.
	 */
	private void renderLever(GuiGraphics graphics, CursedSlotLayout layout) {
		CursedSlotLayout.Rect track = layout.leverTrack();
		double progress = lever == null ? 0.0D : lever.progress();
		int pivotX = track.centerX();
		int pivotY = track.y() + track.height() - Math.round(28.0F * layout.scale());
		int handleY = track.y() + Math.round(18.0F * layout.scale())
			+ (int) Math.round(progress * (track.height() - Math.round(64.0F * layout.scale())));
		int shaftWidth = Math.max(3, Math.round(4.0F * layout.scale()));
		// Min and max let the shaft fill the space between handle and pivot whichever one is
		// higher.
		graphics.fill(pivotX - shaftWidth / 2, Math.min(handleY, pivotY), pivotX + shaftWidth / 2 + 1,
			Math.max(handleY, pivotY), 0xFF29292D);
		int radius = Math.max(7, Math.round(11.0F * layout.scale()));
		graphics.fill(pivotX - radius, handleY - radius, pivotX + radius, handleY + radius, 0xFF9C111C);
		graphics.renderOutline(pivotX - radius, handleY - radius, radius * 2, radius * 2, 0xFFFF4A4A);
	}

	private void renderHelp(GuiGraphics graphics, CursedSlotLayout layout) {
		// The help panel is at most 310 px wide and 24 px narrower than the cabinet, centred on
		// the screen.
		int panelWidth = Math.min(310, layout.cabinet().width() - 24);
		int panelHeight = 118;
		int x = width / 2 - panelWidth / 2;
		int y = height / 2 - panelHeight / 2;
		graphics.fill(x, y, x + panelWidth, y + panelHeight, 0xF2110B0D);
		graphics.renderOutline(x, y, panelWidth, panelHeight, 0xFFD3A552);
		graphics.drawCenteredString(font, Component.translatable("screen.gachaworks.cursed.help.title"), width / 2,
			y + 9, 0xFFFFD75E);
		// Draws the six help lines from keys help.1 to help.6, spaced 14 px apart.
		for (int line = 0; line < 6; line++) {
			graphics.drawString(font, Component.translatable("screen.gachaworks.cursed.help." + (line + 1)),
				x + 12, y + 27 + line * 14, 0xFFE8D9CE);
		}
	}

	/**
	 * A translucent red wash over the cabinet with the bust severity centred on top.
	 */
	private void renderBust(GuiGraphics graphics, CursedSlotLayout layout) {
		graphics.fill(layout.cabinet().x(), layout.cabinet().y(),
			layout.cabinet().x() + layout.cabinet().width(),
			layout.cabinet().y() + layout.cabinet().height(), 0x66B00000);
		graphics.drawCenteredString(font, Component.translatable("screen.gachaworks.cursed.bust", severity), width / 2,
			height / 2, 0xFFFF4040);
	}

	/**
	 * The shake fades linearly over 500 ms from up to 4 px on each axis, e.g. 250 ms in allows up
	 * to 2 px.
	 */
	private void applyScreenShake(PoseStack pose, long now) {
		if (shakeStartMillis == 0L) {
			return;
		}

		long elapsed = now - shakeStartMillis;
		if (elapsed < 0L || elapsed >= 500L) {
			return;
		}

		double decay = 1.0D - elapsed / 500.0D;
		// Reseeded every 40 ms so each jitter offset holds for a few frames.
		Random random = new Random(shakeStartMillis + elapsed / 40L);
		pose.translate((random.nextDouble() * 2.0D - 1.0D) * 4.0D * decay,
			(random.nextDouble() * 2.0D - 1.0D) * 4.0D * decay, 0.0D);
	}
}
