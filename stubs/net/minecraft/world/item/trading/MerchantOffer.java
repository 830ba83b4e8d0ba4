package net.minecraft.world.item.trading;

/** Stand-in for the host's MerchantOffer: skeleton, members follow from the mod's calls. */
public class MerchantOffer {
}
