/*
 * Renders spectral goats with the standard goat renderer but reports their bodies as not visible,
 * while other goats draw as normal; the shadow radius is set to 0.22.
 */
package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.entity.SpectralGoatEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.GoatRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.goat.Goat;

public final class SpectralGoatRenderer extends GoatRenderer {
    public SpectralGoatRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.22F;
    }

    protected boolean isBodyVisible(Goat goat) {
        return !(goat instanceof SpectralGoatEntity);
    }

    @Override
    protected boolean m_5933_(LivingEntity entity) {
        // The cast assumes every entity given to this renderer is a Goat.
        return this.isBodyVisible((Goat)entity);
    }
}
