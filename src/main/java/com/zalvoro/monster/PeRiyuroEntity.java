package com.zalvoro.monster;

import javax.annotation.Nullable;

import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Pe Riyuro, the talpian clan lord who holds the throne of a ruined dwarf hold. He wears the gold
 * coat, which no other talpian keeps, and drops his hoard instead of common gold.
 */
public class PeRiyuroEntity extends TalpianEntity {

    /** His hoard: a base and a random part on top. */
    public static final long HOARD_BASE = 2000L;
    public static final int HOARD_SPREAD = 1000;

    public PeRiyuroEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 120;
        setPersistenceRequired();
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Builds on the talpian attributes, overriding these values.
        return TalpianEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** The gold his hoard holds, rolled when he dies. */
    public static long hoardGold(RandomSource random) {
        // nextInt is exclusive, so the +1 yields 0-1000 and the hoard spans 2000-3000.
        return HOARD_BASE + random.nextInt(HOARD_SPREAD + 1);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // super rolls the common coat and armour first, so the gold coat must come after.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // The gold coat replaces the rolled one; gold coats wear no armour, so this strips it.
        setCoat(Coat.GOLD);
        equipArmor(level.getRandom());
        // Also set in the constructor. Repeated so persistence holds after super's spawn setup.
        setPersistenceRequired();
        return result;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }
}
