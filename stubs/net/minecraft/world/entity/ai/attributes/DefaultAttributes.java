package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeHooks;

/** Stand-in for Minecraft's DefaultAttributes: attribute sets per entity type (vanilla ones known here, modded ones from Forge's EntityAttributeCreationEvent map, else a generic mob set). */
public class DefaultAttributes {
    private static Map<EntityType<? extends LivingEntity>, AttributeSupplier> suppliers;
    private static AttributeSupplier generic;

    private static Map<EntityType<? extends LivingEntity>, AttributeSupplier> vanilla() {
        if (suppliers == null) {
            suppliers = Map.of(EntityType.f_20532_, Player.m_36340_().m_22265_(), EntityType.f_147035_, Goat.m_149401_().m_22265_(),
                    EntityType.f_20529_, LivingEntity.m_21183_().m_22265_());
            generic = Mob.m_21552_().m_22266_(Attributes.f_22281_).m_22265_();
        }
        return suppliers;
    }

    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) {
        AttributeSupplier s = vanilla().get(type);
        if (s == null) s = ForgeHooks.getAttributesView().get(type);
        // Types with no set get a generic mob set with attack damage here; Minecraft gives null.
        return s != null ? s : generic;
    }
}
