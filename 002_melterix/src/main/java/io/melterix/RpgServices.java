package io.melterix;

import io.melterix.ability.AbilityEngine;
import io.melterix.combat.CombatService;
import io.melterix.data.ProfileStore;
import io.melterix.dialogue.DialogueService;
import io.melterix.feel.Feel;
import io.melterix.hud.HudService;
import io.melterix.npc.NpcService;
import io.melterix.progression.XpService;
import io.melterix.quest.QuestService;

/** Все сервисы мода в одной связке. */
public record RpgServices(
        ProfileStore store,
        XpService xp,
        AbilityEngine abilities,
        CombatService combat,
        QuestService quests,
        DialogueService dialogues,
        NpcService npcs,
        HudService hud,
        Feel feel) {}
