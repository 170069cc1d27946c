/*
 * Registers four Brigadier command trees on the server dispatcher: the player-facing /rpg menu
 * tree, /cast, /rpgdialog (which takes a dialogue token and option number), and the /rpgadmin
 * tree, which requires game-master permission. Each executor resolves its player, reads typed
 * arguments, and hands the work to a service from RpgServices or to BossService. The lambdas
 * capture the svc and bosses instances given to register, so every command later runs against
 * those same objects. Admin subcommands write PlayerProfile fields directly, then mark the profile
 * dirty and reapply derived state. Every executor in this file returns 1, whatever the outcome.
 */
package io.melterix.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import io.melterix.RpgServices;
import io.melterix.RpgText;
import io.melterix.ability.Abilities;
import io.melterix.ability.Ability;
import io.melterix.ability.AbilityUnlocks;
import io.melterix.boss.BossService;
import io.melterix.classes.Classes;
import io.melterix.data.PlayerProfile;
import io.melterix.loot.LootForge;
import io.melterix.loot.Rarity;
import io.melterix.npc.Npcs;
import io.melterix.progression.Levels;
import io.melterix.progression.StatEngine;
import io.melterix.quest.Quests;
import io.melterix.ui.AbilitiesGui;
import io.melterix.ui.CharacterGui;
import io.melterix.ui.JournalGui;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/** All commands: /rpg menu, /cast, /rpgadmin dev tooling, and the dialogue runner. */
public final class RpgCommands {

    /**
     * Static-only holder; the private constructor prevents instances.
     */
    private RpgCommands() {}

    /**
     * Adds the four root literals to the dispatcher; each builder below is fully assembled before
     * it is registered.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, RpgServices svc,
                                BossService bosses) {
        dispatcher.register(rpgRoot(svc, bosses));
        dispatcher.register(castCommand(svc));
        dispatcher.register(dialogCommand(svc));
        dispatcher.register(adminRoot(svc, bosses));
    }

    /**
     * A bare /rpg opens the character hub, and each literal child opens one specific screen.
     * "boss" takes a single-word id, so ids containing spaces cannot be typed here.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> rpgRoot(RpgServices svc, BossService bosses) {
        return literal("rpg")
                .executes(ctx -> {
                    // getPlayerOrException throws CommandSyntaxException when the source is not a
                    // player, such as the console or a command block, so Brigadier reports a
                    // failure instead of opening a menu.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    CharacterGui.openHub(p, svc);
                    return 1;
                })
                .then(literal("stats").executes(ctx -> {
                    CharacterGui.openStats(ctx.getSource().getPlayerOrException(), svc);
                    return 1;
                }))
                .then(literal("class").executes(ctx -> {
                    CharacterGui.openClasses(ctx.getSource().getPlayerOrException(), svc);
                    return 1;
                }))
                .then(literal("abilities").executes(ctx -> {
                    AbilitiesGui.open(ctx.getSource().getPlayerOrException(), svc);
                    return 1;
                }))
                .then(literal("quests").executes(ctx -> {
                    JournalGui.openQuests(ctx.getSource().getPlayerOrException(), svc);
                    return 1;
                }))
                .then(literal("factions").executes(ctx -> {
                    JournalGui.openFactions(ctx.getSource().getPlayerOrException(), svc);
                    return 1;
                }))
                .then(literal("bestiary").executes(ctx -> {
                    JournalGui.openBestiary(ctx.getSource().getPlayerOrException(), svc);
                    return 1;
                }))
                .then(literal("help").executes(ctx -> {
                    showHelp(ctx.getSource().getPlayerOrException());
                    return 1;
                }))
                .then(literal("boss")
                        .then(argument("id", StringArgumentType.word())
                                .suggests(bossSuggestions())
                                .executes(ctx -> summonBoss(ctx, svc, bosses))));
    }

    /**
     * Suggests every boss id from BossService.all(). It does not check the player's level or
     * whether a boss is already active; summon decides that.
     */
    private static SuggestionProvider<CommandSourceStack> bossSuggestions() {
        return (ctx, builder) -> {
            for (BossService.BossDef def : BossService.all()) builder.suggest(def.id());
            return builder.buildFuture();
        };
    }

    /**
     * Translates the summon outcome into a chat message. Three outcomes produce text here, and
     * every other result constant falls to default silently. The method returns 1 even when
     * summoning was refused, so the command result does not tell callers whether a boss appeared.
     */
    private static int summonBoss(CommandContext<CommandSourceStack> ctx, RpgServices svc,
                                  BossService bosses) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        String id = StringArgumentType.getString(ctx, "id");
        BossService.SummonResult result = bosses.summon(player, id);
        switch (result) {
            case UNKNOWN -> player.sendSystemMessage(RpgText.t(
                    "Неизвестный босс: " + id, RpgText.RED));
            case ALREADY_ACTIVE -> player.sendSystemMessage(RpgText.t(
                    "Этот босс уже призван кем-то на сервере.", RpgText.GOLD));
            case LOW_LEVEL -> {
                // The boss definition is looked up again only to print its required level. If the
                // lookup returns null, the message shows "?" instead of throwing.
                BossService.BossDef def = BossService.def(id);
                player.sendSystemMessage(RpgText.t("Нужен "
                        + (def == null ? "?" : def.requiredPlayerLevel()) + " уровень персонажа.", RpgText.RED));
            }
            // Covers every result not named above, including success, without sending a message
            // from this method.
            default -> { }
        }
        return 1;
    }

    /**
     * Sends a header, one clickable line per command, two hint lines for the R and G cast keys, a
     * note about quest givers at spawn, and a closing divider.
     */
    private static void showHelp(ServerPlayer p) {
        p.sendSystemMessage(RpgText.header("Хроники Колоса", RpgText.GOLD));
        line(p, "/rpg", "меню персонажа");
        line(p, "/rpg stats", "характеристики и их распределение");
        line(p, "/rpg class", "выбор класса (с 3 уровня)");
        line(p, "/rpg abilities", "способности и слоты быстрого каста");
        line(p, "/rpg quests", "журнал заданий");
        line(p, "/rpg factions", "репутация фракций");
        line(p, "/rpg bestiary", "бестиарий");
        line(p, "/cast <способность>", "применить способность");
        p.sendSystemMessage(RpgText.t("  Прокачка: ", RpgText.WHITE)
                .append(RpgText.bold("/rpg", RpgText.ICE))
                .append(RpgText.t(" — лист персонажа (не в инвентаре).", RpgText.WHITE)));
        p.sendSystemMessage(RpgText.t("  Каст: ", RpgText.WHITE)
                .append(RpgText.bold("R", RpgText.PURPLE))
                .append(RpgText.t(" применяет активный слот, ", RpgText.WHITE))
                .append(RpgText.bold("G", RpgText.GOLD))
                .append(RpgText.t(" листает слоты. Запасной вариант: присед+F.", RpgText.WHITE)));
        p.sendSystemMessage(RpgText.t("  Квестодатели стоят у точки возрождения — нажмите на них правой кнопкой.", RpgText.GRAY));
        p.sendSystemMessage(RpgText.divider());
    }

    /**
     * The click target is chosen from the first word of cmd. For "/cast <способность>" the first
     * word is "/cast", so clicking runs "/rpg abilities". For "/rpg stats" the first word is
     * "/rpg", so clicking runs the full text "/rpg stats".
     */
    private static void line(ServerPlayer p, String cmd, String desc) {
        p.sendSystemMessage(RpgText.t("  ", RpgText.DARK)
                // "/cast" needs an argument, so clicking its entry opens the abilities menu instead.
                .append(RpgText.click(cmd, RpgText.ICE,
                        cmd.split(" ")[0].equals("/cast") ? "/rpg abilities" : cmd, "Выполнить"))
                .append(RpgText.t(" — " + desc, RpgText.GRAY)));
    }

    /**
     * The suggestion lambda uses getPlayer, which can return null, instead of
     * getPlayerOrException. The null check then gives non-player sources an empty suggestion list
     * without failing.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> castCommand(RpgServices svc) {
        return literal("cast")
                .then(argument("ability", StringArgumentType.word())
                        .suggests((ctx, b) -> {
                            ServerPlayer p = ctx.getSource().getPlayer();
                            if (p != null) {
                                PlayerProfile prof = svc.store().get(p);
                                // Only abilities that pass both filters are suggested:
                                // availableFor the profile and held according to hasAbility. The
                                // executor does no such filtering and passes any typed word to
                                // cast.
                                for (Ability a : svc.abilities().availableFor(prof))
                                    if (prof.hasAbility(a.id)) b.suggest(a.id);
                            }
                            return b.buildFuture();
                        })
                        .executes(ctx -> {
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            String id = StringArgumentType.getString(ctx, "ability");
                            // cast returns an outcome, and reportCast turns it into feedback for
                            // the player. The id is passed to both calls, so the report can refer
                            // to the ability that was attempted.
                            var r = svc.abilities().cast(p, id);
                            svc.abilities().reportCast(p, id, r);
                            return 1;
                        }));
    }

    /**
     * token accepts any integer, and option must be at least 0, as enforced by the argument type.
     * Both values go unchanged to dialogues().choose, which alone decides whether the pair is
     * valid for this player.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> dialogCommand(RpgServices svc) {
        return literal("rpgdialog")
                .then(argument("token", IntegerArgumentType.integer())
                        .then(argument("option", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    svc.dialogues().choose(p,
                                            IntegerArgumentType.getInteger(ctx, "token"),
                                            IntegerArgumentType.getInteger(ctx, "option"));
                                    return 1;
                                })));
    }

    /**
     * The requires call sits on the root literal, so every subcommand below inherits the
     * game-master permission check. Sources without that permission cannot see or run any part of
     * the tree.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> adminRoot(RpgServices svc, BossService bosses) {
        return literal("rpgadmin")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(literal("npc")
                        .then(literal("place").then(argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    Npcs.all().forEach(d -> b.suggest(d.id));
                                    return b.buildFuture();
                                })
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    // The NPC is placed relative to the executing player. The id
                                    // is passed through without being checked against Npcs.all()
                                    // here.
                                    svc.npcs().placeAt(p, StringArgumentType.getString(ctx, "id"));
                                    return 1;
                                })))
                        .then(literal("remove").then(argument("id", StringArgumentType.word())
                                .executes(ctx -> {
                                    // remove reports whether an NPC with that id was found, and
                                    // that result selects between the two feedback messages.
                                    boolean ok = svc.npcs().remove(ctx.getSource().getServer(),
                                            StringArgumentType.getString(ctx, "id"));
                                    ctx.getSource().sendSystemMessage(RpgText.t(
                                            ok ? "NPC удалён." : "NPC не найден.", RpgText.GRAY));
                                    return 1;
                                })))
                        .then(literal("redeploy").executes(ctx -> {
                            // verify is run against the whole server, and the success message is
                            // sent unconditionally afterwards.
                            svc.npcs().verify(ctx.getSource().getServer());
                            ctx.getSource().sendSystemMessage(RpgText.t("NPC проверены и восстановлены.", RpgText.GREEN));
                            return 1;
                        }))
                        .then(literal("defaults").executes(ctx -> {
                            // The placement keys are copied into an array first, so the loop never
                            // walks the live key set while remove runs against the same
                            // placements. After clearing, the defaults are placed and then
                            // verified, in that order.
                            for (String id : svc.npcs().placements().keySet().toArray(String[]::new)) {
                                svc.npcs().remove(ctx.getSource().getServer(), id);
                            }
                            svc.npcs().placeDefaults(ctx.getSource().getServer());
                            svc.npcs().verify(ctx.getSource().getServer());
                            ctx.getSource().sendSystemMessage(RpgText.t("NPC расставлены у спавна.", RpgText.GREEN));
                            return 1;
                        }))
                        .then(literal("list").executes(ctx -> {
                            // One line per placement: the id followed by its coordinates rounded
                            // to whole numbers.
                            svc.npcs().placements().forEach((id, pl) ->
                                    ctx.getSource().sendSystemMessage(RpgText.t(
                                            id + " → " + Math.round(pl.x) + " " + Math.round(pl.y) + " " + Math.round(pl.z),
                                            RpgText.GRAY)));
                            return 1;
                        })))
                .then(literal("xp").then(argument("player", EntityArgument.player())
                        .then(argument("amount", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                                    // The argument type guarantees amount ≥ 1. The Russian reason
                                    // text is passed to award together with the amount.
                                    svc.xp().award(t, IntegerArgumentType.getInteger(ctx, "amount"), "команда администратора");
                                    return 1;
                                }))))
                .then(literal("level").then(argument("player", EntityArgument.player())
                        .then(argument("value", IntegerArgumentType.integer(1, Levels.MAX_LEVEL))
                                .executes(ctx -> {
                                    ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                                    PlayerProfile prof = svc.store().get(t);
                                    int v = IntegerArgumentType.getInteger(ctx, "value");
                                    // Skill points are granted only for levels gained. Setting
                                    // level 8 on a level-5 profile adds 3 × POINTS_PER_LEVEL.
                                    // Lowering the level adds nothing because of Math.max, and
                                    // points already unspent are kept. XP within the level is
                                    // reset to 0.
                                    prof.unspentPoints += Math.max(0, v - prof.level) * Levels.POINTS_PER_LEVEL;
                                    prof.level = v;
                                    prof.xp = 0;
                                    // Stats, ability unlocks and quest state are refreshed after
                                    // the new level is written, because each of these calls reads
                                    // the profile as changed here.
                                    svc.store().markDirty(prof);
                                    StatEngine.apply(t, prof);
                                    AbilityUnlocks.sync(t, prof, svc);
                                    svc.quests().onLevelChanged(t);
                                    ctx.getSource().sendSystemMessage(RpgText.t("Уровень установлен: " + v, RpgText.GREEN));
                                    return 1;
                                }))))
                .then(literal("shards").then(argument("player", EntityArgument.player())
                        .then(argument("amount", IntegerArgumentType.integer())
                                .executes(ctx -> {
                                    ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                                    PlayerProfile prof = svc.store().get(t);
                                    // A negative amount subtracts shards, and the result is
                                    // clamped at zero. For example, 10 + (−25) gives 0. The int
                                    // argument is widened into the long sum before the clamp.
                                    prof.soulShards = Math.max(0L, prof.soulShards + IntegerArgumentType.getInteger(ctx, "amount"));
                                    svc.store().markDirty(prof);
                                    ctx.getSource().sendSystemMessage(RpgText.t("Осколков теперь: " + prof.soulShards, RpgText.PURPLE));
                                    return 1;
                                }))))
                .then(literal("loot").then(argument("level", IntegerArgumentType.integer(1, 60))
                        .then(argument("rarity", StringArgumentType.word())
                                .suggests((ctx, b) -> {
                                    // Rarity names are suggested in lowercase using Locale.ROOT,
                                    // so the suggested text does not change with the server's
                                    // default locale.
                                    for (Rarity r : Rarity.values()) b.suggest(r.name().toLowerCase(Locale.ROOT));
                                    return b.buildFuture();
                                })
                                .executes(ctx -> {
                                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                                    var stack = LootForge.forge(
                                            p.level().getRandom(),
                                            IntegerArgumentType.getInteger(ctx, "level"),
                                            Rarity.byName(StringArgumentType.getString(ctx, "rarity")));
                                    // If the inventory cannot take the forged stack, it is dropped
                                    // at the player's position instead of being lost.
                                    if (!p.addItem(stack)) p.drop(stack, false);
                                    return 1;
                                }))))
                .then(literal("reset").then(argument("player", EntityArgument.player())
                        .executes(ctx -> {
                            ServerPlayer t = EntityArgument.getPlayer(ctx, "player");
                            PlayerProfile prof = svc.store().get(t);
                            prof.level = 1;
                            prof.xp = 0;
                            prof.clazz = null;
                            prof.unspentPoints = 0;
                            prof.abilityRanks.clear();
                            prof.abilityBar.clear();
                            prof.selectedSlot = 0;
                            prof.activeQuests.clear();
                            prof.completedQuests.clear();
                            prof.flags.remove("story_choice");
                            prof.attributes.clear();
                            // normalize runs after the clears, so it sees the emptied collections
                            // and the null class before the profile is saved and stats are
                            // reapplied.
                            prof.normalize();
                            svc.store().markDirty(prof);
                            StatEngine.apply(t, prof);
                            ctx.getSource().sendSystemMessage(RpgText.t(
                                    "Профиль сброшен: " + t.getGameProfile().name(), RpgText.GOLD));
                            return 1;
                        })))
                .then(literal("info").executes(ctx -> {
                    // Reports the sizes of the class, ability, quest, NPC and boss registries,
                    // which gives a quick check of what was loaded.
                    ctx.getSource().sendSystemMessage(RpgText.t(
                            "Kolos RPG · классов: " + Classes.all().size()
                                    + ", способностей: " + Abilities.all().size()
                                    + ", квестов: " + Quests.all().size()
                                    + ", NPC: " + Npcs.all().size()
                                    + ", боссов: " + BossService.all().size(), RpgText.ICE));
                    return 1;
                }));
    }
}
