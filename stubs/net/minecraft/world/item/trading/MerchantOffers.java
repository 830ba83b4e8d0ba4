package net.minecraft.world.item.trading;

/** Stand-in for the host's MerchantOffers: skeleton, members follow from the mod's calls. */
public class MerchantOffers {
}
