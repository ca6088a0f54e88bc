// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private Component displayName;
    private List<Component> lore = new ArrayList<>();
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private final PersistentDataContainer data = new PersistentDataContainer();

    public Component displayName() { return displayName; }
    public void displayName(Component name) { this.displayName = name; }
    public void lore(List<? extends Component> lore) { this.lore = new ArrayList<>(lore); }

    /**
     * ignoreLevelRestriction is ignored, so any level is stored. Paper returns false for a level
     * outside the enchantment's range unless the restriction is ignored.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    /** The name and enchantments as plain text, for the console. */
    @Override
    public String toString() {
        String name = displayName == null ? "" : "\"" + PlainTextComponentSerializer.plainText().serialize(displayName) + "\"";
        return name + (enchants.isEmpty() ? "" : " " + enchants);
    }
}
