/*
 * Opens merchant and smith shops through NPC dialogue and drives them with menu clicks, checking
 * the prices shown, what lands in the inventory and the shard balance on the profile. Each shop
 * call talks to the NPC again, so the menu it returns reflects the shards and reputation set just
 * before.
 */
package io.melterix.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Merchant shops opened from the NPC dialogue; discount, goods, gear, too few shards. */
class ShopJobsTest extends NpcTalkTest {

    /** Right-clicks the NPC and picks "Показывай товар." in its dialogue. */
    private List<String> shop(String npcId) {
        return choose(talk(npcId), "Показывай товар.");
    }

    @Test
    void merchantSellsGoodsWithFactionDiscountOnlyForEnoughShards() {
        List<String> shop = shop("bregga");
        assertShown(shop, "[menu] ✦ Лавка · Брегга Златорукая");
        // With no shards, slot 19 is marked as unaffordable and clicking it buys nothing.
        assertShown(shop, "19: Золотые яблоки | Количество: 4 | Цена: 70 осколков | Не хватает осколков");
        run("click 19");
        assertEquals(0, player.getInventory().countItem(Items.GOLDEN_APPLE));

        // The admin shards command needs operator rights, so op comes first; the 300 trader
        // reputation is what the menu then shows as a 5% discount.
        run("op");
        run("/rpgadmin shards Steve 1000");
        profile().addReputation("traders", 300);
        shop = shop("bregga");
        assertShown(shop, "Ваша скидка: 5% | Отношение: Дружелюбный");
        // 70 less 5% is 66.5, shown as 67.
        assertShown(shop, "19: Золотые яблоки | Количество: 4 | Цена: 67 осколков | ▸ ЛКМ — купить");
        List<String> bought = run("click 19");
        assertEquals(4, player.getInventory().countItem(Items.GOLDEN_APPLE));
        // One click buys the whole stack of four for that single price: 1000 − 67 = 933.
        assertEquals(933, profile().soulShards);
        assertShown(bought, "[bar] куплено · golden_apple");
        assertShown(bought, "4: Душевные осколки: 933");
    }

    @Test
    void smithForgesGearAtPlayerLevelPlusTwo() {
        run("op");
        run("/rpgadmin shards Steve 300");
        List<String> shop = shop("torvald");
        // With the player at level 1, the rare sword order has item level 3.
        assertShown(shop, "19: Заказ: меч (Редкий) | Заказ на снаряжение | Редкость: Редкий | Уровень предмета: 3");
        assertShown(shop, "20: Заказ: меч (Эпический)");
        assertShown(shop, "25: Наковальня | Цена: 120 осколков");
        run("click 20");
        // Clicking the epic order leaves the balance at 300, so nothing was bought.
        assertEquals(300, profile().soulShards);
        run("click 19");
        // The rare order costs 220: 300 − 220 = 80.
        assertEquals(80, profile().soulShards);
        // The forged sword is in the first inventory slot, and its lore carries the rarity and the
        // item level.
        ItemStack sword = player.getInventory().getItem(0);
        assertEquals(Items.IRON_SWORD, sword.getItem());
        String lore = sword.get(DataComponents.LORE).lines().toString();
        assertTrue(lore.contains("Редкий") && lore.contains("Уровень предмета: 3"), lore);
    }
}
