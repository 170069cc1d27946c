/*
 * Holds a quest definition whose fields are set once from a Builder. Its stages are kept as an
 * immutable copy. Builder starts from defaults (empty summary, levels 1, paper icon, an empty
 * reward) and appends stages in call order, so stage indices follow the order of the stage calls.
 * Rewards assembles a Reward the same way and keeps item grants in order. emptyIndex supplies an
 * insertion-ordered map for looking up quests by id.
 */
package io.melterix.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/** A quest definition — immutable once built. */
public final class Quest {
    public enum Kind {
        MAIN("Сюжет", 0xFFC94A),
        SIDE("Побочный", 0x5AA9FF),
        FACTION("Фракционный", 0xB56BFF),
        REPEATABLE("Повторяемый", 0x6BE86B);

        public final String title;
        public final int color;

        Kind(String title, int color) {
            this.title = title;
            this.color = color;
        }
    }

    public final String id;
    public final String title;
    public final String summary;
    public final Kind kind;
    public final int recommendedLevel;
    public final int minLevel;
    public final String giverNpc;    // npc id, or null
    public final String turnInNpc;   // defaults to giverNpc
    public final String requiredQuest; // prerequisite quest id, or null
    public final String factionId;   // faction id, or null
    public final List<Stage> stages;
    public final Reward reward;
    public final Item icon;

    public record Stage(String description, String hint, List<Objective> objectives) {
    }

    public record Reward(long xp, long shards, String factionId, int reputation,
                         List<ItemReward> items, String unlocksQuest) {
    }

    /** An item grant, optionally with item level, rarity and custom name. */
    public record ItemReward(Item item, int count, int itemLevel, String rarity, String customName) {
    }

    private Quest(Builder b) {
        this.id = b.id;
        this.title = b.title;
        this.summary = b.summary;
        this.kind = b.kind;
        this.recommendedLevel = b.recommendedLevel;
        this.minLevel = b.minLevel;
        this.giverNpc = b.giverNpc;
        // When no turn-in NPC is given, the quest is handed in to the giver, which may itself be
        // null.
        this.turnInNpc = b.turnInNpc == null ? b.giverNpc : b.turnInNpc;
        this.requiredQuest = b.requiredQuest;
        this.factionId = b.factionId;
        // Copying means that later stage calls on the same builder do not change a quest that was
        // already built.
        this.stages = List.copyOf(b.stages);
        this.reward = b.reward;
        this.icon = b.icon;
    }

    public Stage stage(int index) {
        // An out-of-range index returns null instead of throwing, so callers must check the
        // result.
        return index < 0 || index >= stages.size() ? null : stages.get(index);
    }

    public int stageCount() {
        return stages.size();
    }

    public static Builder builder(String id, String title, Kind kind) {
        return new Builder(id, title, kind);
    }

    public static final class Builder {
        private final String id;
        private final String title;
        private final Kind kind;
        private String summary = "";
        private int recommendedLevel = 1;
        private int minLevel = 1;
        private String giverNpc;
        private String turnInNpc;
        private String requiredQuest;
        private String factionId;
        private Item icon = Items.PAPER;
        private final List<Stage> stages = new ArrayList<>();
        /**
         * The default reward grants nothing, so a quest without a reward call is still valid.
         */
        private Reward reward = new Reward(0, 0, null, 0, List.of(), null);

        private Builder(String id, String title, Kind kind) {
            this.id = id;
            this.title = title;
            this.kind = kind;
        }

        public Builder summary(String s) {
            this.summary = s;
            return this;
        }

        /**
         * The two levels are stored as given, with no check that min is at most recommended.
         */
        public Builder levels(int recommended, int min) {
            this.recommendedLevel = recommended;
            this.minLevel = min;
            return this;
        }

        public Builder npc(String giver, String turnIn) {
            this.giverNpc = giver;
            this.turnInNpc = turnIn;
            return this;
        }

        public Builder requires(String questId) {
            this.requiredQuest = questId;
            return this;
        }

        public Builder faction(String factionId) {
            this.factionId = factionId;
            return this;
        }

        public Builder icon(Item i) {
            this.icon = i;
            return this;
        }

        public Builder stage(String description, String hint, Objective... objectives) {
            // List.of rejects null objectives. Calling with no objectives gives the stage an empty
            // list.
            this.stages.add(new Stage(description, hint, List.of(objectives)));
            return this;
        }

        public Builder reward(Reward r) {
            this.reward = r;
            return this;
        }

        public Quest build() {
            return new Quest(this);
        }
    }

    /** Tiny helper for constructing a Reward inline. */
    public static final class Rewards {
        /**
         * Unset values stay at 0 or null, which build passes through as no XP, no shards and no
         * reputation.
         */
        private long xp;
        private long shards;
        private String factionId;
        private int reputation;
        private String unlocks;
        private final List<ItemReward> items = new ArrayList<>();

        public static Rewards of() {
            return new Rewards();
        }

        public Rewards xp(long xp) {
            this.xp = xp;
            return this;
        }

        public Rewards shards(long shards) {
            this.shards = shards;
            return this;
        }

        /**
         * Only one faction is held, so a second call replaces the first.
         */
        public Rewards reputation(String factionId, int amount) {
            this.factionId = factionId;
            this.reputation = amount;
            return this;
        }

        public Rewards item(Item item, int qty) {
            // A plain item grant has item level 0 and no rarity or custom name.
            this.items.add(new ItemReward(item, qty, 0, null, null));
            return this;
        }

        /** One gear piece at the given item level, optionally named. */
        public Rewards gear(Item item, int itemLevel, String rarity, String customName) {
            this.items.add(new ItemReward(item, 1, itemLevel, rarity, customName));
            return this;
        }

        public Rewards unlocks(String questId) {
            this.unlocks = questId;
            return this;
        }

        public Reward build() {
            // Copying the items means that later item or gear calls on this helper do not change a
            // Reward already built.
            return new Reward(xp, shards, factionId, reputation, List.copyOf(items), unlocks);
        }
    }

    /** Empty insertion-ordered quest index. */
    public static Map<String, Quest> emptyIndex() {
        // A new map is returned on each call, and iteration follows the order in which quests were
        // put.
        return new LinkedHashMap<>();
    }
}
