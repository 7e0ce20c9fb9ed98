// Stand-in for Minecraft's AbstractContainerMenu, the menu a player has open.
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
    /** broadcastChanges: the stand-in has no client to send the changed slots to */
    public void m_38946_() {
    }
}
