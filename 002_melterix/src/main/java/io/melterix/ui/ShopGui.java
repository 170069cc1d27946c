/*
 * Builds and runs a chest-style shop where a player spends the soul shards stored in their profile
 * on an NPC's wares. open renders the header, asks stockFor for the merchant's list and turns each
 * entry into a button priced after the faction discount. A click runs buy, which checks the
 * balance again, creates the item, takes the shards, marks the profile dirty and calls open again
 * so balance and affordability lines are redrawn. Gear entries are distinguished from plain goods
 * only by a non-null rarity.
 */
package io.melterix.ui;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import io.melterix.RpgText;
import io.melterix.data.PlayerProfile;
import io.melterix.data.ProfileStore;
import io.melterix.faction.Faction;
import io.melterix.feel.Feel;
import io.melterix.loot.Affix;
import io.melterix.loot.LootForge;
import io.melterix.loot.Rarity;
import io.melterix.npc.Npcs;
import io.melterix.util.Fx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Лавка торговцев: стоимость зависит от отношения к фракции, ассортимент — от торговца. */
public final class ShopGui {

    /**
     * One shop line; gearRarity and target are both null for plain goods, and a non-null
     * gearRarity is what makes buy forge a random-affix item instead of a plain stack.
     */
    private record Entry(Item item, int count, long price, String name,
                         Rarity gearRarity, Affix.Target target) {

        static Entry goods(Item item, int count, long price, String name) {
            return new Entry(item, count, price, name, null, null);
        }

        /**
         * Gear is always a single piece, so count is fixed at 1.
         */
        static Entry gear(Item item, long price, String name, Rarity rarity, Affix.Target target) {
            return new Entry(item, 1, price, name, rarity, target);
        }
    }

    private ShopGui() {
    }

    public static void open(ServerPlayer player, Npcs.NpcDef npc, ProfileStore store) {
        PlayerProfile profile = store.get(player);
        SimpleGui gui = GuiKit.chest(player, "Лавка · " + npc.name, npc.color);
        GuiKit.frame(gui, DyeColor.GREEN);

        // The discount comes from reputation with the merchant's own faction, so the same player
        // can see different prices at different merchants.
        double discount = Faction.discount(profile.reputation(npc.factionId));
        gui.setSlot(4, GuiKit.label(Items.AMETHYST_SHARD,
                RpgText.bold("Душевные осколки: " + RpgText.big(profile.soulShards), RpgText.PURPLE),
                GuiKit.lore("Ваша скидка: " + RpgText.percent(discount),
                        "Отношение: " + Faction.standing(profile.reputation(npc.factionId)).title(),
                        "",
                        "Осколки падают с элитных врагов",
                        "и даются за задания.")).build());

        List<Entry> stock = stockFor(npc, profile);
        // Both bounds are checked because stock may be longer than the fourteen button slots; any
        // extra entries are silently not shown.
        for (int i = 0; i < stock.size() && i < SLOTS.length; i++) {
            Entry entry = stock.get(i);
            // Discount is applied and rounded, with a floor of 1; e.g. base 220 at a 0.1 discount
            // gives round(198.0) = 198, while a discount of 1.0 would give 0 and be raised to 1.
            long price = Math.max(1, Math.round(entry.price() * (1.0 - discount)));
            gui.setSlot(SLOTS[i], entryButton(player, store, profile, npc, entry, price).build());
        }
        GuiKit.close(gui, player);
        gui.open();
    }

    /**
     * Two rows of seven slots, columns 1 to 7 of the third and fourth rows of a nine-wide chest
     * grid.
     */
    private static final int[] SLOTS = {19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34};

    private static GuiElementBuilder entryButton(ServerPlayer player, ProfileStore store,
                                                 PlayerProfile profile, Npcs.NpcDef npc,
                                                 Entry entry, long price) {
        List<Component> lore = new ArrayList<>();
        // Gear shows rarity and the level it will be forged at; goods show a quantity line only
        // when more than one is sold.
        if (entry.gearRarity() != null) {
            lore.add(RpgText.t("Заказ на снаряжение", RpgText.GRAY));
            lore.add(RpgText.t("Редкость: " + entry.gearRarity().title, entry.gearRarity().color));
            lore.add(RpgText.t("Уровень предмета: " + gearLevel(profile), RpgText.ICE));
            lore.add(RpgText.t("Аффиксы подбираются случайно", RpgText.DARK));
        } else if (entry.count() > 1) {
            lore.add(RpgText.t("Количество: " + entry.count(), RpgText.GRAY));
        }
        lore.add(Component.empty());
        lore.add(RpgText.t("Цена: " + RpgText.big(price) + " осколков", RpgText.PURPLE));
        // Affordability is judged once when the button is built, so it can go stale; buy repeats
        // the check on click.
        lore.add(profile.soulShards >= price
                ? RpgText.t("▸ ЛКМ — купить", RpgText.GREEN)
                : RpgText.t("Не хватает осколков", RpgText.RED));
        return GuiKit.button(entry.item(),
                RpgText.bold(entry.name(), RpgText.ICE), lore,
                () -> buy(player, store, profile, npc, entry, price));
    }

    private static void buy(ServerPlayer player, ProfileStore store, PlayerProfile profile,
                            Npcs.NpcDef npc, Entry entry, long price) {
        // Re-check at click time, since the balance shown in the lore may no longer hold.
        if (profile.soulShards < price) {
            Fx.sound(player, SoundEvents.VILLAGER_NO, 0.8f, 1.0f);
            return;
        }
        ItemStack stack;
        if (entry.gearRarity() != null) {
            stack = LootForge.decorate(new ItemStack(entry.item()), player.level().getRandom(),
                    gearLevel(profile), entry.gearRarity(), entry.target());
        } else {
            stack = new ItemStack(entry.item(), entry.count());
        }
        // The copy keeps the item's name for the message, because adding to the inventory can use
        // up the original stack.
        ItemStack bought = stack.copy();
        // Anything that does not fit in the inventory is dropped at the player instead of being
        // lost.
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
        profile.soulShards -= price;
        store.markDirty(profile);
        Fx.sound(player, SoundEvents.VILLAGER_YES, 0.9f, 1.1f);
        Fx.sound(player, SoundEvents.AMETHYST_BLOCK_CHIME, 0.7f, 1.4f);
        Feel.overlay(player, RpgText.t("куплено · ", RpgText.GREEN).append(bought.getHoverName()));
        // Reopening rebuilds every button so prices, balance and the buy/can't-afford lines match
        // the new shard count.
        open(player, npc, store);
    }

    /**
     * Gear is forged two levels above the player, never below 1; e.g. profile level 5 gives item
     * level 7.
     */
    private static int gearLevel(PlayerProfile profile) {
        return Math.max(1, profile.level + 2);
    }

    private static List<Entry> stockFor(Npcs.NpcDef npc, PlayerProfile profile) {
        List<Entry> stock = new ArrayList<>();
        // Only the merchant with id "torvald" sells forged gear and materials; every other id gets
        // the same general goods list.
        if (npc.id.equals("torvald")) {
            // Снаряжение на заказ со случайными аффиксами и материалы
            stock.add(Entry.gear(Items.IRON_SWORD, 220, "Заказ: меч (Редкий)",
                    Rarity.RARE, Affix.Target.WEAPON));
            stock.add(Entry.gear(Items.DIAMOND_SWORD, 650, "Заказ: меч (Эпический)",
                    Rarity.EPIC, Affix.Target.WEAPON));
            stock.add(Entry.gear(Items.NETHERITE_SWORD, 1800, "Заказ: меч (Легендарный)",
                    Rarity.LEGENDARY, Affix.Target.WEAPON));
            stock.add(Entry.gear(Items.IRON_CHESTPLATE, 260, "Заказ: нагрудник (Редкий)",
                    Rarity.RARE, Affix.Target.ARMOR));
            stock.add(Entry.gear(Items.DIAMOND_CHESTPLATE, 700, "Заказ: нагрудник (Эпический)",
                    Rarity.EPIC, Affix.Target.ARMOR));
            stock.add(Entry.gear(Items.NETHERITE_HELMET, 1600, "Заказ: шлем (Легендарный)",
                    Rarity.LEGENDARY, Affix.Target.ARMOR));
            stock.add(Entry.goods(Items.ANVIL, 1, 120, "Наковальня"));
            stock.add(Entry.goods(Items.IRON_INGOT, 16, 60, "Железные слитки"));
            stock.add(Entry.goods(Items.DIAMOND, 4, 240, "Алмазы"));
        } else {
            // Остальные торговцы — общий ассортимент
            stock.add(Entry.goods(Items.GOLDEN_APPLE, 4, 70, "Золотые яблоки"));
            stock.add(Entry.goods(Items.ENCHANTED_GOLDEN_APPLE, 1, 500, "Зачарованное золотое яблоко"));
            stock.add(Entry.goods(Items.ENDER_PEARL, 8, 90, "Жемчуг Края"));
            stock.add(Entry.goods(Items.EXPERIENCE_BOTTLE, 16, 110, "Пузырьки опыта"));
            stock.add(Entry.goods(Items.TOTEM_OF_UNDYING, 1, 900, "Тотем бессмертия"));
            stock.add(Entry.goods(Items.COOKED_BEEF, 32, 40, "Жареная говядина"));
            stock.add(Entry.goods(Items.ARROW, 64, 45, "Стрелы"));
            stock.add(Entry.goods(Items.TNT, 8, 130, "Динамит"));
            stock.add(Entry.goods(Items.EMERALD, 16, 100, "Изумруды"));
        }
        return stock;
    }
}
