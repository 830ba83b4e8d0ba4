package net.minecraftforge.client.event.sound;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's PlaySoundEvent: a sound about to play; the sound may be replaced or set to null to silence it. */
public class PlaySoundEvent extends Event {
    @Nullable private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.sound = sound;
    }

    @Nullable
    public SoundInstance getSound() { return sound; }

    public void setSound(@Nullable SoundInstance sound) { this.sound = sound; }
}
