/*
 * Draws a short-lived lightning scorch effect on the ground around a pulse, visible while age is
 * between 4 and 24. It draws three layers: a full ring of strips at the pulse radius, thirteen
 * random zigzag cracks near the centre, and eleven shards that fly outward and fall. The ring and
 * cracks are draped over the cached height grid from LightningGround, while the shards are
 * free-floating quads that face the camera. All vertices go into the ARC buffer, which is flushed
 * once at the end of each call.
 */
package dev.vellarex.client.lightning;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.client.common.ArtifactEffects;
import dev.vellarex.lightning.LightningPulse;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.phys.Vec3;

final class LightningFragments {
	static void render(PoseStack pose, Camera camera, LightningPulse.Visual visual, double age) {
		// t counts from the effect's start, so everything after this works on t in [0, 20).
		double t = age - 4D;
		if (t < 0D || t >= 20D) {
			return;
		}
		LightningPulse p = visual.pulse();
		LightningGround ground = LightningGround.get(visual);
		// Seeding from the pulse's start time and z bits gives the same crack layout every frame
		// for one pulse.
		Random random = new Random(p.startTime() * 31L + Double.doubleToLongBits(p.z()));
		MultiBufferSource.BufferSource buffers = ArtifactEffects.buffers();
		VertexConsumer v = buffers.getBuffer(LightningRenderTypes.ARC);
		Vec3 eye = camera.getPosition();
		pose.pushPose();
		// Only -eye.y is applied vertically, so local y stays equal to world height and matches
		// the absolute heights stored in the ground grid.
		pose.translate(p.x() - eye.x, -eye.y, p.z() - eye.z);
		// Linear fade: at t = 10, alpha is 0.5.
		float alpha = (float) (1D - t / 20D);
		// 96 steps of pi/48 rad close the circle; the ring uses half-width strips at 0.65 of the
		// alpha.
		for (int i = 0; i < 96; i++) {
			double a = i * Math.PI / 48D, b = (i + 1) * Math.PI / 48D;
			strip(v, pose, ground, new Vec3(Math.cos(a) * p.radius(), 0D, Math.sin(a) * p.radius()),
					new Vec3(Math.cos(b) * p.radius(), 0D, Math.sin(b) * p.radius()), alpha * 0.65F, 0.5D);
		}
		for (int i = 0; i < 13; i++) {
			// r runs from 0.35 to 2.25 blocks; the square root spreads crack starts more evenly
			// over the disc than a linear draw would, and d is the crack's base heading.
			double a = random.nextDouble() * Math.PI * 2D, r = .35D + Math.sqrt(random.nextDouble()) * 1.9D, d = random.nextDouble() * Math.PI * 2D;
			Vec3 from = new Vec3(Math.cos(a) * r, 0D, Math.sin(a) * r);
			for (int j = 0; j < 5; j++) {
				// The side alternates with each step, turning 0.35 to 1.15 rad off d, which makes
				// the zigzag.
				double angle = d + (j % 2 == 0 ? 1 : -1) * (0.35D + random.nextDouble() * .8D);
				double length = .12D + random.nextDouble() * .19D;
				Vec3 to = from.add(Math.cos(angle) * length, 0D, Math.sin(angle) * length);
				strip(v, pose, ground, from, to, alpha, 1D);
				// The third segment also sprouts a 0.27-long branch turned 1.2 rad, drawn dimmer.
				if (j == 2) {
					strip(v, pose, ground, to, to.add(Math.cos(angle + 1.2D) * .27D, 0D, Math.sin(angle + 1.2D) * .27D), alpha * .7F, 1D);
				}
				from = to;
			}
		}
		for (int i = 0; i < 11; i++) {
			// Each shard has its own seed, so its angle, speed, life and lift stay fixed across
			// frames regardless of how many values the crack generator consumed.
			Random shardRandom = new Random(p.startTime() + i * 7919L);
			// Steps of about 2.399 rad, close to the golden angle, spread the shards evenly around
			// the circle before jitter.
			double angle = i * 2.399D + (shardRandom.nextDouble() - .5D) * .55D, speed = .65D + shardRandom.nextDouble() * .40D;
			double life = 6D + shardRandom.nextDouble() * 2D, lift = .16D + shardRandom.nextDouble() * .18D;
			if (t >= life) {
				continue;
			}
			double radius = .30D + t * speed;
			// Height follows a parabola in t: with lift 0.2 at t = 5, y is p.y + 0.26 + 1.0 - 0.4
			// = p.y + 0.86.
			Vec3 from = new Vec3(Math.cos(angle) * radius, p.y() + .26D + t * lift - t * t * .016D, Math.sin(angle) * radius);
			// The tail end is the same path evaluated 0.7 later, so each quad is a streak along
			// the flight.
			Vec3 to = new Vec3(Math.cos(angle) * (radius + speed * .7D), p.y() + .26D + (t + .7D) * lift - (t + .7D) * (t + .7D) * .016D, Math.sin(angle) * (radius + speed * .7D));
			Vec3 localEye = new Vec3(eye.x - p.x(), eye.y, eye.z - p.z());
			// Crossing the streak direction with the direction toward the eye gives a 0.04
			// half-width that turns each quad to face the camera around its own axis.
			Vec3 edge = to.subtract(from).cross(localEye.subtract(from.add(to).scale(.5D))).normalize().scale(.04D);
			Vec3[] q = {from.subtract(edge), to.subtract(edge), to.add(edge), from.add(edge)};
			for (int k = 0; k < 4; k++) {
				Vec3 c = q[k];
				// Raising to the 0.6 power keeps shards bright longer before they fade out at
				// their life.
				v.addVertex(pose.last().pose(), (float) c.x, (float) c.y, (float) c.z).setUv(k == 0 || k == 3 ? 0F : 1F, k < 2 ? 0F : 1F).setColor(.68F, .91F, 1F, (float) Math.pow(1D - t / life, .6D));
			}
		}
		pose.popPose();
		buffers.endBatch(LightningRenderTypes.ARC);
	}

	/**
	 * Lays segment a to b on the ground as five sub-quads, drawn twice: a wide dim glow, then a
	 * narrow bright core. Scale multiplies both widths.
	 */
	private static void strip(VertexConsumer v, PoseStack pose, LightningGround ground, Vec3 a, Vec3 b, float alpha, double scale) {
		Vec3 direction = b.subtract(a);
		Vec3 side = new Vec3(-direction.z, 0D, direction.x).normalize();
		for (int pass = 0; pass < 2; pass++) {
			double width = (pass == 0 ? 0.075D : 0.018D) * scale;
			float brightness = pass == 0 ? 0.35F : 1F;
			for (int i = 0; i < 5; i++) {
				Vec3 start = a.lerp(b, i / 5D), end = a.lerp(b, (i + 1) / 5D);
				Vec3[] q = {start.subtract(side.scale(width)), end.subtract(side.scale(width)), end.add(side.scale(width)), start.add(side.scale(width))};
				double low = Double.POSITIVE_INFINITY, high = Double.NEGATIVE_INFINITY;
				for (Vec3 c : q) {
					double y = ground.at(c.x, c.z);
					// A NaN corner height makes min and max NaN, which the finiteness check below
					// catches.
					low = Math.min(low, y);
					high = Math.max(high, y);
				}
				// Skip segments off the sampled ground or across a step in height.
				if (!Double.isFinite(low + high) || high - low > .12D) {
					continue;
				}
				for (int k = 0; k < 4; k++) {
					Vec3 c = q[k];
					float u = k == 0 || k == 3 ? i / 5F : (i + 1) / 5F;
					float vv = k < 2 ? 0F : 1F;
					// Strips sit 0.025 above the ground, and the core pass sits 0.003 higher so it
					// draws cleanly over the glow; u runs i/5 to (i+1)/5, so the texture spans the
					// whole strip.
					v.addVertex(pose.last().pose(), (float) c.x, (float) (ground.at(c.x, c.z) + .025D + pass * .003D), (float) c.z).setUv(u, vv).setColor(pass == 0 ? .35F : .8F, pass == 0 ? .7F : .95F, 1F, alpha * brightness);
				}
			}
		}
	}

	private LightningFragments() {
	}
}
