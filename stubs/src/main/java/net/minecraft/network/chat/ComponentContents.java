// Stand-in for Minecraft's ComponentContents: what a component says before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** Stand-in: the contents as plain text, translations resolved. */
    String resolve();
}
