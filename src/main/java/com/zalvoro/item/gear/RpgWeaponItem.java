/*
 * Defines a sword-based weapon item whose stats, traits and tooltip all come from the single
 * WeaponDef given at construction. Attribute modifiers are built from the def on first request and
 * cached on the item, so every stack of this item shares them. Right-click runs the first matching
 * trait, tested in a fixed order, through its server-side handler in the combat classes. The
 * swamp-spirit heal is written inline, and defs with none of the tested traits fall back to
 * SwordItem. Inventory ticks keep natural enchantments in place on the server and draw a glow for
 * the blood drinker on the client. Enchanting is refused when natural enchantments block it or
 * runes are present.
 */
package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.DarkWave;
import com.zalvoro.combat.DivineJudgment;
import com.zalvoro.combat.FrostPain;
import com.zalvoro.combat.HellHammer;
import com.zalvoro.combat.NaturalEnchantments;
import com.zalvoro.combat.NecromancyStaff;
import com.zalvoro.combat.Runes;
import com.zalvoro.combat.SpellStiletto;
import com.zalvoro.combat.VoidAnnihilation;
import com.zalvoro.entity.ThrownDaggerEntity;
import com.zalvoro.item.ItemLevels;
import com.zalvoro.item.LeveledItem;
import com.zalvoro.item.ManaFocus;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Talent;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

public class RpgWeaponItem extends SwordItem implements LeveledItem, ManaFocus {
    private final WeaponDef def;
    /**
     * Null until the first getDefaultAttributeModifiers call builds it, then reused for every
     * later call.
     */
    private ItemAttributeModifiers cached;

    public RpgWeaponItem(WeaponDef def, Item.Properties props) {
        // The tier comes from the def, and the stack size is forced to one whatever the caller's
        // properties said.
        super(def.tier, props.stacksTo(1));
        this.def = def;
    }

    public WeaponDef getDef() {
        return def;
    }

    @Override
    public int requiredLevel() {
        return def.level;
    }

    @Override
    public float manaCostMultiplier() {
        return def.manaCostMultiplier;
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        // The def never changes for this item, so the modifiers are computed once and the same
        // instance is returned for all stacks.
        if (cached == null) {
            // Minecraft adds these to the player's base values of 1 attack damage and 4 attack
            // speed. Subtracting those bases makes the totals equal the def: a def damage of 7
            // gives a +6 modifier and 7 in total, and a speed of 1.6 gives -2.4.
            ItemAttributeModifiers.Builder b = ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE,
                            new AttributeModifier(BASE_ATTACK_DAMAGE_ID, def.damage - 1.0,
                                    AttributeModifier.Operation.ADD_VALUE),
                            EquipmentSlotGroup.MAINHAND)
                    .add(Attributes.ATTACK_SPEED,
                            new AttributeModifier(BASE_ATTACK_SPEED_ID, def.speed - 4.0,
                                    AttributeModifier.Operation.ADD_VALUE),
                            EquipmentSlotGroup.MAINHAND);
            // The counter gives each held-stat modifier its own id, for example weapon.<def id>.0
            // and weapon.<def id>.1 for two stats, so that two stats on the same attribute do not
            // clash over one id.
            int i = 0;
            for (WeaponDef.HeldStat stat : def.heldStats()) {
                b.add(stat.attribute().get(), new AttributeModifier(
                                ZalvoRo.id("weapon." + def.id + "." + i++), stat.amount(), stat.op()),
                        EquipmentSlotGroup.MAINHAND);
            }
            this.cached = b.build();
        }
        return cached;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Traits are tested in this order and the first match wins, so a def with both FROST_BURST
        // and FIRE_BURST only ever bursts frost. On the client, or for a player that is not a
        // ServerPlayer, each branch just reports success; on the server the handler's own result
        // is returned as is.
        if (def.traits().contains(WeaponDef.Trait.FROST_BURST)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return FrostPain.burst(sp, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        if (def.traits().contains(WeaponDef.Trait.FIRE_BURST)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return HellHammer.burst(sp, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        if (def.traits().contains(WeaponDef.Trait.VOID_ANNIHILATION)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return VoidAnnihilation.release(sp, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        if (def.traits().contains(WeaponDef.Trait.DARK_WAVE)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return DarkWave.release(sp, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        if (def.traits().contains(WeaponDef.Trait.SPELL_STILETTO)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return SpellStiletto.use(sp, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        if (def.traits().contains(WeaponDef.Trait.RAISE_DEAD)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return NecromancyStaff.raise(sp, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        // Unlike the other branches, the hand is passed on along with the stack.
        if (def.traits().contains(WeaponDef.Trait.THROWING)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return ThrownDaggerEntity.throwFrom(sp, hand, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        if (def.traits().contains(WeaponDef.Trait.DIVINE_JUDGMENT)) {
            if (!level.isClientSide && player instanceof ServerPlayer sp) {
                return DivineJudgment.strike(sp, stack);
            }
            return InteractionResultHolder.success(stack);
        }
        // Defs with none of the traits tested above get ordinary SwordItem behaviour; everything
        // after this is the swamp-spirit cast.
        if (!def.traits().contains(WeaponDef.Trait.SWAMP_SPIRIT)) {
            return super.use(level, player, hand);
        }
        // The cast only runs on the server; the client gets success with no effect.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(stack);
        }
        // This check runs before any mana is taken, so a refused cast costs nothing; the message
        // shows the def's level in the action bar.
        if (!ItemLevels.meetsRequirement(sp, stack)) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.item_level_too_high", def.level)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        PlayerRpgData data = sp.getData(ModAttachments.PLAYER_DATA);
        if (com.zalvoro.magic.SpellCaster.refuseMagicless(sp)) {
            return InteractionResultHolder.fail(stack);
        }
        // Creative players and players with the ARTIFACT_AFFINITY talent neither need nor spend
        // mana.
        boolean free = sp.getAbilities().instabuild
                || data.getTalent() == Talent.ARTIFACT_AFFINITY;
        // At least 30 mana is needed: with 45 the cast goes ahead and leaves 15, while with 29.5
        // it fails and the mana is left untouched.
        if (!free && data.getMana() < 30f) {
            sp.displayClientMessage(Component.translatable("message.zalvoro.no_mana")
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        if (!free) {
            data.setMana(data.getMana() - 30f);
        }
        float power = com.zalvoro.magic.SpellHelper.power(sp);
        for (LivingEntity ally : com.zalvoro.magic.SpellHelper.alliesAround(sp, 8)) {
            com.zalvoro.magic.SpellHelper.heal(ally, 6f * power);
            ally.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 100, 0));
        }
        com.zalvoro.magic.SpellFx.castPose(sp, 1, 16);
        com.zalvoro.magic.SpellFx.circle(sp.serverLevel(), sp.position(),
                com.zalvoro.magic.Spell.School.SWAMP, 8, 30);
        sp.serverLevel().sendParticles(ParticleTypes.HAPPY_VILLAGER, sp.getX(), sp.getY() + 1,
                sp.getZ(), 30, 3, 1, 3, 0.1);
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 1f, 0.8f);
        // 300 ticks is a 15-second cooldown, and it is set on the item, so it covers every stack
        // of this weapon.
        sp.getCooldowns().addCooldown(this, 300);
        // Sends the changed mana to the client; this also runs for free casts.
        com.zalvoro.rpg.RpgSync.sync(sp);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.inventoryTick(stack, level, entity, slot, selected);
        // Only stacks that have a natural element are touched, and only on the server.
        if (!level.isClientSide && NaturalEnchantments.naturalElement(stack) != null) {
            NaturalEnchantments.ensure(stack);
        }
        // The glow is client-only and needs this exact stack object in the main or off hand, so a
        // blood drinker lying elsewhere in the inventory stays dark.
        if (level.isClientSide && this.def == WeaponDef.BLOOD_DRINKER
                && entity instanceof net.minecraft.world.entity.LivingEntity holder
                && (holder.getMainHandItem() == stack || holder.getOffhandItem() == stack)) {
            violetGlow(level, holder);
        }
    }

    /**
     * Spawns particles with addParticle, which only shows anything on a client level.
     */
    public static void violetGlow(Level level, net.minecraft.world.entity.LivingEntity holder) {
        var r = level.random;
        // Skips half of the calls, so on average dust appears on every other call and witch sparks
        // on one call in eight.
        if (r.nextInt(2) != 0) return;
        // Converts body yaw to radians. (fx, fz) is 0.5 forward and (sx, sz) is 0.4 sideways, so
        // at yaw 0 the point sits at x - 0.4, z + 0.5 from the holder.
        float yaw = holder.yBodyRot * ((float) Math.PI / 180f);
        double sx = -Math.cos(yaw) * 0.40;
        double sz = -Math.sin(yaw) * 0.40;
        double fx = -Math.sin(yaw) * 0.5;
        double fz = Math.cos(yaw) * 0.5;
        double x = holder.getX() + sx + fx;
        // Near the top of the bounding box: 0.95 of a 1.8-tall holder puts the point 1.71 above
        // the feet.
        double y = holder.getY() + holder.getBbHeight() * 0.95;
        double z = holder.getZ() + sz + fz;
        // Horizontal jitter is ±0.35. Vertical jitter runs from -0.21 to +0.49, because the random
        // value is offset by 0.3 rather than 0.5.
        level.addParticle(new net.minecraft.core.particles.DustParticleOptions(
                        new org.joml.Vector3f(0.62f, 0.22f, 0.95f), 1.1f),
                x + (r.nextDouble() - 0.5) * 0.7, y + (r.nextDouble() - 0.3) * 0.7,
                z + (r.nextDouble() - 0.5) * 0.7, 0, 0, 0);
        // One in four of the calls that passed the first roll also adds a slowly rising witch
        // particle.
        if (r.nextInt(4) == 0) {
            level.addParticle(net.minecraft.core.particles.ParticleTypes.WITCH,
                    x + (r.nextDouble() - 0.5) * 0.6, y + r.nextDouble() * 0.5,
                    z + (r.nextDouble() - 0.5) * 0.6, 0, 0.02, 0);
        }
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        // An enchantment is accepted only if natural enchantments don't block it, the stack has no
        // runes, and SwordItem would accept it.
        return !NaturalEnchantments.blocks(stack, enchantment)
                && !Runes.has(stack)
                && super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        // Uses the same three conditions as supportsEnchantment, so both enchanting checks turn
        // away the same enchantments.
        return !NaturalEnchantments.blocks(stack, enchantment)
                && !Runes.has(stack)
                && super.isPrimaryItemFor(stack, enchantment);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Stacks with a natural element glint even without ordinary enchantments.
        return NaturalEnchantments.naturalElement(stack) != null || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Lines are added in this order: blood drinker description, two-handed note, traits,
        // trait-specific lines, then on-hit effects.
        if (this.def == WeaponDef.BLOOD_DRINKER) {
            tooltip.add(Component.translatable("item.zalvoro.blood_drinker.desc")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (def.twoHanded()) {
            tooltip.add(Component.translatable("tooltip.zalvoro.two_handed")
                    .withStyle(ChatFormatting.GOLD));
        }
        for (WeaponDef.Trait trait : def.traits()) {
            // The key is the lower-case enum name, so FROST_BURST gives
            // weapon_trait.zalvoro.frost_burst; drawbacks show in red and other traits in aqua.
            String key = trait.name().toLowerCase(java.util.Locale.ROOT);
            tooltip.add(Component.literal("+ ")
                    .append(Component.translatable("weapon_trait.zalvoro." + key))
                    .withStyle(trait.isDrawback() ? ChatFormatting.RED : ChatFormatting.AQUA));
        }
        if (def.traits().contains(WeaponDef.Trait.FROST_BURST)) {
            // The frost line needs a viewing player and is left out when none is returned.
            net.minecraft.world.entity.player.Player viewer =
                    com.zalvoro.item.gear.GearClientBridge.localPlayer();
            if (viewer != null) {
                tooltip.add(com.zalvoro.combat.FrostPain.tooltip(stack, viewer));
            }
        }
        if (def.traits().contains(WeaponDef.Trait.SPELL_STILETTO)) {
            tooltip.add(com.zalvoro.combat.SpellStiletto.tooltip(stack));
        }
        for (WeaponDef.HitEffect hit : def.hitEffects()) {
            Holder<net.minecraft.world.effect.MobEffect> effect = hit.effect().get();
            Component name = Component.translatable(effect.value().getDescriptionId());
            // Amplifier 0 shows no numeral; amplifier 1 shows the level-2 translation, which
            // matches how the game numbers effect levels.
            if (hit.amplifier() > 0) {
                name = name.copy().append(" ").append(
                        Component.translatable("enchantment.level." + (hit.amplifier() + 1)));
            }
            // Duration is stored in ticks and shown in seconds with one decimal, so 70 ticks
            // prints 3.5.
            tooltip.add(Component.translatable("tooltip.zalvoro.on_hit", name,
                            String.format(java.util.Locale.ROOT, "%.1f", hit.duration() / 20.0))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
    }
}
