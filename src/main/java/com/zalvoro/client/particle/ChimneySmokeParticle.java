package com.zalvoro.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;

/** Slow, big, billowy smoke for chimneys — drifts sideways, spreads out as it
 *  rises and fades near the end of its life. */
public class ChimneySmokeParticle extends TextureSheetParticle {

    /**
     * Starts with no velocity from the superclass; dx, dy and dz are applied below as given, with
     * only a small random upward boost added to dy.
     */
    protected ChimneySmokeParticle(ClientLevel level, double x, double y, double z,
                                   double dx, double dy, double dz) {
        super(level, x, y, z);
        this.scale(2.2f);
        this.setSize(0.25f, 0.25f);
        // Lifetime is 140 to 199 ticks, so the fade that starts 50 ticks before the end always has
        // room to run.
        this.lifetime = 140 + this.random.nextInt(60);
        this.gravity = 0.000003f;           // hot smoke rises — just a touch of settling
        this.xd = dx;
        this.yd = dy + this.random.nextFloat() / 600.0f;
        this.zd = dz;
        this.alpha = 0.85f;
        float grey = 0.55f + this.random.nextFloat() * 0.15f;
        this.setColor(grey, grey, grey);
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // Post-increment compares the age before this tick; the alpha check also removes particles
        // whose fade has already run out.
        if (this.age++ >= this.lifetime || this.alpha <= 0.0f) {
            this.remove();
            return;
        }

        // random sideways wander so the column writhes instead of rising in a straight line
        this.xd += (this.random.nextFloat() / 6000.0f) * (this.random.nextBoolean() ? 1 : -1);
        this.zd += (this.random.nextFloat() / 6000.0f) * (this.random.nextBoolean() ? 1 : -1);
        this.yd -= this.gravity;

        // Vertical speed is saved before the move so the ceiling check can compare the planned
        // rise with the distance actually covered.
        double prevYd = this.yd;
        this.move(this.xd, this.yd, this.zd);

        // despawn as soon as it runs into the ceiling — keeps the shaft from piling up
        BlockPos ahead = BlockPos.containing(this.x, this.y + 0.15, this.z);
        // Counts as stuck when it meant to rise more than 0.001 but covered less than half of
        // that, for example 0.004 planned and under 0.002 moved.
        boolean stuck = prevYd > 0.001 && (this.y - this.yo) < prevYd * 0.5;
        // Also removes the particle when the block 0.15 above its new position has any collision
        // shape.
        if (stuck || !this.level.getBlockState(ahead).getCollisionShape(this.level, ahead).isEmpty()) {
            this.remove();
            return;
        }

        // spread out as it rises, then fade
        this.quadSize *= 1.004f;
        // The fade runs over the last 50 ticks at 0.016 per tick, taking 0.85 down to roughly
        // 0.05; removal at lifetime ends it.
        if (this.age >= this.lifetime - 50 && this.alpha > 0.01f) {
            this.alpha -= 0.016f;
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz) {
            ChimneySmokeParticle p = new ChimneySmokeParticle(level, x, y, z, dx, dy, dz);
            p.pickSprite(this.sprites);
            return p;
        }
    }
}
