// Stand-in for Minecraft's ItemStack: a count of one item id.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack("minecraft:air", 0);

    private final String id;
    private final int count;

    public ItemStack(String id, int count) {
        this.id = id;
        this.count = count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == EMPTY || count <= 0 || id.equals("minecraft:air");
    }

    /** copy */
    public ItemStack m_41777_() {
        return m_41619_() ? EMPTY : new ItemStack(id, count);
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag tag) {
        tag.putString("id", id);
        tag.m_128405_("Count", count);
        return tag;
    }

    /** of: the stack saved in the tag */
    public static ItemStack m_41712_(CompoundTag tag) {
        return new ItemStack(tag.getString("id"), tag.m_128451_("Count")).m_41777_();
    }

    @Override
    public String toString() {
        return count + " " + id;
    }
}
