// Stand-in for NeoForge 21.1's @EventBusSubscriber (FML): a class whose static @SubscribeEvent methods the loader registers on the bus it names.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
    String modid() default "";

    Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

    /** As in NeoForge 21.1, a subscriber goes to the game bus unless it names the mod bus. */
    Bus bus() default Bus.GAME;

    enum Bus {
        /** NeoForge.EVENT_BUS. */
        GAME,
        /** The mod's own bus, which takes only IModBusEvent events. */
        MOD
    }
}
