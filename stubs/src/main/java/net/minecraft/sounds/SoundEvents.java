// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.sounds;

import com.google.common.collect.ImmutableList;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla sound events the mod names, registered as minecraft:<id>. */
public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Only the sounds listed here are registered, while the game registers every vanilla sound
     * event.
     */
    public static final SoundEvent ALLAY_ITEM_TAKEN = register("allay_item_taken");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = register("amethyst_block_hit");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst_block_resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = register("amethyst_cluster_break");
    public static final SoundEvent ANVIL_LAND = register("anvil_land");
    public static final SoundEvent ANVIL_PLACE = register("anvil_place");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = registerHolder("armor_equip_leather");
    public static final SoundEvent ARROW_HIT = register("arrow_hit");
    public static final SoundEvent ARROW_SHOOT = register("arrow_shoot");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon_activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon_power_select");
    public static final SoundEvent BLAZE_AMBIENT = register("blaze_ambient");
    public static final SoundEvent BLAZE_DEATH = register("blaze_death");
    public static final SoundEvent BLAZE_HURT = register("blaze_hurt");
    public static final SoundEvent BLAZE_SHOOT = register("blaze_shoot");
    public static final SoundEvent BOOK_PAGE_TURN = register("book_page_turn");
    public static final SoundEvent CHAIN_BREAK = register("chain_break");
    public static final SoundEvent CHAIN_HIT = register("chain_hit");
    public static final SoundEvent CHAIN_PLACE = register("chain_place");
    public static final SoundEvent CHEST_OPEN = register("chest_open");
    public static final SoundEvent CROSSBOW_SHOOT = register("crossbow_shoot");
    public static final SoundEvent ELDER_GUARDIAN_AMBIENT = register("elder_guardian_ambient");
    public static final SoundEvent ELDER_GUARDIAN_CURSE = register("elder_guardian_curse");
    public static final SoundEvent ELDER_GUARDIAN_DEATH = register("elder_guardian_death");
    public static final SoundEvent ELDER_GUARDIAN_HURT = register("elder_guardian_hurt");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("enchantment_table_use");
    public static final SoundEvent ENDERMAN_TELEPORT = register("enderman_teleport");
    public static final SoundEvent END_PORTAL_SPAWN = register("end_portal_spawn");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker_prepare_summon");
    public static final SoundEvent FIRECHARGE_USE = register("firecharge_use");
    public static final SoundEvent FIREWORK_ROCKET_LARGE_BLAST = register("firework_rocket_large_blast");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = register("firework_rocket_launch");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = registerHolder("generic_explode");
    public static final SoundEvent GENERIC_SPLASH = register("generic_splash");
    public static final SoundEvent GLASS_BREAK = register("glass_break");
    public static final SoundEvent GLASS_HIT = register("glass_hit");
    public static final SoundEvent GLASS_PLACE = register("glass_place");
    public static final SoundEvent ILLUSIONER_MIRROR_MOVE = register("illusioner_mirror_move");
    public static final SoundEvent ILLUSIONER_PREPARE_BLINDNESS = register("illusioner_prepare_blindness");
    public static final SoundEvent ILLUSIONER_PREPARE_MIRROR = register("illusioner_prepare_mirror");
    public static final SoundEvent IRON_DOOR_CLOSE = register("iron_door_close");
    public static final SoundEvent IRON_DOOR_OPEN = register("iron_door_open");
    public static final SoundEvent IRON_GOLEM_ATTACK = register("iron_golem_attack");
    public static final SoundEvent IRON_GOLEM_DEATH = register("iron_golem_death");
    public static final SoundEvent IRON_GOLEM_HURT = register("iron_golem_hurt");
    public static final SoundEvent IRON_GOLEM_REPAIR = register("iron_golem_repair");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = register("iron_trapdoor_close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = register("iron_trapdoor_open");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning_bolt_impact");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = registerHolder("note_block_hat");
    public static final SoundEvent PHANTOM_FLAP = register("phantom_flap");
    public static final SoundEvent PISTON_CONTRACT = register("piston_contract");
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player_attack_crit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player_attack_sweep");
    public static final SoundEvent PLAYER_HURT_FREEZE = register("player_hurt_freeze");
    public static final SoundEvent PLAYER_LEVELUP = register("player_levelup");
    public static final SoundEvent PORTAL_TRAVEL = register("portal_travel");
    public static final SoundEvent POWDER_SNOW_PLACE = register("powder_snow_place");
    public static final Holder<SoundEvent> RAID_HORN = registerHolder("raid_horn");
    public static final SoundEvent RAVAGER_ROAR = register("ravager_roar");
    public static final SoundEvent ROOTED_DIRT_BREAK = register("rooted_dirt_break");
    public static final SoundEvent SCULK_SHRIEKER_SHRIEK = register("sculk_shrieker_shriek");
    public static final SoundEvent SHIELD_BLOCK = register("shield_block");
    public static final SoundEvent SHIELD_BREAK = register("shield_break");
    public static final SoundEvent TNT_PRIMED = register("tnt_primed");
    public static final SoundEvent TOTEM_USE = register("totem_use");
    public static final SoundEvent TRIDENT_HIT = register("trident_hit");
    public static final Holder<SoundEvent> TRIDENT_THUNDER = registerHolder("trident_thunder");
    public static final SoundEvent TRIPWIRE_CLICK_ON = register("tripwire_click_on");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = registerHolder("ui_button_click");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = register("ui_toast_challenge_complete");
    public static final SoundEvent WARDEN_ATTACK_IMPACT = register("warden_attack_impact");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("warden_sonic_charge");
    public static final SoundEvent WITHER_AMBIENT = register("wither_ambient");
    public static final SoundEvent WITHER_SHOOT = register("wither_shoot");
    public static final SoundEvent WITHER_SPAWN = register("wither_spawn");
    /**
     * The game names these minecraft:item.goat_horn.sound.0 to 7, not goat_horn_sound_0 to 7 as
     * here.
     */
    public static final ImmutableList<Holder<SoundEvent>> GOAT_HORN_SOUND_VARIANTS = ImmutableList.of(
            registerHolder("goat_horn_sound_0"), registerHolder("goat_horn_sound_1"), registerHolder("goat_horn_sound_2"),
            registerHolder("goat_horn_sound_3"), registerHolder("goat_horn_sound_4"), registerHolder("goat_horn_sound_5"),
            registerHolder("goat_horn_sound_6"), registerHolder("goat_horn_sound_7"));

    /**
     * Each id here is the lower-case field name, such as minecraft:allay_item_taken; the game uses
     * dotted names such as minecraft:entity.allay.item_taken, so locations read from these events
     * differ from the real ones.
     */
    private static SoundEvent register(String id) {
        ResourceLocation rl = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, rl, SoundEvent.createVariableRangeEvent(rl));
    }

    private static Holder<SoundEvent> registerHolder(String id) { return BuiltInRegistries.SOUND_EVENT.wrapAsHolder(register(id)); }
}
