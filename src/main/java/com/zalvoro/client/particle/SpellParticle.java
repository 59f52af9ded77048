/*
 * Client-side spell particles in five styles that share one code path. The constructor jitters the
 * start velocity and picks lifetime, friction, negative gravity and base size by style. Each tick
 * runs the base particle motion, then advances the animated sprite for every style except RUNE and
 * fades WISP and RUNE. getQuadSize reshapes the size per style using interpolated age, and the
 * particle is drawn translucent at full brightness.
 */
package com.zalvoro.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Multi-style spell particle — set-piece VFX. Five styles:
 *  SPARK  — quick bright spark that decelerates and shrinks.
 *  WISP   — soft rising mote with a long fade.
 *  EMBER  — short-lived rising ember that shrinks.
 *  RUNE   — floating glyph sprite that pops in and fades out.
 *  BUBBLE — small rising bubble.
 * All translucent, full brightness regardless of light.
 */
public class SpellParticle extends TextureSheetParticle {

    public enum Style { SPARK, WISP, EMBER, RUNE, BUBBLE }

    private final SpriteSet sprites;
    private final Style style;
    private final float baseSize;

    protected SpellParticle(ClientLevel level, double x, double y, double z,
                            double dx, double dy, double dz, SpriteSet sprites, Style style) {
        super(level, x, y, z, dx, dy, dz);
        this.sprites = sprites;
        this.style = style;

        // Each axis gets a random nudge between -0.01 and 0.01 on top of the requested velocity,
        // so a burst spreads out.
        this.xd = dx + (this.random.nextDouble() - 0.5) * 0.02;
        this.yd = dy + (this.random.nextDouble() - 0.5) * 0.02;
        this.zd = dz + (this.random.nextDouble() - 0.5) * 0.02;
        // With physics off, the particle passes through blocks instead of colliding.
        this.hasPhysics = false;

        switch (style) {
            // Negative gravity makes the base tick push the particle upward. For example, SPARK
            // lives 12 to 21 ticks.
            case SPARK -> { this.lifetime = 12 + this.random.nextInt(10); this.friction = 0.86f; this.gravity = -0.01f;  this.baseSize = 0.10f + this.random.nextFloat() * 0.08f; }
            case WISP  -> { this.lifetime = 20 + this.random.nextInt(14); this.friction = 0.92f; this.gravity = -0.02f; this.baseSize = 0.14f + this.random.nextFloat() * 0.08f; }
            case EMBER -> { this.lifetime = 10 + this.random.nextInt(8); this.friction = 0.90f; this.gravity = -0.03f; this.baseSize = 0.10f + this.random.nextFloat() * 0.06f; }
            case RUNE  -> { this.lifetime = 28 + this.random.nextInt(14); this.friction = 0.95f; this.gravity = -0.012f; this.baseSize = 0.16f + this.random.nextFloat() * 0.06f; }
            // BUBBLE falls here.
            default    -> { this.lifetime = 14 + this.random.nextInt(8); this.friction = 0.90f; this.gravity = -0.025f; this.baseSize = 0.10f + this.random.nextFloat() * 0.05f; }
        }
        this.quadSize = baseSize;
        if (style == Style.RUNE) {
            // A RUNE keeps one randomly chosen glyph; the other styles take their frame from age
            // over lifetime.
            this.pickSprite(sprites); // static glyph
        } else {
            this.setSpriteFromAge(sprites);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // The base tick may have just removed the particle at the end of its life, so the sprite
        // is only advanced while it is still alive.
        if (!this.removed && this.style != Style.RUNE) {
            this.setSpriteFromAge(this.sprites);
        }
        float life = (float) this.age / (float) this.lifetime;
        // Full opacity while alive; fade out near end for WISP/RUNE.
        if (this.style == Style.WISP || this.style == Style.RUNE) {
            // Quadratic fade: at half life alpha is 0.75, and at the end it is 0. Other styles
            // keep their default alpha.
            this.alpha = 1.0f - life * life;
        }
    }

    @Override
    public float getQuadSize(float partialTick) {
        // Adding partialTick lets the size change smoothly between ticks.
        float life = ((float) this.age + partialTick) / (float) this.lifetime;
        return switch (this.style) {
            // Shrinks linearly to 40% of its base size at the end of life.
            case SPARK -> this.baseSize * (1.0f - life * 0.6f);
            // Starts at 20% size and reaches full size once life is past 1/6. For example, at life
            // 0.1 the size is 0.6 of the base.
            case RUNE -> this.baseSize * Mth.clamp(life * 6.0f, 0.2f, 1.0f); // pops in
            case EMBER -> this.baseSize * (1.0f - life * 0.6f);
            default -> this.baseSize;
        };
    }

    @Override
    protected int getLightColor(float partialTick) {
        // Packs the maximum block and sky light, so light from the world never dims the particle.
        return 0xF000F0; // full bright
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites, Style style) implements ParticleProvider<SimpleParticleType> {
        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level,
                                       double x, double y, double z, double dx, double dy, double dz) {
            return new SpellParticle(level, x, y, z, dx, dy, dz, this.sprites, this.style);
        }
    }
}
