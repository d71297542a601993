/*
 * Capsule color skins, each tied to an id in the gachaworks namespace whose path is the lower-case
 * color, with lookup back from an id.
 */
package com.obdavo.gachaworks.machine;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public enum CapsuleSkin {
    RED("red"),
    BLUE("blue"),
    YELLOW("yellow"),
    GREEN("green"),
    BLACK("black"),
    CYAN("cyan"),
    ORANGE("orange"),
    PINK("pink"),
    PURPLE("purple");

    private final ResourceLocation definitionId;

    CapsuleSkin(String id) {
        definitionId = ResourceLocation.fromNamespaceAndPath("gachaworks", id);
    }

    public ResourceLocation definitionId() {
        return definitionId;
    }

    public static Optional<CapsuleSkin> fromDefinitionId(ResourceLocation definitionId) {
        // Null or unknown ids give an empty Optional.
        return Arrays.stream(values()).filter(skin -> skin.definitionId.equals(definitionId)).findFirst();
    }

    public static String supportedDefinitionIds() {
        // Joins all ids as "gachaworks:red, gachaworks:blue, ..."; orElseThrow would fire only on
        // an empty enum.
        return Arrays.stream(values())
                .map(skin -> skin.definitionId.toString())
                .reduce((first, second) -> first + ", " + second)
                .orElseThrow();
    }
}
