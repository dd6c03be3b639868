/*
 * Builds and draws crack visuals on shield glass panels. facets turns each panel into flat facets:
 * the panel itself, one plane if all its terrain corners lie on it, or else two triangles per
 * terrain face. spans splits a crack segment at facet outline crossings. core draws the bright
 * strip, widened to a minimum on-screen width using the projection and render-target size captured
 * by the constructor. The static halo draws a glow quad onto nearby facets facing the same way,
 * using the per-panel facet lists from facets.
 */
package dev.vellarex.client.shielding;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.shielding.ShieldGlass;
import dev.vellarex.shielding.ShieldPolygons;
import dev.vellarex.shielding.ShieldShape;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** World-space crack geometry clipped to a glass panel, either as one flat face or split into triangles. */
final class ShieldCrackRenderer {
    /**
     * Projection times model-view times the current pose, copied at construction so later pose
     * pushes do not change it.
     */
    private final Matrix4f projection;
    /**
     * Main render target size in pixels, used to turn clip-space derivatives into pixel distances.
     */
    private final int width, height;

    ShieldCrackRenderer(PoseStack pose) {
        this.projection = new Matrix4f(RenderSystem.getProjectionMatrix())
                .mul(RenderSystem.getModelViewMatrix()).mul(pose.last().pose());
        RenderTarget target = Minecraft.getInstance().getMainRenderTarget();
        this.width = target.width;
        this.height = target.height;
    }

    /** Widens the half-width so the line stays at least about 0.75 pixels wide on screen. */
    static double halfWidth(Matrix4f projection, ShieldShape.Point point, ShieldShape.Point along,
            ShieldShape.Point side, int width, int height, double fallback) {
        var p = projection.transform(new Vector4f((float) point.x(), (float) point.y(), (float) point.z(), 1f));
        var t = projection.transform(new Vector4f((float) along.x(), (float) along.y(), (float) along.z(), 0f));
        var s = projection.transform(new Vector4f((float) side.x(), (float) side.y(), (float) side.z(), 0f));
        // A point at or behind the eye plane has no usable screen derivative, so the caller's
        // width is kept.
        if (p.w <= 1e-6) return fallback;
        // Derivative of the perspective divide, (dx*w - x*dw)/w², scaled by half the screen size
        // to give pixels per unit along each direction.
        double tx = (t.x * p.w - p.x * t.w) * width / (2 * p.w * p.w);
        double ty = (t.y * p.w - p.y * t.w) * height / (2 * p.w * p.w);
        double sx = (s.x * p.w - p.x * s.w) * width / (2 * p.w * p.w);
        double sy = (s.y * p.w - p.y * s.w) * height / (2 * p.w * p.w);
        // Cross product over the tangent length gives the pixels that one unit of side moves
        // across the line, ignoring motion along it.
        double pixels = Math.abs(tx * sy - ty * sx) / Math.max(1e-9, Math.hypot(tx, ty));
        // The result is the half-width that covers 0.75 pixels, never less than fallback; for
        // example pixels = 300 gives 0.0025, which beats a fallback of 0.001.
        return Math.max(fallback, 0.75 / Math.max(1e-6, pixels));
    }

    /**
     * outline is in the source panel's coordinates, while clipping is in this facet's plane
     * coordinates.
     */
    record Facet(ShieldGlass.Panel plane, List<List<ShieldGlass.P2>> clipping, List<ShieldGlass.P2> outline) {}
    /**
     * a and b are in panel coordinates; capA and capB mark spans that reach the segment's original
     * endpoints.
     */
    record Span(Facet facet, ShieldGlass.P2 a, ShieldGlass.P2 b, boolean capA, boolean capB) {}

    /**
     * The outer list follows panel order, and halo indexes it by panel id, so ids must match
     * positions.
     */
    static List<List<Facet>> facets(List<ShieldGlass.Panel> panels, List<List<List<ShieldGlass.P2>>> clipping) {
        return panels.stream().map(p -> {
            if (p.terrain().isEmpty()) return List.of(new Facet(p, clipping.get(p.id()), p.boundary()));
            ShieldShape.Face first = p.terrain().getFirst();
            // All four corners of every terrain face must lie within 1e-6 of the first face's
            // plane to use a single facet.
            ShieldGlass.Panel flat = plane(p, first.a(), first.b(), first.c());
            boolean planar = p.terrain().stream().allMatch(f -> List.of(f.a(), f.b(), f.c(), f.d()).stream()
                    .allMatch(q -> Math.abs(q.sub(flat.origin()).dot(flat.normal())) < 1e-6));
            if (planar) {
                // Clipping polygons are mapped through the world point into the flat plane's
                // frame, while the outline stays the panel boundary.
                return List.of(new Facet(flat, clipping.get(p.id()).stream()
                        .map(poly -> poly.stream().map(q -> flat.project(p.point(q))).toList()).toList(), p.boundary()));
            }
            List<Facet> out = new ArrayList<>();
            for (ShieldShape.Face f : p.terrain()) {
                // Each quad face is split along its a-c diagonal.
                for (List<ShieldShape.Point> triangle : List.of(List.of(f.a(), f.b(), f.c()),
                        List.of(f.a(), f.c(), f.d()))) {
                    List<ShieldGlass.P2> uv = triangle.stream().map(p::project).toList();
                    // Degenerate triangles are skipped before plane normalises their normal.
                    if (Math.abs(ShieldPolygons.area(uv)) < 1e-8) continue;
                    ShieldGlass.Panel face = plane(p, triangle.get(0), triangle.get(1), triangle.get(2));
                    List<List<ShieldGlass.P2>> pieces = new ArrayList<>();
                    for (List<ShieldGlass.P2> boundary : clipping.get(p.id())) {
                        // Clipping happens in panel coordinates, and each piece is then remapped
                        // into the triangle's own frame.
                        List<ShieldGlass.P2> part = ShieldPolygons.intersect(boundary, uv);
                        if (!part.isEmpty()) pieces.add(part.stream().map(q -> face.project(p.point(q))).toList());
                    }
                    out.add(new Facet(face, List.copyOf(pieces), uv));
                }
            }
            return List.copyOf(out);
        }).toList();
    }

    static List<Span> spans(List<Facet> facets, ShieldGlass.P2 a, ShieldGlass.P2 b) {
        // A single facet takes the whole segment, capped at both ends.
        if (facets.size() == 1) return List.of(new Span(facets.getFirst(), a, b, true, true));
        // Cut parameters run along a to b, with 0 and 1 bounding the segment.
        List<Double> cuts = new ArrayList<>(List.of(0.0, 1.0));
        for (Facet f : facets) for (int i = 0; i < f.outline().size(); i++) {
            double t = ShieldPolygons.intersection(a, b, f.outline().get(i), f.outline().get((i + 1) % f.outline().size()));
            // Crossings at the endpoints are ignored so they do not produce empty spans.
            if (t > 1e-7 && t < 1 - 1e-7) cuts.add(t);
        }
        cuts.sort(Double::compare);
        List<Span> result = new ArrayList<>();
        for (int i = 1; i < cuts.size(); i++) {
            double lo = cuts.get(i - 1), hi = cuts.get(i);
            // Shared edges between neighbouring triangles produce duplicate cuts, which are
            // skipped here.
            if (hi - lo < 1e-7) continue;
            ShieldGlass.P2 mid = a.add(b.sub(a).mul((lo + hi) * 0.5));
            // The facet containing the midpoint owns the span; for example, one crossing at t =
            // 0.4 gives spans [0, 0.4] with only capA and [0.4, 1] with only capB.
            for (Facet f : facets) if (ShieldPolygons.inside(f.outline(), mid)) {
                result.add(new Span(f, a.add(b.sub(a).mul(lo)), a.add(b.sub(a).mul(hi)), lo < 1e-7, hi > 1 - 1e-7));
                break;
            }
        }
        return result;
    }

    private static ShieldGlass.Panel plane(ShieldGlass.Panel source, ShieldShape.Point a,
            ShieldShape.Point b, ShieldShape.Point c) {
        // Unit normal of the triangle, flipped to agree with the source panel's normal.
        ShieldShape.Point n = b.sub(a).cross(c.sub(a));
        n = n.scale(1 / Math.sqrt(n.dot(n)));
        if (n.dot(source.normal()) < 0) n = n.scale(-1);
        // The source u axis with its normal component removed, so the new frame keeps roughly the
        // same in-plane orientation.
        ShieldShape.Point u = source.u().sub(n.scale(source.u().dot(n)));
        u = u.scale(1 / Math.sqrt(u.dot(u)));
        return new ShieldGlass.Panel(source.id(), a, u, n.cross(u), n, List.of(), List.of());
    }

    /**
     * Estimates the world-space change of panel.point per unit move along direction. It uses a
     * central difference when both samples are inside the panel and a one-sided difference when
     * only one is. Otherwise it falls back to the flat u/v axes.
     */
    static ShieldShape.Point derivative(ShieldGlass.Panel panel, ShieldGlass.P2 point, ShieldGlass.P2 direction) {
        double step = 1e-4;
        var plus = point.add(direction.mul(step));
        var minus = point.sub(direction.mul(step));
        boolean a = panel.contains(plus), b = panel.contains(minus);
        if (a && b) return panel.point(plus).sub(panel.point(minus)).scale(0.5 / step);
        if (a) return panel.point(plus).sub(panel.point(point)).scale(1 / step);
        if (b) return panel.point(point).sub(panel.point(minus)).scale(1 / step);
        return panel.u().scale(direction.x()).add(panel.v().scale(direction.y()));
    }

    /** Draws the crack core as a strip at least sub-pixel wide, clipped to the panel and its facets. */
    void core(VertexConsumer v, PoseStack pose, ShieldGlass.Panel panel, List<List<ShieldGlass.P2>> clipping,
              List<Facet> facets, ShieldGlass.P2 a, ShieldGlass.P2 b, double wa, double wb, float temperature, float alpha) {
        var delta = b.sub(a);
        if (delta.length() < 1e-6) return;
        // Unit perpendicular, the direction rotated 90 degrees counter-clockwise.
        var side = new ShieldGlass.P2(-delta.y(), delta.x()).mul(1 / delta.length());
        var tangent = delta.mul(1 / delta.length());
        // Derivatives are sampled slightly inside the endpoints so both finite-difference samples
        // tend to stay on the panel.
        var aa = a.add(delta.mul(1e-4));
        var bb = b.sub(delta.mul(1e-4));
        // The given widths act as fallbacks, so halfWidth can only widen them.
        wa = halfWidth(projection, panel.point(a), derivative(panel, aa, tangent), derivative(panel, aa, side), width, height, wa);
        wb = halfWidth(projection, panel.point(b), derivative(panel, bb, tangent), derivative(panel, bb, side), width, height, wb);
        var strip = List.of(a.add(side.mul(wa)), b.add(side.mul(wb)), b.sub(side.mul(wb)), a.sub(side.mul(wa)));
        for (List<ShieldGlass.P2> boundary : clipping) {
            List<ShieldGlass.P2> patch = ShieldPolygons.intersect(strip, boundary);
            // Clipped polygons with fewer than three vertices enclose no area.
            if (patch.size() < 3) continue;
            for (Facet facet : facets) {
                List<ShieldGlass.P2> part = facets.size() == 1 ? patch : ShieldPolygons.intersect(patch, facet.outline());
                if (part.size() < 3) continue;
                var mapped = part.stream().map(q -> facet.plane().project(panel.point(q))).toList();
                // The colour shifts from (1, 0.957, 0.761) at temperature 0 to (0.72, 0.257, 1.0)
                // at temperature 1.
                ShieldGlow.polygon(v, pose, facet.plane(), mapped, 1 - temperature * 0.28f,
                        0.957f - temperature * 0.7f, 0.761f + temperature * 0.239f, alpha);
            }
        }
    }

    static void halo(VertexConsumer v, PoseStack pose, List<List<Facet>> facets,
            ShieldGlass.Panel panel, ShieldGlass.P2 a, ShieldGlass.P2 b, double radius,
            float temperature, float alpha) {
        // The facets list is indexed by panel id, so panel.id() must be a valid index into it.
        for (Span span : spans(facets.get(panel.id()), a, b)) {
            halo(v, pose, facets, span.facet().plane(), panel.point(span.a()), panel.point(span.b()),
                    radius, temperature, alpha, span.capA(), span.capB());
        }
    }

    private static void halo(VertexConsumer v, PoseStack pose, List<List<Facet>> facets,
            ShieldGlass.Panel source, ShieldShape.Point worldA, ShieldShape.Point worldB,
            double radius, float temperature, float alpha, boolean capA, boolean capB) {
        // Span endpoints are re-expressed in the source facet's plane coordinates.
        var a = source.project(worldA); var b = source.project(worldB);
        var delta = b.sub(a); double length = delta.length();
        if (length < 1e-6 || alpha <= 0) return;
        var along = delta.mul(1 / length); var side = new ShieldGlass.P2(-along.y(), along.x());
        // There are three stretches: a start cap of length radius, the body, and an end cap. They
        // map to v ranges 0-0.25, 0.25-0.75 and 0.75-1.
        double[] stops = {-radius, 0, length, length + radius}; float[] uv = {0,.25f,.75f,1};
        for (List<Facet> pane : facets) for (Facet facet : pane) {
            var target = facet.plane();
            // Facets tilted more than about 75 degrees from the source are skipped, which also
            // keeps the division below bounded.
            double facing = source.normal().dot(target.normal()); if (facing < 0.25) continue;
            // Signed distance from each endpoint to the target plane, measured along the source
            // normal.
            double da = target.origin().sub(worldA).dot(target.normal()) / facing;
            double db = target.origin().sub(worldB).dot(target.normal()) / facing;
            // The target is skipped when both endpoints lie on the same side of it and more than
            // three radii away.
            if (da*db > 0 && Math.min(Math.abs(da), Math.abs(db)) > radius*3) continue;
            for (int cap = 0; cap < 3; cap++) {
                // Caps are drawn only at original endpoints, so glow is not doubled where adjacent
                // spans meet.
                if ((cap == 0 && !capA) || (cap == 2 && !capB)) continue;
                var start = a.add(along.mul(stops[cap])); var end = a.add(along.mul(stops[cap+1]));
                var quad = List.of(ShieldBurnVisuals.project(source, target, start.sub(side.mul(radius))),
                        ShieldBurnVisuals.project(source, target, end.sub(side.mul(radius))),
                        ShieldBurnVisuals.project(source, target, end.add(side.mul(radius))),
                        ShieldBurnVisuals.project(source, target, start.add(side.mul(radius))));
                for (List<ShieldGlass.P2> boundary : facet.clipping()) {
                    List<ShieldGlass.P2> patch = ShieldPolygons.intersect(quad, boundary);
                    // Each clipped polygon is fanned from its first vertex. Each triangle is sent
                    // as four vertices with the last one repeated.
                    for (int i = 1; i + 1 < patch.size(); i++) for (ShieldGlass.P2 q : new ShieldGlass.P2[]{patch.getFirst(), patch.get(i), patch.get(i+1), patch.get(i+1)}) {
                        var world = target.point(q); var local = source.project(world).sub(a);
                        // u is 0.5 on the centreline and 0 or 1 at a distance of one radius to
                        // either side.
                        float u = (float)(0.5 + local.dot(side)/(2*radius));
                        // v interpolates within the current stretch; a point halfway along the
                        // body gives 0.25 + 0.5 * 0.5 = 0.5.
                        float vv = uv[cap] + (uv[cap+1]-uv[cap]) * (float)((local.dot(along)-stops[cap])/(stops[cap+1]-stops[cap]));
                        double offPlane = world.sub(source.origin()).dot(source.normal()) / radius;
                        // A Gaussian fade by distance off the source plane, measured in radii; one
                        // radius away gives exp(-2), about 0.135.
                        float fade = (float)Math.exp(-2*offPlane*offPlane);
                        // A 0.008 lift along the target normal keeps the glow above the surface.
                        // The colour runs from (1, 0.604, 0.18) at temperature 0 to (0.72, 0.204,
                        // 1.0) at temperature 1.
                        ShieldGlow.vertex(v,pose,world.add(target.normal().scale(0.008)),u,vv,
                                1-temperature*0.28f,0.604f-temperature*0.4f,0.18f+temperature*0.82f,alpha*fade);
                    }
                }
            }
        }
    }
}
