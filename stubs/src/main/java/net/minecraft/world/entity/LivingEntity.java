// Stand-in for Minecraft 1.21.1's LivingEntity (host); the mod only names it as a placer.
package net.minecraft.world.entity;

public abstract class LivingEntity {
}
