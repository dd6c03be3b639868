/*
 * Samples and caches the ground heights around a pulse so effects can be drawn lying on the
 * terrain. Each visual gets one grid, built on first request and held in a weak map, so it is
 * dropped once the visual is no longer referenced elsewhere. Construction spreads outward from the
 * centre, choosing each cell's height relative to the neighbour that reached it, so the grid
 * follows connected surfaces and stops at drops or walls. Cells never reached stay NaN, and
 * callers look heights up with at().
 */
package dev.vellarex.client.lightning;

import dev.vellarex.lightning.LightningPulse;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

final class LightningGround {
	private static final Map<LightningPulse.Visual, LightningGround> CACHE = new WeakHashMap<>();
	/**
	 * Index 20 is the pulse centre; cell (i, j) lies at offset ((i-20)*0.2, (j-20)*0.2), which
	 * covers plus or minus 4 blocks.
	 */
	private final double[][] heights = new double[41][41];

	static LightningGround get(LightningPulse.Visual visual) {
		return CACHE.computeIfAbsent(visual, key -> new LightningGround(key.pulse()));
	}

	// Flood-fills a 41x41 grid of surface heights at 0.2-block spacing, following connected surfaces from the centre.
	private LightningGround(LightningPulse p) {
		for (double[] row : heights) Arrays.fill(row, Double.NaN);
		ArrayDeque<int[]> queue = new ArrayDeque<>();
		heights[20][20] = surface(p, 0D, 0D, p.y() - 0.52D);
		// With no surface under the centre, the whole grid stays NaN.
		if (!Double.isFinite(heights[20][20])) return;
		queue.add(new int[]{20, 20});
		boolean[][] seen = new boolean[41][41];
		seen[20][20] = true;
		int[][] neighbors = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
		while (!queue.isEmpty()) {
			int[] c = queue.remove();
			for (int[] n : neighbors) {
				int x = c[0] + n[0], z = c[1] + n[1];
				if (x < 0 || z < 0 || x > 40 || z > 40 || seen[x][z]) continue;
				double height = surface(p, (x - 20) * 0.2D, (z - 20) * 0.2D, heights[c[0]][c[1]]);
				// A failed cell is not marked seen, so a later neighbour can retry it from its own
				// height.
				if (!Double.isFinite(height)) continue;
				seen[x][z] = true;
				heights[x][z] = height;
				queue.add(new int[]{x, z});
			}
		}
	}

	private static double surface(LightningPulse p, double offsetX, double offsetZ, double reference) {
		ClientLevel level = Minecraft.getInstance().level;
		double x = p.x() + offsetX, z = p.z() + offsetZ, best = Double.NaN, score = Double.MAX_VALUE;
		// Scans downward from floor(ref + 0.6) to floor(ref - 1.1); for ref 64.0 that is rows 64,
		// 63 and 62.
		for (int y = (int) Math.floor(reference + 0.60D); y >= Math.floor(reference - 1.10D); y--) {
			BlockPos position = BlockPos.containing(x, y, z);
			// Unloaded chunks contribute nothing, so their cells end up NaN.
			if (!level.hasChunkAt(position)) continue;
			for (AABB box : level.getBlockState(position).getCollisionShape(level, position).toAabbs()) {
				if (x < position.getX() + box.minX || x > position.getX() + box.maxX
						|| z < position.getZ() + box.minZ || z > position.getZ() + box.maxZ) continue;
				double top = y + box.maxY;
				// A top must rise at most about 0.6 or drop about 1.01 from the reference, and
				// must stay within 2 blocks of the pulse height.
				if (top > reference + 0.601D || top < reference - 1.01D || Math.abs(top - p.y()) > 2D) continue;
				// A thin 0.64-tall probe above the top must be free of collisions, which rejects
				// surfaces covered by another block.
				if (level.getBlockCollisions(null, new AABB(x - 0.015D, top + 0.01D, z - 0.015D, x + 0.015D, top + 0.65D, z + 0.015D)).iterator().hasNext()) continue;
				if (Math.abs(top - reference) < score) {
					best = top;
					score = Math.abs(top - reference);
				}
			}
		}
		return best;
	}

	double at(double x, double z) {
		// Rounds to the nearest cell: x = 0.29 gives round(1.45) = 1, so index 21.
		int ix = (int) Math.round(x * 5D) + 20, iz = (int) Math.round(z * 5D) + 20;
		return ix < 0 || iz < 0 || ix > 40 || iz > 40 ? Double.NaN : heights[ix][iz];
	}
}
