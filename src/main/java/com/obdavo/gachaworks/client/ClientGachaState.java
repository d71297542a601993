/*
 * Client-side handlers for gacha machine packets. Each one replaces the open screen with a
 * machine, preview, roll or result screen, or closes it. The exceptions: a purchase result only
 * updates a machine screen that is already open for the same position and instance, and an error
 * also posts a chat message before closing. The one piece of shared state is the last preview's
 * entry list. openPreview records it, and both roll starters hand it to their roll screens.
 */
package com.obdavo.gachaworks.client;

import com.obdavo.gachaworks.client.screen.CapsulePreviewScreen;
import com.obdavo.gachaworks.client.screen.CapsuleResultScreen;
import com.obdavo.gachaworks.client.screen.CapsuleRollScreen;
import com.obdavo.gachaworks.client.screen.MachineScreen;
import com.obdavo.gachaworks.client.screen.MultiCapsuleResultScreen;
import com.obdavo.gachaworks.client.screen.MultiCapsuleRollScreen;
import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientGachaState {
	/**
	 * Starts as an empty list, so a roll that begins before any preview still gets a list rather
	 * than null.
	 */
	private static List<GachaPayloads.PreviewWire> lastPreview = List.of();

	private ClientGachaState() {
	}

	public static void openMachine(GachaPayloads.OpenMachine payload) {
		Minecraft.getInstance().setScreen(new MachineScreen(payload.view()));
	}

	public static void machinePurchaseResult(GachaPayloads.MachinePurchaseResult payload) {
		// If the player has closed the machine or is looking at a different machine, the result is
		// dropped without opening anything.
		if (Minecraft.getInstance().screen instanceof MachineScreen screen
				&& screen.matches(payload.pos(), payload.instanceId())) {
			screen.applyResult(payload);
		}
	}

	public static void openPreview(GachaPayloads.OpenPreview payload) {
		// Only this path updates the stored entries; openMachinePreview leaves them untouched.
		lastPreview = payload.entries();
		Minecraft.getInstance().setScreen(new CapsulePreviewScreen(payload));
	}

	/** Opens the preview on top of the current screen, which becomes its parent. */
	public static void openMachinePreview(GachaPayloads.OpenMachinePreview payload) {
		Minecraft minecraft = Minecraft.getInstance();
		minecraft.setScreen(new CapsulePreviewScreen(payload.preview(), minecraft.screen, false));
	}

	public static void startRoll(GachaPayloads.StartRoll payload) {
		// `lastPreview` is whatever preview was opened last and may not belong to this roll.
		Minecraft.getInstance().setScreen(new CapsuleRollScreen(payload, lastPreview));
	}

	public static void startMultiRoll(GachaPayloads.StartMultiRoll payload) {
		// Reads the same shared preview list as the single roll.
		Minecraft.getInstance().setScreen(new MultiCapsuleRollScreen(payload, lastPreview));
	}

	public static void resume(GachaPayloads.ResumeRoll payload) {
		// The tier arrives as a string and is parsed here, so the result screen gets a RarityTier
		// value.
		Minecraft.getInstance().setScreen(new CapsuleResultScreen(payload.rollId(), payload.rewards(),
				payload.extraSpin(), payload.normalRewardCount(), RarityTier.parse(payload.presentationTier())));
	}

	public static void resumeMulti(GachaPayloads.ResumeMultiRoll payload) {
		Minecraft.getInstance()
				.setScreen(new MultiCapsuleResultScreen(payload.batchId(), payload.capsuleName(), payload.slots()));
	}

	public static void claimed(GachaPayloads.Claimed payload) {
		// The payload's contents are not used; receiving it just closes whatever screen is open.
		Minecraft.getInstance().setScreen(null);
	}

	public static void claimedMulti(GachaPayloads.ClaimedMulti payload) {
		Minecraft.getInstance().setScreen(null);
	}

	public static void error(GachaPayloads.Error payload) {
		// The chat message needs a player, so it is skipped when none exists, but the screen is
		// closed either way.
		if (Minecraft.getInstance().player != null) {
			Minecraft.getInstance().player.displayClientMessage(Component.translatable(payload.translationKey()), false);
		}
		Minecraft.getInstance().setScreen(null);
	}
}
