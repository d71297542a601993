/*
 * Client-side state for the cursed slot cabinet. Each server stage packet (spin, ready, decision,
 * failure, complete) is cached in its own field. It is then applied to the open cabinet screen if
 * that screen matches the packet's position and machine instance; otherwise a new cabinet screen
 * is built from the packet. Outgoing player actions each carry an ActionKey whose sequence number
 * comes from one shared counter. Opening the warning screen resets that counter.
 */
package com.obdavo.gachaworks.client;

import com.obdavo.gachaworks.client.screen.CursedSlotScreen;
import com.obdavo.gachaworks.client.screen.CursedSlotWarningScreen;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CursedSlotClientState {
	/**
	 * Each cached stage keeps its last value until a newer packet of the same kind arrives; open
	 * replaces only lastWarning.
	 */
	private static GachaPayloads.OpenCursedSlot lastWarning;
	private static GachaPayloads.CursedReady lastReady;
	private static GachaPayloads.StartCursedSpin lastSpin;
	private static GachaPayloads.CursedDecision lastDecision;
	private static GachaPayloads.CursedFailure lastFailure;
	private static GachaPayloads.CursedComplete lastComplete;
	/**
	 * Sequence number for outgoing actions, shared by accept, continue, cash out and close.
	 */
	private static long actionCounter;

	private CursedSlotClientState() {
	}

	public static void open(GachaPayloads.OpenCursedSlot payload) {
		lastWarning = payload;
		// Restarts numbering for the new session, so the first action sent afterwards carries 1.
		actionCounter = 0;
		Minecraft.getInstance().setScreen(new CursedSlotWarningScreen(payload));
	}

	public static void startSpin(GachaPayloads.StartCursedSpin payload) {
		lastSpin = payload;
		CursedSlotScreen screen = currentCabinet();
		// A packet for another cabinet, or one arriving with no cabinet open, opens a fresh screen
		// for that stage instead of changing the current one.
		if (screen != null && screen.matches(payload.pos(), payload.machineInstanceId())) {
			screen.applySpin(payload);
		} else {
			Minecraft.getInstance().setScreen(CursedSlotScreen.forSpin(payload));
		}
	}

	public static void ready(GachaPayloads.CursedReady payload) {
		lastReady = payload;
		CursedSlotScreen screen = currentCabinet();
		if (screen != null && screen.matches(payload.pos(), payload.machineInstanceId())) {
			screen.applyReady(payload);
		} else {
			Minecraft.getInstance().setScreen(CursedSlotScreen.forReady(payload));
		}
	}

	public static void decision(GachaPayloads.CursedDecision payload) {
		lastDecision = payload;
		CursedSlotScreen screen = currentCabinet();
		if (screen != null && screen.matches(payload.pos(), payload.machineInstanceId())) {
			screen.applyDecision(payload);
		} else {
			Minecraft.getInstance().setScreen(CursedSlotScreen.forDecision(payload));
		}
	}

	public static void failure(GachaPayloads.CursedFailure payload) {
		lastFailure = payload;
		CursedSlotScreen screen = currentCabinet();
		if (screen != null && screen.matches(payload.pos(), payload.machineInstanceId())) {
			screen.applyFailure(payload);
		} else {
			Minecraft.getInstance().setScreen(CursedSlotScreen.forFailure(payload));
		}
	}

	public static void complete(GachaPayloads.CursedComplete payload) {
		lastComplete = payload;
		CursedSlotScreen screen = currentCabinet();
		if (screen != null && screen.matches(payload.pos(), payload.machineInstanceId())) {
			screen.applyComplete(payload);
		} else {
			Minecraft.getInstance().setScreen(CursedSlotScreen.forComplete(payload));
		}
	}

	/**
	 * Unlike the gacha and wheel error handlers, this only posts the message and leaves the
	 * current screen open.
	 */
	public static void error(GachaPayloads.CursedError payload) {
		if (Minecraft.getInstance().player != null) {
			Minecraft.getInstance().player.displayClientMessage(Component.translatable(payload.translationKey()), false);
		}
	}

	public static GachaPayloads.ActionKey nextActionKey(UUID sessionId, BlockPos pos, UUID machineInstanceId) {
		// Pre-increment, so every call returns a key with a number one higher than the last.
		// Example: after open, accept gets 1 and a following continue gets 2.
		return new GachaPayloads.ActionKey(sessionId, pos, machineInstanceId, ++actionCounter);
	}

	public static void sendAccept(UUID sessionId, BlockPos pos, UUID machineInstanceId) {
		PacketDistributor.sendToServer(
				new GachaPayloads.AcceptCursedSlot(nextActionKey(sessionId, pos, machineInstanceId)));
	}

	public static void sendContinue(UUID sessionId, BlockPos pos, UUID machineInstanceId) {
		PacketDistributor.sendToServer(
				new GachaPayloads.ContinueCursedSlot(nextActionKey(sessionId, pos, machineInstanceId)));
	}

	public static void sendCashOut(UUID sessionId, BlockPos pos, UUID machineInstanceId) {
		PacketDistributor.sendToServer(
				new GachaPayloads.CashOutCursedSlot(nextActionKey(sessionId, pos, machineInstanceId)));
	}

	public static void sendClose(UUID sessionId, BlockPos pos, UUID machineInstanceId) {
		PacketDistributor.sendToServer(
				new GachaPayloads.CloseCursedSlot(nextActionKey(sessionId, pos, machineInstanceId)));
	}

	private static CursedSlotScreen currentCabinet() {
		// Returns null when any other screen, or none, is showing, which makes each stage handler
		// open a new screen.
		return Minecraft.getInstance().screen instanceof CursedSlotScreen cabinet ? cabinet : null;
	}

	public static GachaPayloads.OpenCursedSlot lastWarning() {
		return lastWarning;
	}

	public static GachaPayloads.StartCursedSpin lastSpin() {
		return lastSpin;
	}

	public static GachaPayloads.CursedReady lastReady() {
		return lastReady;
	}

	public static GachaPayloads.CursedDecision lastDecision() {
		return lastDecision;
	}

	public static GachaPayloads.CursedFailure lastFailure() {
		return lastFailure;
	}

	public static GachaPayloads.CursedComplete lastComplete() {
		return lastComplete;
	}
}
