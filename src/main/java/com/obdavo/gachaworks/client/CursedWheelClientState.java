/*
 * Client-side handlers for cursed wheel packets. The bargain packet opens the bargain screen.
 * Decision and spin packets update the open wheel screen when its session id matches the packet's
 * key; otherwise they open a new wheel screen built from the packet. Failure, completion and error
 * packets all close the screen, and an error also posts a chat message.
 */
package com.obdavo.gachaworks.client;

import com.obdavo.gachaworks.client.screen.CursedWheelBargainScreen;
import com.obdavo.gachaworks.client.screen.CursedWheelScreen;
import com.obdavo.gachaworks.network.CursedWheelPayloads;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class CursedWheelClientState {
	private CursedWheelClientState() {
	}

	public static void open(CursedWheelPayloads.OpenBargains payload) {
		Minecraft.getInstance().setScreen(new CursedWheelBargainScreen(payload));
	}

	public static void decision(CursedWheelPayloads.Decision payload) {
		Minecraft minecraft = Minecraft.getInstance();
		// Matching is by session id only, unlike the slot cabinet, which matches position and
		// machine instance.
		if (minecraft.screen instanceof CursedWheelScreen s && s.matches(payload.key().sessionId()))
			s.applyDecision(payload);
		else
			minecraft.setScreen(new CursedWheelScreen(payload));
	}

	public static void spin(CursedWheelPayloads.StartSpin payload) {
		Minecraft minecraft = Minecraft.getInstance();
		if (minecraft.screen instanceof CursedWheelScreen s && s.matches(payload.key().sessionId()))
			s.startSpin(payload);
		else
			minecraft.setScreen(new CursedWheelScreen(payload));
	}

	public static void failure(CursedWheelPayloads.Failure payload) {
		// The payload's contents are not read; the screen simply closes.
		Minecraft.getInstance().setScreen(null);
	}

	public static void complete(CursedWheelPayloads.Complete payload) {
		Minecraft.getInstance().setScreen(null);
	}

	public static void error(CursedWheelPayloads.Error payload) {
		if (Minecraft.getInstance().player != null) {
			Minecraft.getInstance().player.displayClientMessage(Component.translatable(payload.translationKey()), false);
		}
		Minecraft.getInstance().setScreen(null);
	}
}
