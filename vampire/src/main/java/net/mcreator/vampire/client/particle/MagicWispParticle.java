/*
 * Client-only wisp particle built by its nested provider from a shared sprite set. The constructor
 * gives each wisp a random f_107663_ and f_107225_ and a small extra vertical speed, then picks a
 * first sprite. Each m_5989_ call runs the parent update, re-picks a sprite, and sets f_107230_ to
 * ramp up over the first five ticks and down over the last five.
 */
package net.mcreator.vampire.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(value=Dist.CLIENT)
public class MagicWispParticle
extends TextureSheetParticle {
    private final SpriteSet spriteSet;

    public static MagicWispParticleProvider provider(SpriteSet spriteSet) {
        return new MagicWispParticleProvider(spriteSet);
    }

    public static class MagicWispParticleProvider
    implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public MagicWispParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new MagicWispParticle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected MagicWispParticle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;
        // Randomised per particle from f_107223_: 0.18 plus 0.06 times the draw from m_188501_.
        this.f_107663_ = 0.18f + this.f_107223_.m_188501_() * 0.06f;
        this.m_107250_(0.1f, 0.1f);
        // 30 plus the result of m_188503_(20), so lifetimes differ between wisps; the fade-out
        // branch in m_5989_ reads this value.
        this.f_107225_ = 30 + this.f_107223_.m_188503_(20);
        this.f_107226_ = 0.0f;
        this.f_107219_ = false;
        this.f_172258_ = 0.98f;
        this.f_107215_ = vx;
        // Only the vertical component gets the extra 0.01, so a wisp spawned with zero velocity
        // still starts moving at 0.01 on that axis.
        this.f_107216_ = vy + 0.01;
        this.f_107217_ = vz;
        this.m_108339_(spriteSet);
    }

    public void m_5989_() {
        super.m_5989_();
        // The sprite is re-picked from the set on every update rather than stepped through in
        // order.
        this.m_108339_(this.spriteSet);
        int fadeTicks = 5;
        // With fadeTicks 5, f_107224_ 2 gives 2 / 5 = 0.4. With f_107225_ 40, f_107224_ 37 takes
        // the second branch: 3 / 5 = 0.6. In between the value is 1.0. This branch is tested
        // first, so when f_107225_ is under 10 the ramps overlap and the rising one wins.
        if (this.f_107224_ < fadeTicks) {
            this.f_107230_ = Mth.m_14036_((float)this.f_107224_ / (float)fadeTicks, 0.0f, 1.0f);
        } else if (this.f_107224_ > this.f_107225_ - fadeTicks) {
            // The float casts keep the division fractional; with int division every ramp value
            // below 1 would become 0.
            this.f_107230_ = Mth.m_14036_((float)(this.f_107225_ - this.f_107224_) / (float)fadeTicks, 0.0f, 1.0f);
        } else {
            this.f_107230_ = 1.0f;
        }
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }
}
