/*
 * Client-only particle made by its nested provider from a shared sprite set; it keeps the spawn
 * velocity at 0.6 times its size and spins twice as fast per step as Lecutio1Particle. The
 * constructor fixes the size, f_107225_ at 10 and f_107226_ at 0.2 before picking a first sprite,
 * and each m_5989_ call runs the parent update before rotating.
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
public class Lecutio2Particle
extends TextureSheetParticle {
    private final SpriteSet spriteSet;
    /**
     * Step added to f_107231_ per update; angularAcceleration stays 0, so ten updates add 8.0 in
     * total.
     */
    private float angularVelocity;
    private float angularAcceleration;

    public static Lecutio2ParticleProvider provider(SpriteSet spriteSet) {
        return new Lecutio2ParticleProvider(spriteSet);
    }

    public static class Lecutio2ParticleProvider
    implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet spriteSet;

        public Lecutio2ParticleProvider(SpriteSet spriteSet) {
            this.spriteSet = spriteSet;
        }

        /**
         * The particle type argument is ignored; only the stored spriteSet is handed on.
         */
        public Particle m_6966_(SimpleParticleType typeIn, ClientLevel worldIn, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            return new Lecutio2Particle(worldIn, x, y, z, xSpeed, ySpeed, zSpeed, this.spriteSet);
        }
    }

    protected Lecutio2Particle(ClientLevel world, double x, double y, double z, double vx, double vy, double vz, SpriteSet spriteSet) {
        super(world, x, y, z);
        this.spriteSet = spriteSet;
        this.m_107250_(0.4f, 0.4f);
        this.f_107663_ *= 0.4f;
        this.f_107225_ = 10;
        this.f_107226_ = 0.2f;
        this.f_107219_ = false;
        // Velocity is damped to 0.6 of the given value, so a spawn speed of 0.5 becomes 0.3.
        this.f_107215_ = vx * 0.6;
        this.f_107216_ = vy * 0.6;
        this.f_107217_ = vz * 0.6;
        this.angularVelocity = 0.8f;
        this.angularAcceleration = 0.0f;
        this.m_108339_(spriteSet);
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public void m_5989_() {
        super.m_5989_();
        // Copying before adding keeps the previous and current values one 0.8 step apart.
        this.f_107204_ = this.f_107231_;
        this.f_107231_ += this.angularVelocity;
        this.angularVelocity += this.angularAcceleration;
        if (!this.f_107220_) {
            // The argument expression always evaluates to 1, so the same m_5819_(1, 1) lookup runs
            // on every update until f_107220_ is set.
            this.m_108337_(this.spriteSet.m_5819_(this.f_107224_ / 1 % 1 + 1, 1));
        }
    }
}
