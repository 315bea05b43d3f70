/*
 * Client-only particle created by its nested provider from a shared sprite set, with the spawn
 * velocity passed through unchanged. It lives for a fixed 7 ticks with f_107219_ enabled. It
 * returns a constant from m_6355_, and each m_5989_ call runs the parent update and then re-picks
 * a sprite from the set.
 */
package net.mcreator.vampire.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(value=Dist.CLIENT)
public class TribridScreamParticleParticle
extends TextureSheetParticle {
    private final SpriteSet spriteSet;

    public static TribridScreamParticleParticleProvider provider(SpriteSet spriteSet) {
        return new TribridScreamParticleParticleProvider(spriteSet);
    }

    public static class TribridScreamParticleParticleProvider
    implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public TribridScreamParticleParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new TribridScreamParticleParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected TribridScreamParticleParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;
        this.m_107250_(0.2f, 0.2f);
        // Assigned outright rather than scaled, so every instance has the same 0.4 value.
        this.f_107663_ = 0.4f;
        this.f_107225_ = 7;
        this.f_107226_ = 0.0f;
        // Unlike the wisp particle's 0.98, f_172258_ here is 1.0.
        this.f_172258_ = 1.0f;
        this.f_107219_ = true;
        // The 1.0 multipliers leave each velocity component exactly as the provider passed it.
        this.f_107215_ = vx * 1.0;
        this.f_107216_ = vy * 1.0;
        this.f_107217_ = vz * 1.0;
        this.m_108339_(spriteSet);
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * Returns the same constant for every partialTick, so the value never varies over the
     * particle's 7-tick life.
     */
    public int m_6355_(float partialTick) {
        return 15728880;
    }

    public void m_5989_() {
        super.m_5989_();
        // Picking after the parent update gives the particle a sprite drawn again from the set on
        // each tick it is updated.
        this.m_108339_(this.spriteSet);
    }
}
