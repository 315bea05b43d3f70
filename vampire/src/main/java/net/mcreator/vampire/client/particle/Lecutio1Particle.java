/*
 * Client-only particle whose nested provider builds each instance from one shared sprite set,
 * passing on the spawn position and velocity. The constructor scales the velocity by 2.5, sets
 * size and inherited values, then picks a first sprite. Each m_5989_ call runs the parent update
 * first, then advances f_107231_ by a fixed angular step.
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
public class Lecutio1Particle
extends TextureSheetParticle {
    private final SpriteSet spriteSet;
    /**
     * Added to f_107231_ on every m_5989_ call; with angularAcceleration left at 0 the step stays
     * 0.4 for the particle's whole life.
     */
    private float angularVelocity;
    private float angularAcceleration;

    public static Lecutio1ParticleProvider provider(SpriteSet spriteSet) {
        return new Lecutio1ParticleProvider(spriteSet);
    }

    public static class Lecutio1ParticleProvider
    implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Lecutio1ParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        /**
         * typeIn is not used; every particle gets this provider's spriteSet.
         */
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new Lecutio1Particle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected Lecutio1Particle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;
        this.m_107250_(0.5f, 0.5f);
        this.f_107663_ *= 0.9f;
        this.f_107225_ = 6;
        this.f_107226_ = -0.1f;
        this.f_107219_ = false;
        // Each velocity component is multiplied by 2.5, so a spawn speed of 0.2 becomes 0.5.
        this.f_107215_ = vx * 2.5;
        this.f_107216_ = vy * 2.5;
        this.f_107217_ = vz * 2.5;
        this.angularVelocity = 0.4f;
        this.angularAcceleration = 0.0f;
        this.m_108339_(spriteSet);
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public void m_5989_() {
        super.m_5989_();
        // The old value is saved before the step, so after each update f_107204_ trails f_107231_
        // by one angularVelocity, 0.4 here.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.angularVelocity;
        this.angularVelocity += this.angularAcceleration;
        if (!this.f_107220_) {
            // The integer arithmetic reduces to 1 for any f_107224_, since x / 1 % 1 is 0, so
            // m_5819_ is always asked for (1, 1).
            this.m_108337_(this.spriteSet.m_5819_(this.f_107224_ / 1 % 1 + 1, 1));
        }
    }
}
