/*
 * A main-hand staff for the server player that raises attack damage, spell power and max mana, and
 * cuts mana costs through ManaFocus. Its use fires seven magic arrows at enemies in a cone in
 * front of the player. Use checks the level requirement first, and a successful volley puts the
 * item on a 200-tick cooldown.
 */
package com.zalvoro.item;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttributes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Guild Staff: sebzés-, varázserő- és mana-bónusz főkézben, használatkor nyílcsokrot lő. */
public class GuildStaffItem extends Item implements LeveledItem, ManaFocus {

    /**
     * Built on first request and then reused, so every stack of this item shares the same modifier
     * set.
     */
    private ItemAttributeModifiers modifiers;

    public GuildStaffItem(Properties properties) {
        super(properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        if (modifiers == null) {
            // Main hand only: +7 attack damage under the base attack damage id, +0.5 spell power
            // and +200 max mana, all added flat.
            modifiers = ItemAttributeModifiers.builder()
                    .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(
                                    BASE_ATTACK_DAMAGE_ID, 7.0D, AttributeModifier.Operation.ADD_VALUE),
                            EquipmentSlotGroup.MAINHAND)
                    .add(ModAttributes.SPELL_POWER, new AttributeModifier(ZalvoRo.id("guild_staff_power"),
                            0.50D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .add(ModAttributes.MAX_MANA, new AttributeModifier(ZalvoRo.id("guild_staff_mana"),
                            200D, AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                    .build();
        }
        return modifiers;
    }

    @Override
    public int requiredLevel() { return 60; }

    /** 25%-kal kisebb mana-költség. */
    @Override
    public float manaCostMultiplier() { return 0.75F; }

    @Override
    public boolean isFoil(ItemStack stack) { return true; }

    /** 7 mágikus nyíl a kúpban lévő ellenségekre, 200 tick cooldownnal. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client returns success without acting; the volley runs only on the server.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
        if (!ItemLevels.meetsRequirement(sp, stack)) {
            sp.displayClientMessage(Component.translatable(
                            "message.zalvoro.item_level_too_high", this.requiredLevel())
                    .withStyle(ChatFormatting.RED), true);
            // A level failure returns before the cooldown, so no cooldown is applied.
            return InteractionResultHolder.fail(stack);
        }
        // Collects enemies in a cone in front of the player, using the arguments 32.0 and 45.0.
        List<LivingEntity> targets = SpellHelper.enemiesInCone(
                sp, 32.0, 45.0);
        // Drops every entity for which AllyUtil.ownerStrikes returns true.
        targets.removeIf(e -> AllyUtil.ownerStrikes(sp, e));
        float power = SpellHelper.power(sp);
        for (int i = 0; i < 7; i++) {
            // Targets are assigned round-robin: with 3 targets, arrows 0 to 6 go to targets
            // 0,1,2,0,1,2,0. With no targets, each arrow is shot with a null target.
            LivingEntity t = targets.isEmpty() ? null : targets.get(i % targets.size());
            // The offset runs from -0.36 at i=0 to +0.36 at i=6, with the middle arrow at zero.
            double spread = (i - 3) * 0.12;
            // The offset is added to x and subtracted from z, and a fixed 0.15 is added upward to
            // the look vector.
            Vec3 dir = sp.getLookAngle().add(spread, 0.15, -spread);
            // Each arrow's damage scales with spell power, for example 6.0 × 1.5 = 9.0.
            SpellProjectile.shoot(sp, SpellProjectile.Kind.MAGIC_ARROW, 6.0f * power, dir, 0.9f, t);
        }
        level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                SoundEvents.ILLUSIONER_CAST_SPELL, SoundSource.PLAYERS, 1.0F, 0.7F);
        sp.getCooldowns().addCooldown(this, 200);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.guild_staff.desc")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
