// Stand-in for Minecraft's ServerPlayer: a name, a UUID, an inventory and the messages received.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ServerPlayer extends LivingEntity {
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory();
    /** containerMenu */
    public final AbstractContainerMenu f_36096_ = new AbstractContainerMenu();
    public final List<String> messages = new ArrayList<>();

    public ServerPlayer(String name) {
        this.name = name;
        // The UUID comes from the bare name here, unlike Minecraft, where it comes from the
        // player's game profile.
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getName */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) {
        messages.add(message.getString());
    }
}
