/*
 * Shows the outcome of a batch of rolls as a scrollable list, one section per roll. Each section
 * has a header strip coloured by rarity, then its main rewards, then any extra-spin rewards, split
 * off at normalRewardCount. The list is clipped to a band and shifted by the scroll offset;
 * contentHeight repeats the section geometry so that scrolling stops at the last row. The okay
 * button sends a single claim for the batch id, and a reveal sound chosen from the best rarity
 * tier plays on the first init.
 */
package com.obdavo.gachaworks.client.screen;

import com.obdavo.gachaworks.loot.RarityTier;
import com.obdavo.gachaworks.network.GachaPayloads;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MultiCapsuleResultScreen extends Screen {
    private final UUID batchId;
    private final String capsuleName;
    private final List<GachaPayloads.SlotOutcomeWire> slots;
    /**
     * Guards the claim so that repeated clicks send ClaimMultiRoll only once.
     */
    private boolean submitted;
    /**
     * init runs again when the window is resized; this flag keeps the reveal sound from playing a
     * second time.
     */
    private boolean revealSoundPlayed;
    /**
     * Pixel offset subtracted from the list's starting y, limited by mouseScrolled.
     */
    private int scroll;
    /** The row under the mouse this frame; its tooltip is drawn after the list's clip is lifted. */
    private ItemStack hovered;

    public MultiCapsuleResultScreen(UUID batchId,String capsuleName,List<GachaPayloads.SlotOutcomeWire> slots) {
        // The slot list is copied so the rendered rows cannot change after construction.
        super(Component.translatable("screen.gachaworks.result_multi")); this.batchId=batchId; this.capsuleName=capsuleName; this.slots=List.copyOf(slots);
    }
    @Override protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("screen.gachaworks.okay"), b -> { if (!submitted) { submitted=true; b.active=false; PacketDistributor.sendToServer(new GachaPayloads.ClaimMultiRoll(batchId)); } }).bounds(width/2-50,height-38,100,20).build());
        // A legendary best tier plays the level-up sound; any other tier plays the experience
        // pickup sound.
        if (!revealSoundPlayed && minecraft != null && minecraft.player != null) { RarityTier best = bestTier(); minecraft.player.playSound(best == RarityTier.LEGENDARY ? SoundEvents.PLAYER_LEVELUP : SoundEvents.EXPERIENCE_ORB_PICKUP, 1F, 1F); revealSoundPlayed=true; }
    }
    /**
     * Scroll range is [0, content height - (height - 98)], the rows' band from 48 to height-50,
     * 20 px per wheel step. With content 400 and height 300 the maximum is 198.
     */
    @Override public boolean mouseScrolled(double x,double y,double horizontal,double vertical) { int contentH=contentHeight(); int viewH=height-98; int max=Math.max(0,contentH-viewH); scroll=Math.max(0,Math.min(max,scroll-(int)(vertical*20))); return true; }
    @Override public void renderBackground(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) { }
    @Override public void render(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
        // The panel is up to 360 px wide, centred, and keeps at least 16 px from each screen edge.
        int panelLeft=Math.max(16,width/2-180), panelRight=Math.min(width-16,width/2+180);
        graphics.fill(panelLeft,18,panelRight,height-46,0xE0101010);
        Component titleLine = Component.translatable("screen.gachaworks.result_multi_title", capsuleName);
        graphics.drawCenteredString(font,titleLine,width/2,28,0xFFFFFF);
        // Rows start at y 48 inside a clip band from 44 to height - 50, so scrolled rows are cut
        // off at the band edges.
        graphics.enableScissor(panelLeft+4,44,panelRight-4,height-50);
        int y=48-scroll;
        for (int i=0;i<slots.size();i++) { y=renderSlotSection(graphics,i,panelLeft,panelRight,y,mouseX,mouseY); y+=6; }
        graphics.disableScissor();
        // The tooltip is drawn after the clip is removed so it can extend outside the list.
        // hovered is then cleared so that a row from the previous frame does not keep its tooltip.
        if (hovered!=null) graphics.renderTooltip(font,hovered,mouseX,mouseY); hovered=null;
        super.render(graphics,mouseX,mouseY,partialTick);
    }
    private int renderSlotSection(GuiGraphics graphics,int idx,int panelLeft,int panelRight,int y,int mouseX,int mouseY) {
        // With extraSpin, 5 rewards and normalRewardCount 2, the main rewards are indices 0 and 1
        // and the bonus rewards are indices 2 to 4; without extraSpin, every reward is a main
        // reward.
        GachaPayloads.SlotOutcomeWire slot=slots.get(idx); RarityTier tier=RarityTier.parse(slot.presentationTier()); List<GachaPayloads.RewardWire> main=slot.extraSpin()?slot.rewards().subList(0,slot.normalRewardCount()):slot.rewards(); List<GachaPayloads.RewardWire> bonus=slot.extraSpin()?slot.rewards().subList(slot.normalRewardCount(),slot.rewards().size()):List.of();
        // Section height is a 26 px header, 24 px per row and, when there are bonus rewards, an 18
        // px label. With 2 main and 3 bonus rewards: 26 + 48 + 18 + 72 = 164.
        int sectionH=26+main.size()*24+(bonus.isEmpty()?0:18+bonus.size()*24); int sectionBottom=y+sectionH;
        graphics.fill(panelLeft+8,y,panelRight-8,sectionBottom,0xD0282828);
        graphics.fill(panelLeft+10,y+2,panelRight-10,y+20,tier.argb());
        Component rollLabel = Component.translatable("screen.gachaworks.roll_number", idx+1);
        graphics.drawString(font,rollLabel,panelLeft+16,y+7,0xFFFFFF);
        int rowY=y+26; for (GachaPayloads.RewardWire reward:main) rowY=renderRewardRow(graphics,reward,panelLeft,panelRight,rowY,mouseX,mouseY);
        if (!bonus.isEmpty()) { graphics.drawString(font,Component.translatable("screen.gachaworks.extra_spin_reward"),panelLeft+16,rowY+4,0xFFFFCC5C); rowY+=18; for(GachaPayloads.RewardWire reward:bonus) rowY=renderRewardRow(graphics,reward,panelLeft,panelRight,rowY,mouseX,mouseY); }
        // Returns the section's bottom edge; the caller adds the 6 px gap before the next section.
        return sectionBottom;
    }
    private int renderRewardRow(GuiGraphics graphics,GachaPayloads.RewardWire reward,int panelLeft,int panelRight,int y,int mouseX,int mouseY) {
        ItemStack stack=RewardStackDisplay.resolve(minecraft,reward);
        graphics.fill(panelLeft+12,y,panelRight-12,y+22,0x30FFFFFF);
        graphics.renderItem(stack,panelLeft+14,y+3);
        graphics.drawString(font,Component.literal(reward.count()+" × ").append(RewardStackDisplay.cardLabel(minecraft,stack)),panelLeft+34,y+7,0xFFFFFF);
        // The hover box is inclusive at both ends, so the 2 px gap below a row also counts as part
        // of it.
        if (mouseX>=panelLeft+12&&mouseX<=panelRight-12&&mouseY>=y&&mouseY<=y+22) hovered=stack;
        return y+24;
    }
    /**
     * Compares by declaration order among rarity-named tiers; VARIABLE only when no slot has one.
     */
    private RarityTier bestTier() { RarityTier best=RarityTier.VARIABLE; for(GachaPayloads.SlotOutcomeWire slot:slots){ RarityTier t=RarityTier.parse(slot.presentationTier()); if(t!=RarityTier.VARIABLE&&(best==RarityTier.VARIABLE||t.ordinal()>best.ordinal())) best=t; } return best; }
    /**
     * Must match renderSlotSection's row, label and header sizes, plus the 6 px gap after each
     * section; otherwise the scroll limit no longer matches what is drawn.
     */
    private int contentHeight() { int total=0; for(GachaPayloads.SlotOutcomeWire slot:slots){ int main=slot.extraSpin()?slot.normalRewardCount():slot.rewards().size(); int bonus=slot.extraSpin()?slot.rewards().size()-slot.normalRewardCount():0; total+=26+main*24+(bonus==0?0:18+bonus*24)+6; } return total; }
}
