// Stand-in for Minecraft's player Inventory: slots 0-35 main, 36-39 armor (feet to head), 40 offhand.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Inventory {
    private final List<ItemStack> items = slots(36);
    /** armor */
    public final List<ItemStack> f_35975_ = slots(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = slots(1);

    private static List<ItemStack> slots(int size) {
        return Arrays.asList(Collections.nCopies(size, ItemStack.EMPTY).toArray(new ItemStack[0]));
    }

    private List<ItemStack> listOf(int slot) {
        return slot < 36 ? items : slot < 40 ? f_35975_ : f_35976_;
    }

    private int indexOf(int slot) {
        return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
    }

    /** getContainerSize */
    public int m_6643_() {
        return items.size() + f_35975_.size() + f_35976_.size();
    }

    /** getItem */
    public ItemStack m_8020_(int slot) {
        return listOf(slot).get(indexOf(slot));
    }

    /** setItem */
    public void m_6836_(int slot, ItemStack stack) {
        listOf(slot).set(indexOf(slot), stack);
    }

    /** add: into the first free main slot */
    public boolean m_36054_(ItemStack stack) {
        // The whole stack goes into the first empty main slot, even an empty stack, unlike
        // Minecraft, which tops up matching stacks first.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, stack);
                return true;
            }
        }
        return false;
    }

    /** clearContent: main, armor and offhand */
    public void m_6211_() {
        Collections.fill(items, ItemStack.EMPTY);
        Collections.fill(f_35975_, ItemStack.EMPTY);
        Collections.fill(f_35976_, ItemStack.EMPTY);
    }
}
