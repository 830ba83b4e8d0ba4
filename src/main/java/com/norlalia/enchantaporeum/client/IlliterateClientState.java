package com.norlalia.enchantaporeum.client;

import com.norlalia.enchantaporeum.event.CurseUtil;
import com.norlalia.enchantaporeum.registry.ModEnchantments;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side scrambling of in-world text (signs and text displays) while the
 * local player has the Illiterate curse equipped. Each non-whitespace character
 * of the rendered FormattedCharSequence is replaced with a pseudo-random glyph.
 */
public final class IlliterateClientState {
	/**
	 * Squared so it compares directly with squared distances: 20 blocks gives 400.
	 */
	private static final double MAX_WORLD_TEXT_DISTANCE_SQR = 20.0D * 20.0D;
	private static final double FOV_MARGIN_DEGREES = 4.0D;

	/**
	 * Direct-mapped sign visibility cache: each slot holds one packed position, its result (1 for
	 * visible, 2 for hidden) and the game tick it was computed in. The size must stay a power of
	 * two for the mask used in hashSlot.
	 */
	private static final int SIGN_VIS_CACHE_SIZE = 256;
	private static final int SIGN_VIS_CACHE_MASK = SIGN_VIS_CACHE_SIZE - 1;
	private static final long[] SIGN_VIS_KEYS = new long[SIGN_VIS_CACHE_SIZE];
	private static final byte[] SIGN_VIS_VALUES = new byte[SIGN_VIS_CACHE_SIZE];
	private static final long[] SIGN_VIS_TICKS = new long[SIGN_VIS_CACHE_SIZE];
	/**
	 * 69 glyphs: 26 upper case, 26 lower case, 10 digits and 7 symbols.
	 */
	private static final int[] SCRAMBLE_GLYPHS =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?@#$%&"
					.codePoints()
					.toArray();
	/**
	 * Counts nested begin calls; only the call that raises it to 1 computes the flag and the salt.
	 */
	private static int worldTextDepth;
	private static boolean scrambleCurrentWorldText;
	private static long scrambleSalt;

	private IlliterateClientState() {}

	public static void beginSignText(net.minecraft.core.BlockPos signPos) {
		worldTextDepth++;
		// A nested begin keeps the outer text's decision and salt.
		if (worldTextDepth > 1) return;

		Minecraft minecraft = Minecraft.m_91087_();
		if (!isCurrentlyCursed(minecraft)) {
			scrambleCurrentWorldText = false;
			return;
		}

		// The sign counts as visible when it is in view and the first block hit toward it is the sign itself.
		Vec3 target = Vec3.m_82512_(signPos).m_82520_(0.0D, 0.18D, 0.0D);
		scrambleCurrentWorldText = isInsideCameraView(minecraft, target)
				&& hasSignLineOfSight(minecraft, signPos, target);
		// The salt changes with the sign's packed position and with each 50 ms step.
		scrambleSalt = signPos.m_121878_() ^ animationSeed(minecraft);
	}

	public static void beginTextDisplay(Vec3 worldPosition) {
		worldTextDepth++;
		if (worldTextDepth > 1) return;

		Minecraft minecraft = Minecraft.m_91087_();
		if (!isCurrentlyCursed(minecraft)) {
			scrambleCurrentWorldText = false;
			return;
		}

		scrambleCurrentWorldText = isInsideCameraView(minecraft, worldPosition)
				&& hasOpenLineOfSight(minecraft, worldPosition);
		// Y and Z bits are rotated before the XOR so equal coordinates do not cancel. Without
		// rotation, a position (a, a, b) would reduce to b's bits alone.
		scrambleSalt = Double.doubleToLongBits(worldPosition.f_82479_)
				^ Long.rotateLeft(Double.doubleToLongBits(worldPosition.f_82480_), 21)
				^ Long.rotateLeft(Double.doubleToLongBits(worldPosition.f_82481_), 42)
				^ animationSeed(minecraft);
	}

	public static void endWorldText() {
		// The guard stops an unmatched end from driving the count negative. Shared state is
		// cleared only when the outermost pass closes.
		if (worldTextDepth > 0) {
			worldTextDepth--;
		}
		if (worldTextDepth == 0) {
			scrambleCurrentWorldText = false;
			scrambleSalt = 0L;
		}
	}

	public static FormattedCharSequence[] scrambleCurrent(FormattedCharSequence[] original) {
		if (!scrambleCurrentWorldText || original == null) return original;

		// The input array is left untouched and a new array of the same length is returned.
		FormattedCharSequence[] result = new FormattedCharSequence[original.length];
		for (int i = 0; i < original.length; i++) {
			result[i] = scrambleCurrent(original[i], i * 2654435769L);
		}
		return result;
	}

	public static FormattedCharSequence scrambleCurrent(FormattedCharSequence original) {
		return scrambleCurrent(original, 0L);
	}

	private static FormattedCharSequence scrambleCurrent(FormattedCharSequence original, long lineSalt) {
		if (!scrambleCurrentWorldText || original == null) return original;
		// The salt is captured here, so the returned sequence keeps the same glyphs even after
		// endWorldText clears the shared salt. The swap itself happens lazily, each time the
		// sequence is iterated.
		final long salt = scrambleSalt ^ lineSalt;

		return sink -> original.m_13731_((index, style, codePoint) ->
				sink.m_6411_(index, style, scrambleCodePoint(codePoint, index, salt))
		);
	}

	private static int scrambleCodePoint(int codePoint, int index, long salt) {
		// Whitespace is kept so word boundaries stay visible.
		if (Character.isWhitespace(codePoint)) return codePoint;

		// Mixes the salt, the character position and the original code point, then applies a
		// shift-multiply-shift finalizer. The same three inputs always give the same glyph, so a
		// text changes only when its salt does.
		long mixed = salt
				+ index * 0x9E3779B97F4A7C15L
				+ codePoint * 0xC2B2AE3D27D4EB4FL;
		mixed ^= (mixed >>> 33);
		mixed *= 0xff51afd7ed558ccdL;
		mixed ^= (mixed >>> 33);
		// floorMod keeps the slot within 0 to 68 even when mixed is negative.
		int slot = Math.floorMod(mixed, SCRAMBLE_GLYPHS.length);
		return SCRAMBLE_GLYPHS[slot];
	}

	public static Style obfuscateRenderedStyle(Style original) {
		if (original == null) return null;

		Minecraft minecraft = Minecraft.m_91087_();
		if (!isCurrentlyCursed(minecraft)) return original;

		if (worldTextDepth > 0) {
			// Inside a world text pass, only text that passed the visibility checks is obfuscated.
			return scrambleCurrentWorldText ? original.m_178524_(true) : original;
		}

		// Outside any world text pass, every style passed in while cursed gets m_178524_(true).
		return original.m_178524_(true);
	}

	private static boolean isCurrentlyCursed(Minecraft minecraft) {
		// Requires both a player and a level before checking equipment.
		return minecraft.f_91074_ != null
				&& minecraft.f_91073_ != null
				&& CurseUtil.equipped(minecraft.f_91074_, ModEnchantments.ILLITERATE.get());
	}

	private static long animationSeed(Minecraft minecraft) {
		// Changes every 50 ms, so the scrambled glyphs animate.
		return System.currentTimeMillis() / 50L;
	}

	private static boolean isInsideCameraView(Minecraft minecraft, Vec3 worldPosition) {
		if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) return false;

		Camera camera = minecraft.f_91063_.m_109153_();
		Vec3 cameraPosition = camera.m_90583_();
		Vec3 toText = worldPosition.m_82546_(cameraPosition);
		double distanceSqr = toText.m_82556_();
		if (distanceSqr > MAX_WORLD_TEXT_DISTANCE_SQR) return false;
		// Within 0.05 blocks of the camera, the projection below is skipped and the text counts as
		// in view.
		if (distanceSqr < 0.0025D) return true;

		var look = camera.m_253058_();
		var left = camera.m_252775_();
		var up = camera.m_253028_();
		// Projects the offset onto the camera's look, left and up vectors. Text at or below 0.02
		// along the look vector is rejected.
		double forward = look.x() * toText.f_82479_ + look.y() * toText.f_82480_ + look.z() * toText.f_82481_;
		if (forward <= 0.02D) return false;

		double horizontal = Math.abs(left.x() * toText.f_82479_ + left.y() * toText.f_82480_ + left.z() * toText.f_82481_);
		double vertical = Math.abs(up.x() * toText.f_82479_ + up.y() * toText.f_82480_ + up.z() * toText.f_82481_);
		// Example: a value of 70 gives 35 + 4 = 39 degrees, tan about 0.81. A 1920 by 1080 window
		// scales that by 1.78, to about 1.44 horizontally.
		double verticalHalfFov = Math.toRadians(minecraft.f_91066_.m_231837_().m_231551_() * 0.5D + FOV_MARGIN_DEGREES);
		double verticalTan = Math.tan(verticalHalfFov);
		// Clamping to 1 avoids dividing by zero for a zero-size window.
		int width = Math.max(1, minecraft.m_91268_().m_85441_());
		int height = Math.max(1, minecraft.m_91268_().m_85442_());
		double horizontalTan = verticalTan * ((double) width / (double) height);
		// The text is in view when each sideways offset is no larger than the forward distance
		// times the matching tangent.
		return horizontal <= forward * horizontalTan && vertical <= forward * verticalTan;
	}

	private static boolean hasSignLineOfSight(
			Minecraft minecraft,
			net.minecraft.core.BlockPos signPos,
			Vec3 target) {
		long tick = minecraft.f_91073_.m_46467_();
		long key = signPos.m_121878_();
		int index = hashSlot(key);
		// A slot is reused only for the same position within the same game tick. Another position
		// hashing to the same slot replaces the entry.
		if (SIGN_VIS_TICKS[index] == tick && SIGN_VIS_KEYS[index] == key) {
			return SIGN_VIS_VALUES[index] == 1;
		}

		Camera camera = minecraft.f_91063_.m_109153_();
		// With Fluid.NONE, fluids never block the ray.
		BlockHitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(
				camera.m_90583_(),
				target,
				ClipContext.Block.VISUAL,
				ClipContext.Fluid.NONE,
				minecraft.f_91074_
		));
		// A hit on the sign's own block still counts as visible.
		boolean visible = hit.m_6662_() == HitResult.Type.MISS || hit.m_82425_().equals(signPos);
		SIGN_VIS_KEYS[index] = key;
		SIGN_VIS_VALUES[index] = (byte) (visible ? 1 : 2);
		SIGN_VIS_TICKS[index] = tick;
		return visible;
	}

	private static boolean hasOpenLineOfSight(Minecraft minecraft, Vec3 target) {
		Camera camera = minecraft.f_91063_.m_109153_();
		net.minecraft.world.phys.BlockHitResult hit = minecraft.f_91073_.m_45547_(new net.minecraft.world.level.ClipContext(
				camera.m_90583_(),
				target,
				net.minecraft.world.level.ClipContext.Block.VISUAL,
				net.minecraft.world.level.ClipContext.Fluid.NONE,
				minecraft.f_91074_
		));
		if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS) return true;
		// With no block to match, visibility is judged by distance: the hit may fall short of the
		// target only by the 0.0625 added to its squared distance. Example: with the target 1
		// block away (1.0), a hit at 0.97 gives 0.9409 + 0.0625 = 1.0034, so the text is still
		// visible. At 10 blocks the slack shrinks to about 0.003 blocks.
		double targetDistanceSqr = camera.m_90583_().m_82557_(target);
		double hitDistanceSqr = camera.m_90583_().m_82557_(hit.m_82450_());
		return hitDistanceSqr + 0.0625D >= targetDistanceSqr;
	}

	private static int hashSlot(long key) {
		long mixed = key;
		mixed ^= (mixed >>> 33);
		mixed *= 0xff51afd7ed558ccdL;
		mixed ^= (mixed >>> 33);
		// Keeps the low 8 bits of the mixed key, giving a slot from 0 to 255.
		return (int) mixed & SIGN_VIS_CACHE_MASK;
	}
}
