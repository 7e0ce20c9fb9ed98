// Stand-in for Minecraft's LivingEntity: anything that can die.
package net.minecraft.world.entity;

public class LivingEntity {
}
