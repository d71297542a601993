/*
 * Machine color skins, each with a serialized name and a gachaworks id sharing its path, resolved
 * back from an id with gachaworks:standard treated as RED.
 */
package com.obdavo.gachaworks.machine;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringRepresentable;

public enum MachineSkin implements StringRepresentable {
    RED("red"),
    BLUE("blue"),
    YELLOW("yellow"),
    GREEN("green"),
    BLACK("black"),
    CYAN("cyan"),
    ORANGE("orange"),
    PINK("pink"),
    PURPLE("purple");

    /**
     * Matches no constant's id, so fromDefinitionId checks it before searching the constants.
     */
    private static final ResourceLocation LEGACY_STANDARD = id("standard");

    /**
     * Serves both as the StringRepresentable name and as the id path.
     */
    private final String id;
    private final ResourceLocation definitionId;

    MachineSkin(String id) {
        this.id = id;
        this.definitionId = id(id);
    }

    @Override
    public String getSerializedName() {
        return id;
    }

    public ResourceLocation definitionId() {
        return definitionId;
    }

    public static Optional<MachineSkin> fromDefinitionId(ResourceLocation definitionId) {
        if (LEGACY_STANDARD.equals(definitionId)) {
            return Optional.of(RED);
        }
        // Null or unknown ids give an empty Optional.
        return Arrays.stream(values()).filter(skin -> skin.definitionId.equals(definitionId)).findFirst();
    }

    public static String supportedDefinitionIds() {
        // Lists the nine constant ids only; gachaworks:standard is accepted by fromDefinitionId
        // but not listed.
        return Arrays.stream(values())
                .map(skin -> skin.definitionId.toString())
                .reduce((first, second) -> first + ", " + second)
                .orElseThrow();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("gachaworks", path);
    }
}
