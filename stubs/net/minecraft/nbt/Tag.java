// Stand-in for Minecraft's NBT Tag: what a compound or a list holds under a name.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
}
