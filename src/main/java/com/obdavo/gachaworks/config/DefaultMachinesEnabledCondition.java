/*
 * A stateless data-loading condition that passes when the server config enables the bundled
 * machines. Its codec holds no fields and always decodes to the shared INSTANCE.
 */
package com.obdavo.gachaworks.config;

import com.mojang.serialization.MapCodec;

import net.neoforged.neoforge.common.conditions.ICondition;

/**
 * Project-specific data condition controlled by the server config.
 */
public record DefaultMachinesEnabledCondition() implements ICondition {

    public static final DefaultMachinesEnabledCondition INSTANCE = new DefaultMachinesEnabledCondition();
    public static final MapCodec<DefaultMachinesEnabledCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public boolean test(IContext context) {
        // Goes through defaultMachinesEnabled, which falls back to the declared default of true
        // while the config spec is not yet loaded.
        return ServerConfig.defaultMachinesEnabled();
    }

    @Override
    public MapCodec<DefaultMachinesEnabledCondition> codec() {
        return CODEC;
    }
}
