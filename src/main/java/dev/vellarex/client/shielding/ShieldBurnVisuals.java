/*
 * Builds the geometry for burn and crack visuals on shield panels. clipping turns each panel
 * boundary into drawable regions with hole triangles cut out. cracks gathers crack segments,
 * reusing network segments for non-beam hits and building a small radial network around each beam
 * hit, projected onto panels that face nearly the same way. glow draws a heat-faded radial glow
 * clipped to the clipping regions, which it looks up by panel id. Ids must therefore match
 * positions in clipping's list. heat and growth turn a hit's timestamps and damage into fade and
 * size factors.
 */
package dev.vellarex.client.shielding;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.shielding.ShieldGlass;
import dev.vellarex.shielding.ShieldGlass.Cell;
import dev.vellarex.shielding.ShieldGlass.Hit;
import dev.vellarex.shielding.ShieldGlass.Network;
import dev.vellarex.shielding.ShieldGlass.P2;
import dev.vellarex.shielding.ShieldGlass.Panel;
import dev.vellarex.shielding.ShieldGlass.Segment;
import dev.vellarex.shielding.ShieldImpactRules;
import dev.vellarex.shielding.ShieldPolygons;
import dev.vellarex.shielding.ShieldShape.Point;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;

final class ShieldBurnVisuals {
	static List<List<List<P2>>> clipping(List<Panel> panels, Network network) {
		return panels.stream().map(panel -> {
			List<P2> boundary = panel.boundary();
			// The sign of the area makes the reflex-vertex test below work for either winding.
			double orientation = Math.signum(ShieldPolygons.area(boundary));
			List<List<P2>> regions = List.of(boundary);
			for (int i = 0; i < boundary.size(); i++) {
				P2 a = boundary.get(i);
				P2 b = boundary.get((i + 1) % boundary.size());
				P2 c = boundary.get((i + 2) % boundary.size());
				// A turn against the winding marks a concave corner, and the whole boundary is
				// then replaced by its triangles. The tolerance ignores nearly collinear vertices.
				if (b.sub(a).cross(c.sub(b)) * orientation < -1.0e-7) {
					regions = ShieldPolygons.triangles(boundary);
					break;
				}
			}
			// Each hole triangle is subtracted from every current region, so the region count can
			// grow or shrink.
			for (Cell hole : network.holes()) {
				if (hole.panel() == panel.id()) {
					for (List<P2> triangle : hole.triangles()) {
						List<List<P2>> cut = new ArrayList<>();
						for (List<P2> region : regions) {
							cut.addAll(ShieldPolygons.subtract(region, triangle));
						}
						regions = cut;
					}
				}
			}
			return List.copyOf(regions);
		}).toList();
	}

	static List<Segment> cracks(List<Panel> panels, List<ShieldingTotemEntity.Crack> hits, Network network) {
		List<Segment> segments = new ArrayList<>();
		// With no beam hit, the network's own segment list is returned as is, not copied.
		if (hits.stream().noneMatch(hit -> hit.kind() == ShieldImpactRules.Kind.BEAM)) {
			return network.segments();
		}
		for (int h = 0; h < hits.size(); h++) {
			ShieldingTotemEntity.Crack hit = hits.get(h);
			if (hit.kind() != ShieldImpactRules.Kind.BEAM) {
				for (Segment segment : network.segments()) {
					// Non-beam hits keep only the network segments tagged with their index. The
					// list is capped at 500 segments in total.
					if (segment.hit() == h && segments.size() < 500) {
						segments.add(segment);
					}
				}
				continue;
			}
			if (segments.size() >= 500) {
				break;
			}
			Panel original = panels.get(hit.panel());
			Point center = original.point(new P2(hit.u(), hit.v()));
			// Builds a stand-alone 8 by 8 square panel centred on the hit, sharing the hit panel's
			// axes and normal, with id 0.
			Panel local = new Panel(0, center, original.u(), original.v(), original.normal(),
					List.of(new P2(-4, -4), new P2(4, -4), new P2(4, 4), new P2(-4, 4)), List.of());
			Network radial = ShieldGlass.build(List.of(local), List.of(
					new Hit(0, new P2(0, 0), 2, hit.seed(), hit.time())), false);
			List<Segment> mapped = new ArrayList<>();
			for (Segment segment : radial.segments()) {
				for (Panel target : panels) {
					// Panels whose normal dots below .25 with the hit panel are skipped. This also
					// keeps the divisor in project well away from zero.
					if (original.normal().dot(target.normal()) < .25) {
						continue;
					}
					// Radial points are scaled by 3 before being mapped onto the target plane.
					P2 start = project(local, target, segment.a().mul(3));
					P2 end = project(local, target, segment.b().mul(3));
					// The segment is split where it crosses target edges, and a piece is kept only
					// if its midpoint lies inside the target. For example, a single crossing at
					// 0.4 yields pieces 0 to 0.4 and 0.4 to 1.
					List<Double> cuts = new ArrayList<>(List.of(0.0, 1.0));
					for (int e = 0; e < target.boundary().size(); e++) {
						double t = ShieldPolygons.intersection(start, end,
								target.boundary().get(e), target.boundary().get((e + 1) % target.boundary().size()));
						if (t > 1.0e-6 && t < .999999) {
							cuts.add(t);
						}
					}
					cuts.sort(Double::compareTo);
					for (int pair = 1; pair < cuts.size(); pair++) {
						double from = cuts.get(pair - 1);
						double to = cuts.get(pair);
						if (to - from < 1.0e-6 || !target.contains(start.add(end.sub(start).mul((from + to) * .5)))) {
							continue;
						}
						// Widths are interpolated and scaled by 1.6; start and end values are
						// interpolated at the same cut parameters.
						mapped.add(new Segment(target.id(),
								start.add(end.sub(start).mul(from)),
								start.add(end.sub(start).mul(to)),
								(segment.widthA() + (segment.widthB() - segment.widthA()) * from) * 1.6,
								(segment.widthA() + (segment.widthB() - segment.widthA()) * to) * 1.6,
								h,
								segment.start() + (segment.end() - segment.start()) * from,
								segment.start() + (segment.end() - segment.start()) * to,
								false));
					}
				}
			}
			// Takes at most 64 pieces, evenly spread. With 200 mapped, the indices are i*200/64:
			// 0, 3, 6, 9 and so on.
			int used = Math.min(64, mapped.size());
			for (int i = 0; i < used && segments.size() < 500; i++) {
				segments.add(mapped.get(i * mapped.size() / used));
			}
		}
		return List.copyOf(segments);
	}

	static float heat(ShieldingTotemEntity.Crack hit, double now) {
		// Heat stays at 1 for one unit after heatedAt, then falls linearly to 0 over 30 more. At
		// 16 units after, it is 1 - 15/30 = 0.5.
		return Mth.clamp(1 - (float) Math.max(0, now - hit.heatedAt() - 1) / 30, 0, 1);
	}

	/**
	 * Starts at .26, grows with damage and is capped at 1; damage of 60 or more always gives 1.
	 */
	static float growth(ShieldingTotemEntity.Crack hit) { return Math.min(1, .26F + hit.damage() / 60); }

	static P2 project(Panel from, Panel to, P2 point) {
		Point world = from.point(point);
		// s is the distance along the source normal from the world point to the target plane.
		double s = to.origin().sub(world).dot(to.normal()) / from.normal().dot(to.normal());
		return to.project(world.add(from.normal().scale(s)));
	}

	static void glow(List<Panel> panels, List<List<List<P2>>> clipping, ShieldingTotemEntity.Crack hit, double now,
			float alpha, PoseStack pose, MultiBufferSource buffers) {
		float heat = heat(hit, now);
		if (heat <= 0) {
			return;
		}
		Panel hitPanel = panels.get(hit.panel());
		P2 center = new P2(hit.u(), hit.v());
		// Damage 30 gives radius 0.5, and the glow then reaches 1.4 times that, 0.7.
		double radius = Math.min(1.05, Math.max(.16, hit.damage() / 60.0));
		// White rises from 0 at damage 12 to 1 at damage 42.
		float white = Mth.clamp((hit.damage() - 12) / 30.0F, 0, 1);
		VertexConsumer consumer = buffers.getBuffer(ShieldGlassRenderType.LIGHT);
		int radialCells = 10;
		int spokes = 20;
		for (Panel panel : panels) {
			if (hitPanel.normal().dot(panel.normal()) < .25) {
				continue;
			}
			P2 local = project(hitPanel, panel, center);
			// The reach is divided by the normals' dot, allowing for the stretch when projecting
			// onto a tilted panel.
			if (!near(panel, local, radius * 1.4 / hitPanel.normal().dot(panel.normal()))) {
				continue;
			}
			// Splits the disc into 10 rings of 20 sectors. Each cell is projected onto the panel
			// and intersected with that panel's clipping regions.
			for (int ring = 0; ring < radialCells; ring++) {
				double inner = radius * 1.4 * ring / radialCells;
				double outer = radius * 1.4 * (ring + 1) / radialCells;
				float progress = (float) ring / radialCells;
				// The white core fades out by progress .55, so only rings 0 to 5 carry it.
				float core = white * Mth.clamp(1 - progress / .55F, 0, 1);
				// Ring 5 has progress .5, giving (1 - .25) * .92 = .69 times heat and alpha. Rings
				// from progress .7 onward use the weaker .38 factor.
				float alphaRadial = heat * alpha * (1 - progress * progress) * (progress < .7 ? .92F : .38F);
				for (int spoke = 0; spoke < spokes; spoke++) {
					double a = 2 * Math.PI * spoke / spokes;
					double b = 2 * Math.PI * (spoke + 1) / spokes;
					P2 au = new P2(Math.cos(a), Math.sin(a));
					P2 bu = new P2(Math.cos(b), Math.sin(b));
					List<P2> cell = List.of(
							project(hitPanel, panel, center.add(au.mul(inner))),
							project(hitPanel, panel, center.add(au.mul(outer))),
							project(hitPanel, panel, center.add(bu.mul(outer))),
							project(hitPanel, panel, center.add(bu.mul(inner))));
					for (List<P2> boundary : clipping.get(panel.id())) {
						List<P2> visible = ShieldPolygons.intersect(cell, boundary);
						if (visible.size() >= 3) {
							ShieldGlow.polygon(consumer, pose, panel, visible, 1, .3F + .69F * core,
									.025F + .96F * core, alphaRadial);
						}
					}
				}
			}
		}
	}

	/**
	 * True when the point lies inside the panel or within radius of any edge, measured to the
	 * closest point on that edge segment. The 1e-9 floor avoids dividing by zero on a zero-length
	 * edge.
	 */
	private static boolean near(Panel panel, P2 point, double radius) {
		if (panel.contains(point)) {
			return true;
		}
		for (int i = 0; i < panel.boundary().size(); i++) {
			P2 start = panel.boundary().get(i);
			P2 direction = panel.boundary().get((i + 1) % panel.boundary().size()).sub(start);
			double t = Math.max(0, Math.min(1, point.sub(start).dot(direction) / Math.max(1.0e-9, direction.dot(direction))));
			if (start.add(direction.mul(t)).sub(point).length() <= radius) {
				return true;
			}
		}
		return false;
	}
}
