/*
 * Creates particle effects and keeps the ones that need per-frame updates. Type 0 emitters are
 * stored in the effects list and advanced by updateAll until they report finished. Type 1
 * particles and spawnEffect particles are handed straight to the GameManager. getInstance lazily
 * creates one shared instance.
 */
package game;

import app.sprite.Particle;
import app.sprite.ParticleEmitterSprite;
import app.sprite.ParticleSystem;

import com.common.util.RandomUtil;
import com.qualeren.lib_v1.AnimatedSprite;
import com.belvira.GameManager;

import java.util.Vector;

public final class EffectManager {
    private static EffectManager instance;
    private Vector effects;

    public EffectManager() {
        this.effects = new Vector();
    }

    /**
     * Builds one particle with a fixed color, adds it to manager, and returns it so the caller can
     * adjust it further.
     */
    public static Particle spawnEffect(GameManager manager, AnimatedSprite sprite, byte mode, int count, int sequence, float offsetY, float x, float y, int spreadX, int spreadY, float direction, float speedX, float speedY) {
        Particle particle;
        (particle = new Particle(count)).offsetY = offsetY;
        particle.setSprite(sprite);
        particle.setSequence(sequence);
        particle.setScale(speedX, speedY);
        particle.setColor(0.8F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.8F);
        particle.init(mode, x, y, spreadX, spreadY, direction);
        manager.addEntity(particle);
        return particle;
    }

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }

        return instance;
    }

    /**
     * Removes an element in place, then steps index and size back so the element that shifted into
     * its slot is not skipped. Every element is cast to ParticleSystem.
     */
    public final void updateAll(GameManager manager) {
        int size = this.effects.size();

        for (int index = 0; index < size; ++index) {
            ParticleSystem effect;
            if ((effect = (ParticleSystem) this.effects.elementAt(index)).isFinished()) {
                this.effects.remove(effect);
                --index;
                --size;
            } else {
                effect.update(manager, 0.0F);
            }
        }

    }

    /**
     * Uses count 8, sequence 20 and white (1, 1, 1) for the spawnTyped parameters.
     */
    public final void spawn(GameManager manager, byte type, byte mode, float x, float y, int spreadX, int spreadY, float direction, float strength) {
        this.spawnTyped(manager, type, mode, x, y, spreadX, spreadY, direction, 8, 20, strength, 1.0F, 1.0F, 1.0F);
    }

    public final void spawnTyped(GameManager manager, byte type, byte mode, float x, float y, int spreadX, int spreadY, float direction, int count, int sequence, float strength, float red, float green, float blue) {
        switch (type) {
            case 0:
                ParticleEmitterSprite emitter;
                (emitter = new ParticleEmitterSprite(mode, RandomUtil.nextInt(1, count), x, y)).spawn(manager, spreadX, spreadY, sequence, strength, direction);
                this.effects.add(emitter);
                return;
            case 1:
                Particle particle;
                (particle = new Particle(count)).setSprite(manager.messageSprite);
                particle.setSequence(sequence);
                particle.setScale(0.1F, 0.01F);
                particle.setColor(1.0F, red, red, green, green, blue, blue);
                particle.init(mode, x, y, spreadX, spreadY, direction);
                manager.addEntity(particle);
            default:
                return;
        }
    }
}
