package com.zalvoro.rpg;

import com.mojang.authlib.properties.Property;
import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.CreatureRace;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModEffects;
import com.zalvoro.tomb.ActorUniformItem;
import com.zalvoro.tomb.SakaarsActorEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

// Doppelganger metamorphosis. A Doppelganger MEMORIZES a creature or player it studies and can later assume that
// form: its copied attributes (scaled by copy()), its shown model and its shown armour. Forms are remembered by KEY
// and persist.
//
// Stat scaling: formStat = copiedStat * copy(p), where copy = COPY + PER_UNIFORM_PIECE * pieces of the Uniform worn.
// A form is a one-time snapshot taken at memorize time.

public final class DoppelgangerForms {

    /** Base fraction of a copied form's value a Doppelganger gets before ranks. */
    public static final float COPY = 0.80f;
    /** The Uniform's rank bonus: every worn piece adds this much (full set → 0.9). */
    public static final float PER_UNIFORM_PIECE = 0.025f;
    /**
     * The full-set figure: 0.80 + 4·0.025 = 0.90.
     */
    public static final float UNIFORM_COPY = COPY + 4 * PER_UNIFORM_PIECE;
    public static final double MEMORIZE_RANGE = 5;           // in blocks
    public static final int SEAL_TICKS = 20 * 60;            // seal duration after being dispelled
    private static final String MODIFIER_PREFIX = "doppel/";

    private DoppelgangerForms() {}

    /** This Doppelganger's current stat-copy fraction (rank from the Uniform). */
    public static float copy(Player p) {
        // Example: two Uniform pieces give 0.80 + 2·0.025 = 0.85.
        return COPY + PER_UNIFORM_PIECE * ActorUniformItem.pieces(p);
    }

    private static PlayerRpgData data(Player p) { return p.getData(ModAttachments.PLAYER_DATA); }

    // ------------------------------------------------------------------- gates

    /** A Doppelganger player, by race. */
    public static boolean isDoppelganger(@Nullable Player p) {
        return p != null && data(p).getRace() == Race.DOPPELGANGER;
    }

    /**
     * Currently identical to the race check.
     */
    public static boolean ignoresClassRestrictions(@Nullable Player p) {
        return isDoppelganger(p);
    }

    public static boolean transformed(Player p) { return data(p).activeDoppelForm() != null; }

    /** Effective level — while transformed, at the COPIED creature's level scaled for this Doppelganger's ranks. */
    public static int passiveLevel(Player p) {
        PlayerRpgData d = data(p);
        CompoundTag form = d.activeDoppelForm();
        return form == null ? d.getLevel()
                : Math.max(1, (int) Math.floor(form.getInt("level") * copy(p)));
    }

    // -------------------------------------------------------------- copy sets

    /** The attributes copied from a form; movement and attack speed only when the source is a player. */
    public static List<Holder<Attribute>> copied(boolean player) {
        List<Holder<Attribute>> out = new ArrayList<>(List.of(
                Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE, Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS,
                Attributes.KNOCKBACK_RESISTANCE,
                ModAttributes.MAX_MANA, ModAttributes.MANA_REGEN,
                ModAttributes.SPELL_POWER, ModAttributes.SPECIAL_POWER, ModAttributes.PHYSICAL_POWER,
                ModAttributes.PHYSICAL_RESISTANCE, ModAttributes.MAGIC_RESISTANCE, ModAttributes.DODGE_CHANCE,
                ModAttributes.STATUS_RESISTANCE));
        // Callers that touch modifiers pass true, so the speed attributes are always among those
        // cleared.
        if (player) { out.add(Attributes.MOVEMENT_SPEED); out.add(Attributes.ATTACK_SPEED); }
        return out;
    }

    /** Public NBT key for an attribute. */
    public static String attrKey(Holder<Attribute> attr) { return id(attr); }

    private static String id(Holder<Attribute> attr) {
        ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(attr.value());
        return key == null ? "" : key.toString();
    }

    private static ResourceLocation modifierId(Holder<Attribute> attr) {
        // ':' is not allowed in a resource path, so the attribute's namespace separator becomes
        // '_'.
        return ZalvoRo.id(MODIFIER_PREFIX + id(attr).replace(':', '_'));
    }

    /** An attribute's value with equipment modifiers (matched by id), Curios modifiers and our own doppel modifiers
     *  left out. NaN if the entity lacks the attribute. */
    public static double withoutEquipment(LivingEntity e, Holder<Attribute> attr) {
        return withoutEquipment(e, attr, false);
    }

    /** With factor set, only the multiplier those same modifiers apply on top of the base and flat amounts. */
    private static double withoutEquipment(LivingEntity e, Holder<Attribute> attr, boolean factor) {
        AttributeInstance inst = e.getAttribute(attr);
        if (inst == null) return Double.NaN;
        Set<ResourceLocation> gear = new HashSet<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = e.getItemBySlot(slot);
            if (!stack.isEmpty()) stack.forEachModifier(slot,
                    (a, m) -> { if (a.equals(attr)) gear.add(m.id()); });
        }
        double base = inst.getBaseValue(), add = 0, mulBase = 0, mulTotal = 1;
        for (AttributeModifier m : inst.getModifiers()) {
            ResourceLocation mid = m.id();
            // Gear is matched by modifier id alone, so any other modifier sharing an id with a
            // worn item's modifier is dropped too.
            if (gear.contains(mid)) continue;
            if (mid.getNamespace().equals("curios")) continue;                       // Curios trinkets
            // Skips ids built by modifierId only if ZalvoRo.id yields the "zalvoro" namespace, so
            // prefix and namespace must stay in agreement.
            if (mid.getNamespace().equals("zalvoro") && mid.getPath().startsWith(MODIFIER_PREFIX)) continue; // our own masks
            switch (m.operation()) {
                case ADD_VALUE -> add += m.amount();
                case ADD_MULTIPLIED_BASE -> mulBase += m.amount();
                // Each total multiplier compounds. Two of +0.5 give 1.5·1.5 = 2.25.
                case ADD_MULTIPLIED_TOTAL -> mulTotal *= 1 + m.amount();
            }
        }
        // Factor mode returns only the multiplier part, (1+ΣmulBase)·Π(1+mulTotal), used by apply
        // to turn a wanted total into a flat amount.
        if (factor) return (1 + mulBase) * mulTotal;
        double v = (base + add) * (1 + mulBase) * mulTotal;
        // Clamped to the attribute's range; the factor path is not clamped.
        return attr.value().sanitizeValue(v);
    }

    /** What a Doppelganger can memorize: any creature except armor stands, the Ender Dragon, the Wither, the Warden
     *  and boss or mini-boss mobs. */
    public static boolean canCopy(LivingEntity e) {
        EntityType<?> t = e.getType();
        if (t == EntityType.ARMOR_STAND || t == EntityType.ENDER_DRAGON
                || t == EntityType.WITHER || t == EntityType.WARDEN) return false;
        // Bosses and mini-bosses are refused on top of the listed vanilla types.
        return !MobLevelEvents.isBoss(e) && !MobLevelEvents.isMiniBoss(e);
    }

    /** Snapshot a form off a living creature: identity, level, class, race, spells (players only), attributes without
     *  equipment, skill ranks, armour and, for a player, the skin texture. */
    public static CompoundTag snapshot(LivingEntity t) {
        CompoundTag f = new CompoundTag();
        String type = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(t.getType()));
        boolean player = t instanceof Player;
        // All mobs of one type share a key, while each player and custom NPC gets its own.
        f.putString("key", player ? "player:" + t.getUUID()
                : t instanceof CustomNpcEntity ? "npc:" + t.getUUID() : "mob:" + type);     // players are unique identities rather than shared species rows
        f.putString("kind", player ? "player" : t instanceof CustomNpcEntity ? "npc" : "mob");
        f.putString("type", type);
        f.putString("name", t.getName().getString());
        f.putInt("level", Passives.level(t));

        // -- class, race and spells (spells from players only) --
        RpgClass cls = t instanceof Player p ? data(p).getOwnRpgClass() : Passives.cls(t);
        f.putString("class", cls == null ? "" : cls.id);
        SubRace sub = RacialEvents.subRace(t);
        f.putString("subrace", sub == null ? "" : sub.id);
        ListTag spells = new ListTag();
        Race race = CreatureRace.of(t);
        f.putString("race", race == null ? "" : race.id);
        if (t instanceof Player p) {
            for (String s : data(p).getLearnedSpells()) spells.add(StringTag.valueOf(s));
            for (String s : data(p).getCopiedSpells()) spells.add(StringTag.valueOf(s));
            f.putInt("skinColor", data(p).getSkinColor());
        }
        f.put("spells", spells);

        // -- stats (without equipment) --
        CompoundTag attrs = new CompoundTag();
        for (Holder<Attribute> a : copied(player)) {
            double v = withoutEquipment(t, a);
            if (!Double.isNaN(v)) attrs.putDouble(id(a), v);
        }
        // mobs hold their combat profile as out-of-band sheets, not attributes — lift them into the snapshot
        if (!player && !(t instanceof CustomNpcEntity) && t instanceof Mob mob) {
            int[] s = MobLevelEvents.stats(mob);
            sheet(attrs, ModAttributes.PHYSICAL_POWER,    MobStats.get(s, Skill.PHY_ATK) * Skill.PHY_ATK.perPoint);
            sheet(attrs, ModAttributes.PHYSICAL_RESISTANCE, MobStats.get(s, Skill.PHY_DEF) * Skill.PHY_DEF.perPoint);
            // Agility has a fixed 0.0025 dodge per point, so 40 points give 0.1.
            sheet(attrs, ModAttributes.DODGE_CHANCE,      MobStats.get(s, Skill.AGILITY) * 0.0025);
            sheet(attrs, ModAttributes.SPELL_POWER,       MobStats.get(s, Skill.MAG_ATK) * Skill.MAG_ATK.perPoint);
            sheet(attrs, ModAttributes.MAGIC_RESISTANCE,  MobStats.get(s, Skill.MAG_DEF) * Skill.MAG_DEF.perPoint);
            sheet(attrs, ModAttributes.STATUS_RESISTANCE, MobStats.get(s, Skill.RESIST) * Skill.RESIST.perPoint);
            sheet(attrs, ModAttributes.SPECIAL_POWER,     MobStats.get(s, Skill.SPECIAL) * Skill.SPECIAL.perPoint);
        }
        f.put("attrs", attrs);

        // -- raw skill ranks; a player is read through StatsManager.visibleRank --
        int[] stats = new int[Skill.values().length];
        if (t instanceof Player p) for (Skill s : Skill.values()) stats[s.ordinal()] = StatsManager.visibleRank(data(p), s);
        else if (t instanceof CustomNpcEntity npc) for (Skill s : Skill.values()) stats[s.ordinal()] = npc.skillRank(s);
        else if (t instanceof Mob mob) stats = MobLevelEvents.stats(mob).clone();
        f.putIntArray("stats", stats);

        // -- armour (shown only; the Doppelganger's real gear is untouched) --
        ListTag armor = new ListTag();
        // Empty slots are still written, so list index i always matches ARMOR_SLOTS[i]; shownArmor
        // relies on that order.
        for (EquipmentSlot slot : ARMOR_SLOTS) armor.add(t.getItemBySlot(slot).saveOptional(t.registryAccess()));
        f.put("armor", armor);

        // -- the player's skin texture property, taken off the live game profile
        if (t instanceof ServerPlayer sp) {
            // Only the first "textures" property is kept; without one the form has no skin fields.
            Property tex = sp.getGameProfile().getProperties().get("textures").stream().findFirst().orElse(null);
            if (tex != null) {
                f.putString("skin", tex.value());
                if (tex.signature() != null) f.putString("skinSig", tex.signature());
            }
        }
        return f;
    }

    private static void sheet(CompoundTag attrs, Holder<Attribute> a, double value) {
        // A real attribute read above wins; the sheet value only fills an attribute the mob lacks.
        if (!attrs.contains(id(a))) attrs.putDouble(id(a), value);
    }

    // --------------------------------------------------------------- memorize

    /** Study the creature under the crosshair and memorize its form. */
    public static boolean memorize(ServerPlayer p) {
        LivingEntity target = SpellHelper.lookTarget(p, MEMORIZE_RANGE, false);
        if (target == null) { p.displayClientMessage(Component.translatable("message.zalvoro.doppel_no_target"), true); return false; }
        if (!canCopy(target)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.doppel_cannot_copy", target.getName())
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        PlayerRpgData d = data(p);
        CompoundTag form = snapshot(target);
        if (!d.putDoppelForm(form)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.doppel_memory_full",
                    45).withStyle(ChatFormatting.RED), true);
            return false;
        }
        p.displayClientMessage(Component.translatable("message.zalvoro.doppel_memorized", target.getName(),
                d.getDoppelForms().size(), 45).withStyle(ChatFormatting.AQUA), true);
        p.serverLevel().sendParticles(ParticleTypes.ENCHANT, target.getX(), target.getY(0.6), target.getZ(),
                20, 0.3, 0.5, 0.3, 0.4);
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ILLUSIONER_PREPARE_MIRROR,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        RpgSync.sync(p);
        return true;
    }

    // -------------------------------------------------------------- transform

    /** A form key becomes that form; empty drops back to true form; "forget:<key>" removes a remembered form. */
    public static void choose(ServerPlayer p, String key) {
        if (!isDoppelganger(p)) return;
        if (key.startsWith("forget:")) {
            String k = key.substring("forget:".length());
            // Forgetting the worn form reverts first so its modifiers don't outlive the snapshot.
            if (k.equals(data(p).getDoppelActive())) revert(p, false);
            if (data(p).removeDoppelForm(k)) RpgSync.sync(p);
            return;
        }
        // An empty key reverts with particles, sound and message; forget-driven reverts are
        // silent.
        if (key.isEmpty()) revert(p, true); else transform(p, key);
    }

    /** Assume a memorized form. The racial cycle's shapeshift form is dropped — two animal forms can't overlap. */
    public static boolean transform(ServerPlayer p, String key) {
        PlayerRpgData d = data(p);
        CompoundTag form = d.doppelForm(key);
        // Choosing the form already worn, or an unknown key, does nothing and returns false before
        // the seal check.
        if (form == null || key.equals(d.getDoppelActive())) return false;
        if (p.hasEffect(ModEffects.METAMORPHOSIS_SEAL)) {
            p.displayClientMessage(Component.translatable("message.zalvoro.doppel_sealed")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        // Health ratio is taken before any stat changes. The max(1, …) guards against division by
        // zero. Example: 15/20 = 0.75; with a new max of 32 health becomes 24.
        float ratio = p.getHealth() / Math.max(1f, p.getMaxHealth());
        // The active key must be set before apply, since apply reads activeDoppelForm. Refresh
        // runs first so the delta is measured against fresh base stats.
        d.setDoppelActive(key);
        dropRacialForm(p);
        StatsManager.refresh(p);
        apply(p);
        // Floor of 1 so assuming a weaker form can never kill.
        p.setHealth(Math.max(1f, ratio * p.getMaxHealth()));
        p.serverLevel().sendParticles(ParticleTypes.POOF, p.getX(), p.getY(0.5), p.getZ(), 30, 0.4, 0.8, 0.4, 0.02);
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                SoundSource.PLAYERS, 1f, 0.9f);
        p.displayClientMessage(Component.translatable("message.zalvoro.doppel_transformed",
                form.getString("name")), true);
        RpgSync.sync(p);
        return true;
    }

    /** Back to the true form, keeping HP proportion (a revert can't be a heal exploit). */
    public static void revert(ServerPlayer p, boolean announce) {
        PlayerRpgData d = data(p);
        // Not transformed: no stat work, effects or sync.
        if (d.getDoppelActive().isEmpty()) return;
        float ratio = p.getHealth() / Math.max(1f, p.getMaxHealth());
        d.setDoppelActive("");
        dropRacialForm(p);
        clearModifiers(p);
        StatsManager.refresh(p);
        // Skipped for a dead player (the onDeath path) so a revert cannot bring health back above
        // zero.
        if (p.isAlive()) p.setHealth(Math.max(1f, ratio * p.getMaxHealth()));
        if (announce) {
            p.serverLevel().sendParticles(ParticleTypes.POOF, p.getX(), p.getY(0.5), p.getZ(), 30, 0.4, 0.8, 0.4, 0.02);
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ILLUSIONER_MIRROR_MOVE,
                    SoundSource.PLAYERS, 1f, 0.7f);
            p.displayClientMessage(Component.translatable("message.zalvoro.doppel_true_form"), true);
        }
        RpgSync.sync(p);
    }

    private static void dropRacialForm(ServerPlayer p) {
        if (RacialEvents.form(p) != RacialForm.NONE) RacialEvents.setForm(p, RacialForm.NONE, 0);
    }

    /** Push the active form's stats onto the player as ONE transient modifier per attribute
     *  (own value + delta = copied·copy). Idempotent: re-applying just rewrites the amounts. */
    static void apply(ServerPlayer p) {
        CompoundTag form = data(p).activeDoppelForm();
        if (form == null) { clearModifiers(p); return; }
        CompoundTag attrs = form.getCompound("attrs");
        boolean player = form.getString("kind").equals("player");
        // Walks the full set including speeds even for mob forms, so speed modifiers left from an
        // earlier player form get removed.
        for (Holder<Attribute> a : copied(true)) {
            AttributeInstance inst = p.getAttribute(a);
            if (inst == null) continue;
            ResourceLocation mid = modifierId(a);
            // movement/attack speed carry over only from a copied player
            if (!attrs.contains(id(a)) || (!player && (a == Attributes.MOVEMENT_SPEED || a == Attributes.ATTACK_SPEED))) {
                inst.removeModifier(mid);
                continue;
            }
            double target = attrs.getDouble(id(a)) * copy(p);
            // Own value leaves out gear, Curios and our doppel modifiers, so re-applying never
            // stacks on the previous delta. Worn equipment still adds on top of the copied value.
            double own = withoutEquipment(p, a);
            double mul = withoutEquipment(p, a, true);
            // Scales the gap back through the multipliers so that the flat amount lands exactly on
            // target once they act. Example: copied max health 40 at copy 0.8 gives a target of
            // 32. With own base+flat 10 and factor 2, own is 20, so delta is (32-20)/2 = 6, and
            // (10+6)*2 = 32. A factor of 0 would divide by zero; the raw gap is used instead.
            double delta = mul == 0 ? target - own : (target - own) / mul;   // flat amount before the multipliers act on it
            AttributeModifier cur = inst.getModifier(mid);
            // Only rewrites the modifier when the amount moved by 1e-4 or more, so the
            // once-a-second reapply is usually a no-op.
            if (cur == null || !(Math.abs(cur.amount() - delta) < 1.0E-4))
                inst.addOrUpdateTransientModifier(new AttributeModifier(mid, delta, AttributeModifier.Operation.ADD_VALUE));
        }
        // Clamp in case the form lowered max health below current health.
        if (p.getHealth() > p.getMaxHealth()) p.setHealth(p.getMaxHealth());
    }

    private static void clearModifiers(ServerPlayer p) {
        for (Holder<Attribute> a : copied(true)) {
            AttributeInstance inst = p.getAttribute(a);
            if (inst != null) inst.removeModifier(modifierId(a));
        }
    }

    /** Armour slots recorded in a form's snapshot. */
    public static final EquipmentSlot[] ARMOR_SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    // ------------------------------------------------------------- shown data

    /** The armour recorded in the active form's snapshot, one stack per armour slot. */
    public static List<ItemStack> shownArmor(ServerPlayer p) {
        CompoundTag form = data(p).activeDoppelForm();
        if (form == null) return List.of();
        // 10 is the NBT compound tag type. Missing entries are padded with empty stacks, so the
        // result always has four entries once a form is active.
        ListTag list = form.getList("armor", 10);
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < ARMOR_SLOTS.length; i++)
            out.add(i < list.size()
                    ? ItemStack.parseOptional(p.registryAccess(), list.getCompound(i)) : ItemStack.EMPTY);
        return out;
    }

    /** The look of the active form: the encoded identity for a copied player, otherwise the entity type. */
    public static String shown(ServerPlayer p) {
        CompoundTag form = data(p).activeDoppelForm();
        if (form == null) return "";
        if (form.getString("kind").equals("player")) return playerLook(form);
        return form.getString("type");                       // a copied mob wears that species' flesh
    }

    /** The player look encoding: uuid, name, skin, skin signature, race, subrace and skin colour (-1 if none). */
    public static String playerLook(CompoundTag form) {
        String key = form.getString("key");
        // Non-player keys give an empty uuid field.
        String uuid = key.startsWith("player:") ? key.substring("player:".length()) : "";
        return "player|" + uuid + "|" + form.getString("name") + "|" + form.getString("skin") + "|"
                + form.getString("skinSig") + "|" + form.getString("race") + "|" + form.getString("subrace") + "|"
                + (form.contains("skinColor") ? form.getInt("skinColor") : -1);
    }

    // ------------------------------------------------------------------ dispel

    /** A dispel breaks the transformation AND applies the metamorphosis seal. */
    public static boolean dispel(LivingEntity target) {
        if (target instanceof ServerPlayer p && isDoppelganger(p)) {
            boolean was = transformed(p);
            revert(p, false);
            // The seal is applied even when not transformed. It blocks transform for SEAL_TICKS,
            // 1200 ticks or 60 seconds at 20 ticks per second.
            p.addEffect(new MobEffectInstance(ModEffects.METAMORPHOSIS_SEAL, SEAL_TICKS, 0, false, true, true));
            if (was) p.displayClientMessage(Component.translatable("message.zalvoro.doppel_dispelled")
                    .withStyle(ChatFormatting.RED), true);
            return true;
        }
        if (target instanceof SakaarsActorEntity actor) {
            actor.unmask();
            actor.addEffect(new MobEffectInstance(ModEffects.METAMORPHOSIS_SEAL, SEAL_TICKS, 0, false, true, true));
            return true;
        }
        if (target instanceof DoppelgangerEntity d) {
            d.unmask(true);
            d.addEffect(new MobEffectInstance(ModEffects.METAMORPHOSIS_SEAL, SEAL_TICKS, 0, false, true, true));
            return true;
        }
        return false;
    }

    // -------------------------------------------------------------- lifecycle

    /** Keep the mirror in step: transient modifiers need their forms (a deleted snapshot strands a modifier), and a
     *  Doppelganger who lost the race has no business wearing anyone. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs once every 20 ticks. Transient modifiers are not saved with the player, so this
        // reapply also restores them after a reload.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % 20 != 0) return;
        PlayerRpgData d = data(p);
        if (d.getDoppelActive().isEmpty()) return;
        // A missing snapshot or a changed race ends the form instead of reapplying it.
        if (d.getRace() == Race.DOPPELGANGER && d.activeDoppelForm() != null) apply(p);
        else revert(p, false);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Death ends the form silently.
        if (event.getEntity() instanceof ServerPlayer p && !data(p).getDoppelActive().isEmpty()) revert(p, false);
    }
}
