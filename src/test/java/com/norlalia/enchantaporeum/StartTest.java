/*
 * Checks, after ModBoot has started the mod once, that its registries hold the expected
 * enchantments, entities, menus, sounds, loot function and creative tab. It also checks that the
 * server config file exists, that a packet can be sent, and that a startup log line matches values
 * recomputed here. Each test reads shared state from ModBoot (LOADER, START_LOG, fresh levels)
 * rather than starting the mod itself.
 */
package com.norlalia.enchantaporeum;

import static org.junit.jupiter.api.Assertions.*;

import com.norlalia.enchantaporeum.network.ModNetwork;
import com.norlalia.enchantaporeum.registry.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

/** What the mod's start registers, writes and logs. */
class StartTest {
    /**
     * Builds an id in the mod's namespace, so the lookups below fail if something was registered
     * under another namespace.
     */
    private static ResourceLocation id(String path) {
        return new ResourceLocation(Enchantaporeum.MODID, path);
    }

    @Test
    void everyEnchantmentFamilyIsRegisteredUnderTheModId() throws IllegalAccessException {
        // Every entry of ModEnchantments.ALL must be present, and the failure message names the
        // missing id.
        for (RegistryObject<Enchantment> entry : ModEnchantments.ALL) assertTrue(entry.isPresent(), entry.getId().toString());
        // assertSame checks identity, so the registry must hold the very instance the
        // RegistryObject returns, not an equal copy.
        assertSame(ModCurseEnchantments.CURSE_OF_UNDYING.get(), ForgeRegistries.ENCHANTMENTS.getValue(id("curse_of_undying")));
        assertTrue(ModCurseEnchantments.CURSE_OF_UNDYING.get().m_6589_());
        // the family classes register their plain Enchantment fields on the registry event themselves
        Class<?>[] families = {MaterialBoundEnchantments.class, PumpkinEnchantments.class, TurtleHelmetEnchantments.class,
                LeatherArmorEnchantments.class, ChainmailArmorEnchantments.class, IronArmorEnchantments.class, GoldArmorEnchantments.class,
                DiamondArmorEnchantments.class, NetheriteArmorEnchantments.class, ArmorUtilityEnchantments.class};
        // Reflection covers every public field of each family class, including inherited public
        // fields returned by getFields.
        for (Class<?> family : families) {
            int count = 0;
            for (Field field : family.getFields()) {
                // Only static fields whose declared type is exactly Enchantment are checked;
                // instance fields and fields typed as a subclass or a RegistryObject are skipped.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != Enchantment.class) continue;
                // field.get(null) reads the static value, and getKey gives null for an enchantment
                // that was never registered, which the next assert reports as Class.field.
                ResourceLocation key = ForgeRegistries.ENCHANTMENTS.getKey((Enchantment) field.get(null));
                assertNotNull(key, family.getSimpleName() + "." + field.getName());
                assertEquals(Enchantaporeum.MODID, key.m_135827_());
                count++;
            }
            // Without this, a family with no matching fields would pass with nothing checked.
            assertTrue(count > 0, family.getSimpleName());
        }
        // These two pin single fields to their exact registry names, not just the namespace.
        assertSame(PumpkinEnchantments.HOLLOW_KING, ForgeRegistries.ENCHANTMENTS.getValue(id("hollow_king")));
        assertSame(MaterialBoundEnchantments.CHAINBOUND, ForgeRegistries.ENCHANTMENTS.getValue(id("chainbound")));
    }

    @Test
    void entitiesMenusSoundsLootFunctionAndTabAreRegistered() {
        assertSame(ModEntities.SPECTRAL_GOAT.get(), ForgeRegistries.ENTITY_TYPES.getValue(id("spectral_goat")));
        assertSame(ModEntities.THROWN_AXE.get(), ForgeRegistries.ENTITY_TYPES.getValue(id("thrown_axe")));
        // Beyond being registered, the spectral goat type must have an entry in Forge's attributes
        // view.
        assertTrue(ForgeHooks.getAttributesView().containsKey(ModEntities.SPECTRAL_GOAT.get()), "spectral goat attributes");
        assertSame(ModMenus.STATION_SLOT.get(), ForgeRegistries.MENU_TYPES.getValue(id("station_slot")));
        assertSame(ModSounds.SKILLET_HIT.get(), ForgeRegistries.SOUND_EVENTS.getValue(id("skillet_hit")));
        assertTrue(ModLootFunctions.REM_ENCHANT_RANDOMLY.isPresent());
        // The loot function's registered path is enchant_randomly, which differs from its field
        // name.
        assertEquals(id("enchant_randomly"), ModLootFunctions.REM_ENCHANT_RANDOMLY.getId());

        CreativeModeTab tab = ModCreativeTabs.ENCHANTAPOREUM.get();
        // family classes add their books through BuildCreativeModeTabContentsEvent; Hollow King is kept out
        Collection<ItemStack> added = ModBoot.LOADER.tabContents().get(tab);
        // storedIds matches by substring of the stored list's text, so an id that merely begins
        // with eyeholes would also match.
        assertTrue(added.stream().anyMatch(s -> storedIds(s).contains("enchantaporeum:eyeholes")));
        assertTrue(added.stream().noneMatch(s -> storedIds(s).contains("enchantaporeum:hollow_king")));
        // the tab's own generator adds one book per level of the registered enchantments
        tab.m_269498_(new CreativeModeTab.ItemDisplayParameters(FeatureFlags.f_244377_, false));
        assertTrue(tab.m_261235_().stream().anyMatch(s -> storedIds(s).contains("enchantaporeum:kinetic_rebound")));
    }

    /**
     * Returns the text form of the book's stored enchantments, which the callers search for ids.
     */
    private static String storedIds(ItemStack stack) {
        return EnchantedBookItem.m_41163_(stack).toString();
    }

    @Test
    void serverConfigFileIsWrittenAndNetworkChannelCarriesPackets() {
        // The directory comes from the standin.configDir property that ModBoot sets to
        // target/test-config before the mod starts, so the file must have been written during that
        // start.
        Path file = Path.of(System.getProperty("standin.configDir"), "enchantaporeum-server.toml");
        assertTrue(Files.isRegularFile(file), file.toAbsolutePath().toString());
        // Besides being on disk, the spec must report itself loaded.
        assertTrue(Config.SPEC.isLoaded());
        // an unregistered message would be refused by the channel
        var player = ModBoot.player(ModBoot.level());
        // The arguments are arbitrary; only the absence of an exception is checked, not what the
        // player receives.
        assertDoesNotThrow(() -> ModNetwork.sendCooldown(player, "test", 3, true));
    }

    @Test
    void tableCheckLineReportsThePlainComputation() {
        // The pattern fixes the field order and spelling of the log line. Groups 1 to 8 are
        // anvilEnchantable, the offer (which may be negative), the eligible count, the selected
        // count, and four row counts, each a single digit out of 3.
        Matcher m = Pattern.compile("table check: anvilEnchantable=(\\w+), level30Offer=(-?\\d+), eligibleAnvilEnchantments=(\\d+), "
                + "selected=(\\d+), arcaneReachRows=(\\d)/3, nameTagRows=(\\d)/3, itemFrameRows=(\\d)/3, glowFrameRows=(\\d)/3").matcher(ModBoot.START_LOG);
        assertTrue(m.find(), "no table check line in the start log");
        ItemStack anvil = new ItemStack(Items.f_42146_);
        // The offer is recomputed with the fixed seed and arguments the log line is expected to
        // have used, so with a seeded RandomSource both sides must agree exactly.
        int offer = EnchantmentHelper.m_220287_(RandomSource.m_216335_(236045479L), 2, 15, anvil);
        assertEquals(anvil.m_41792_(), Boolean.parseBoolean(m.group(1)));
        assertEquals(offer, Integer.parseInt(m.group(2)));
        // The selected count is recomputed from that offer with a second fixed seed. The eligible
        // count in group 3 is never compared, only required above zero below.
        assertEquals(EnchantmentHelper.m_220297_(RandomSource.m_216335_(335559L), anvil, offer, false).size(), Integer.parseInt(m.group(4)));
        // allGood needs the stack enchantable, a positive offer, non-zero eligible and selected
        // counts, and all four row counts at 3. For example, rows of 3/3, 3/3, 2/3, 3/3 make it
        // false.
        boolean allGood = Boolean.parseBoolean(m.group(1)) && offer > 0 && Integer.parseInt(m.group(3)) > 0 && Integer.parseInt(m.group(4)) > 0
                && m.group(5).equals("3") && m.group(6).equals("3") && m.group(7).equals("3") && m.group(8).equals("3");
        // without a mixin weaver the anvil is not enchantable here, so the check must say it failed
        if (!allGood) assertTrue(ModBoot.START_LOG.contains("failed its startup validation"));
    }
}
