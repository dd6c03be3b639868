/*
 * Maps points between a shield's 3-D surface mesh and flat per-panel coordinates, and packages
 * fracture results built on them. panels builds each panel's frame and 2-D outline from the mesh.
 * locate picks the panel a world hit belongs to and converts it into a Hit. build passes hits, in
 * list order, to ShieldFracture and wraps its segments, holes and cells in a Network.
 * Panel.project and Panel.point are inverses: lowest-tier panels unroll their terrain faces into
 * even columns, and other panels use the plane through origin spanned by u and v.
 */
package dev.vellarex.shielding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * Shared geometry for glass panels and impact fractures. Each panel owns its fracture graph.
 * Public panel coordinates are metres.
 */
public final class ShieldGlass {
    public static final int MAX_SEGMENTS = 500;
    public static final int IMPACT_SEGMENTS = 374;
    public static final int MAX_HOLES = 24;
    /**
     * Shared tolerance for degenerate determinants, barycentric edge slack, vector normalisation
     * and duplicate outline points.
     */
    private static final double EPS = 1e-07;

    /**
     * Flat vector in panel coordinates; cross is the z component of the 3-D cross product,
     * positive when b lies counterclockwise of this vector.
     */
    public record P2(double x, double y) {
        public P2 add(P2 b) {
            return new P2(x + b.x, y + b.y);
        }

        public P2 sub(P2 b) {
            return new P2(x - b.x, y - b.y);
        }

        public P2 mul(double s) {
            return new P2(x * s, y * s);
        }

        public double cross(P2 b) {
            return x * b.y - y * b.x;
        }

        public double dot(P2 b) {
            return x * b.x + y * b.y;
        }

        public double length() {
            return Math.hypot(x, y);
        }
    }

    /** One shield panel; every side of the shield has three tiers of panels. */
    public record Panel(int id, ShieldShape.Point origin, ShieldShape.Point u, ShieldShape.Point v,
                        ShieldShape.Point normal, List<P2> boundary, List<ShieldShape.Face> terrain) {
        /** Returns metric coordinates derived from the same procedural surface the renderer displays. */
        public P2 project(ShieldShape.Point p) {
            // Only lowest-tier panels with terrain use the unrolled mapping; every other case
            // falls through to the plane projection below.
            if (id % ShieldShape.PANELS_PER_SIDE == 0 && !terrain.isEmpty()) {
                P2 best = null;
                double distance = Double.MAX_VALUE;
                for (int i = 0; i < terrain.size(); i++) {
                    ShieldShape.Face f = terrain.get(i);
                    ShieldShape.Point[][] quad = {{f.a(), f.b(), f.c()}, {f.a(), f.c(), f.d()}};
                    P2[] mapped = corners(i, f);
                    P2[][] mappedQuad = {{mapped[0], mapped[1], mapped[2]}, {mapped[0], mapped[2], mapped[3]}};
                    for (int t = 0; t < 2; t++) {
                        // Solves the 2x2 normal equations for the foot of p on this triangle's
                        // plane, giving its weights along edges e and g.
                        ShieldShape.Point a = quad[t][0], e = quad[t][1].sub(a), g = quad[t][2].sub(a), q = p.sub(a);
                        double aa = e.dot(e), ab = e.dot(g), bb = g.dot(g), det = aa * bb - ab * ab;
                        // Skips degenerate triangles whose edges are parallel or of zero length.
                        if (Math.abs(det) < EPS) continue;
                        double alongE = (q.dot(e) * bb - q.dot(g) * ab) / det;
                        double alongG = (q.dot(g) * aa - q.dot(e) * ab) / det;
                        // Rejects feet outside the triangle, with EPS slack so that points on
                        // shared edges still match.
                        if (alongE < -EPS || alongG < -EPS || alongE + alongG > 1.0000001) continue;
                        ShieldShape.Point surface = a.add(e.scale(alongE)).add(g.scale(alongG));
                        ShieldShape.Point residual = surface.sub(p);
                        double d = residual.dot(residual);
                        // Keeps the triangle whose plane lies nearest to p, by squared distance,
                        // and maps the same weights onto its unrolled corners.
                        if (d < distance) {
                            distance = d;
                            best = mappedQuad[t][0].add(mappedQuad[t][1].sub(mappedQuad[t][0]).mul(alongE))
                                    .add(mappedQuad[t][2].sub(mappedQuad[t][0]).mul(alongG));
                        }
                    }
                }
                if (best != null) return best;
            }
            ShieldShape.Point d = p.sub(origin);
            return new P2(d.dot(u), d.dot(v));
        }

        /** Returns procedural coordinates for a metric fracture-plane coordinate. */
        public ShieldShape.Point point(P2 m) {
            // Inverse of project: finds the first unrolled triangle that contains m and returns
            // the matching surface point; for panels without terrain the loop does nothing.
            for (int i = 0; i < terrain.size(); i++) {
                ShieldShape.Face f = terrain.get(i);
                P2[] s = corners(i, f);
                ShieldShape.Point r;
                if ((r = map(m, f.a(), f.b(), f.c(), s[0], s[1], s[2])) != null)
                    return r;
                if ((r = map(m, f.a(), f.c(), f.d(), s[0], s[2], s[3])) != null)
                    return r;
            }
            // Plane fallback; for panels built by panels, u and v are orthonormal, so this exactly
            // inverts the flat branch of project.
            return origin.add(u.scale(m.x)).add(v.scale(m.y));
        }

        private P2[] corners(int i, ShieldShape.Face f) {
            // Panels off the lowest tier project their corners flat; this cannot recurse, because
            // their project skips the terrain branch.
            if (id % ShieldShape.PANELS_PER_SIDE != 0)
                return new P2[]{project(f.a()), project(f.b()), project(f.c()), project(f.d())};
            // Unrolled width is the u-extent from the first face's a corner to the last face's d
            // corner, and each column gets an equal share. For example, width 6 with SUBDIVISIONS
            // 4 puts column 1 between 1.5 and 3.0. Heights are world y above origin, which matches
            // the vertical v of the lowest tier.
            double width = terrain.getLast().d().sub(terrain.getFirst().a()).dot(u);
            double a = width * i / ShieldShape.SUBDIVISIONS, b = width * (i + 1.0) / ShieldShape.SUBDIVISIONS;
            return new P2[]{new P2(a, f.a().y() - origin.y()), new P2(a, f.b().y() - origin.y()),
                    new P2(b, f.c().y() - origin.y()), new P2(b, f.d().y() - origin.y())};
        }

        private ShieldShape.Point map(P2 q, ShieldShape.Point a, ShieldShape.Point b, ShieldShape.Point c,
                                      P2 pa, P2 pb, P2 pc) {
            // Solves q = pa + u*e + v*g by Cramer's rule on 2-D cross products; the local u and v
            // shadow the panel axes.
            P2 e = pb.sub(pa), g = pc.sub(pa), r = q.sub(pa);
            double det = e.cross(g);
            if (Math.abs(det) < EPS) return null;
            double u = r.cross(g) / det, v = e.cross(r) / det;
            if (u < -EPS || v < -EPS || u + v > 1.0000001) return null;
            return a.add(b.sub(a).scale(u)).add(c.sub(a).scale(v));
        }

        public boolean contains(P2 p) {
            return ShieldPolygons.inside(boundary, p);
        }

        public P2 centroid() {
            return ShieldPolygons.center(boundary);
        }
    }

    /** One structural impact; fracture breadth is derived from [kind], [strength] and [tier]. */
    public record Hit(int panel, P2 position, int strength, long seed, long time,
                      ShieldImpactRules.Kind kind, int tier) {
        /**
         * Hits made without a kind count as piercing: tier 3 at strength 2 or more, tier 2
         * otherwise.
         */
        public Hit(int panel, P2 position, int strength, long seed, long time) {
            this(panel, position, strength, seed, time,
                    ShieldImpactRules.Kind.PIERCING, strength >= 2 ? 3 : 2);
        }
    }

    public record Segment(int panel, P2 a, P2 b, double widthA, double widthB, int hit, double start,
                          double end, boolean terminal) {
    }

    public record Cell(int panel, List<P2> points, int hit, List<List<P2>> triangles,
                       List<List<P2>> boundaries) {
        public Cell(int panel, List<P2> points, int hit) {
            this(panel, points, hit, List.copyOf(ShieldPolygons.triangles(points)), List.of(points));
        }
    }

    public record Network(List<Segment> segments, List<Cell> holes, List<Cell> cells, int joins) {
    }

    /** Fracture radius in blocks for a hit strength. */
    public static double radius(int strength) {
        // Strength 3 or more gives 1.8, exactly 2 gives 1.2, and anything lower, including zero or
        // negative, gives 0.8.
        return strength >= 3 ? 1.8 : strength == 2 ? 1.2 : 0.8;
    }

    /** Fracture radius in blocks by impact kind and tier. */
    public static double radius(Hit hit) {
        if (hit.kind == ShieldImpactRules.Kind.EXPLOSIVE) return 1.8;
        if (hit.kind == ShieldImpactRules.Kind.BEAM) return 1.8;
        if (hit.kind == ShieldImpactRules.Kind.HEAT) return 0.45;
        // Other kinds scale by tier; tier 3 never drops below 1.2, so strength 1 gives 1.2 and
        // strength 3 gives 1.8.
        return hit.tier <= 1 ? 0.32 : hit.tier == 2 ? 0.8 : Math.max(1.2, radius(hit.strength));
    }

    /**
     * Returns 0 when the origin lies on the panel inside this cell, otherwise the arrival time at
     * the cell's centre.
     */
    public static double cellBirth(Cell cell, Panel panel, ShieldShape.Point origin,
                                   ToDoubleFunction<ShieldShape.Point> arrival) {
        P2 p = panel.project(origin);
        ShieldShape.Point residual = panel.point(p).sub(origin);
        // The origin counts as lying on the panel only if projecting and mapping back lands within
        // 0.001 of it (squared 1e-6), and the projection falls inside one of this cell's
        // triangles.
        if (residual.dot(residual) < 0.000001
                && cell.triangles.stream().anyMatch(t -> ShieldPolygons.inside(t, p))) return 0.0;
        // Negative arrival times are clamped to zero.
        return Math.max(0.0, arrival.applyAsDouble(panel.point(ShieldPolygons.center(cell.points))));
    }

    /** Builds three panels per side of the mesh; the lowest tier follows its terrain faces. */
    public static List<Panel> panels(List<ShieldShape.Face> mesh) {
        List<Panel> result = new ArrayList<>();
        for (int side = 0; side < ShieldShape.SIDES; side++) for (int belt = 0; belt < ShieldShape.PANELS_PER_SIDE; belt++) {
            // Faces are indexed as (side * SUBDIVISIONS + column) * PANELS_PER_SIDE + belt; a is
            // this belt's column-0 face and b its column-7 face.
            ShieldShape.Face a = mesh.get(side * ShieldShape.FACES_PER_SIDE + belt), b = mesh.get((side * ShieldShape.SUBDIVISIONS + 7) * ShieldShape.PANELS_PER_SIDE + belt);
            ShieldShape.Point along = b.d().sub(a.a());
            // The u axis is the horizontal direction from a's first corner to b's d corner, with y
            // dropped.
            ShieldShape.Point uu = unit(new ShieldShape.Point(along.x(), 0.0, along.z()));
            ShieldShape.Point nn = unit(a.b().sub(a.a()).cross(uu));
            ShieldShape.Point vv = unit(uu.cross(nn));
            // The lowest tier keeps v vertical so that its heights match the world y used by
            // corners; the normal is then rebuilt from up and u.
            if (belt == 0) {
                vv = new ShieldShape.Point(0, 1, 0);
                nn = vv.cross(uu);
            }
            // The outline runs from a's first corner along each column's d corner, then to b's c
            // corner, and back to a's b corner.
            List<ShieldShape.Point> outline = new ArrayList<>();
            outline.add(a.a());
            for (int column = 0; column < ShieldShape.SUBDIVISIONS; column++) outline.add(mesh.get((side * ShieldShape.SUBDIVISIONS + column) * ShieldShape.PANELS_PER_SIDE + belt).d());
            outline.add(b.c());
            outline.add(a.b());
            List<ShieldShape.Face> terrain = new ArrayList<>();
            if (belt == 0) for (int column = 0; column < ShieldShape.SUBDIVISIONS; column++) terrain.add(mesh.get((side * ShieldShape.SUBDIVISIONS + column) * ShieldShape.PANELS_PER_SIDE + belt));
            // A panel with no boundary is built first, only to project the outline; project never
            // reads the boundary.
            Panel terrainPanel = new Panel(side * ShieldShape.PANELS_PER_SIDE + belt, a.a(), uu, vv, nn, List.of(), List.copyOf(terrain));
            List<P2> local = new ArrayList<>();
            for (ShieldShape.Point p : outline) {
                P2 q = terrainPanel.project(p);
                // Drops points within EPS of the previous one, such as shared corners.
                if (local.isEmpty() || q.sub(local.getLast()).length() > EPS) local.add(q);
            }
            // Reverses the outline when its signed area is negative, so every boundary has the
            // same winding.
            if (ShieldPolygons.area(local) < 0) Collections.reverse(local);
            result.add(new Panel(terrainPanel.id, terrainPanel.origin, uu, vv, nn, List.copyOf(local), List.copyOf(terrain)));
        }
        return List.copyOf(result);
    }

    private static ShieldShape.Point unit(ShieldShape.Point p) {
        // A zero vector is divided by EPS instead of zero, so it stays zero rather than becoming
        // NaN.
        return p.scale(1.0 / Math.max(EPS, Math.sqrt(p.dot(p))));
    }

    /**
     * Converts a 3-D surface hit into its panel-local impact coordinate, preferring panels whose
     * boundary contains the projection.
     */
    public static Hit locate(List<Panel> panels, ShieldShape.Point hit, int strength, long seed, long now) {
        // Throws if panels is empty.
        Panel best = panels.getFirst();
        double score = Double.MAX_VALUE;
        for (Panel panel : panels) {
            P2 p = panel.project(hit);
            ShieldShape.Point delta = panel.point(p).sub(hit);
            double distance = Math.sqrt(delta.dot(delta));
            // A panel whose boundary misses the projection pays 10 plus the distance to its
            // centroid, so a containing panel wins unless its round-trip error is larger than
            // that.
            if (!panel.contains(p)) distance += 10.0 + p.sub(panel.centroid()).length();
            if (distance < score) {
                score = distance;
                best = panel;
            }
        }
        return new Hit(best.id, best.project(hit), strength, seed, now);
    }

    /** Applies every hit, then collects the fractured cells, or each panel's intact cells when not breaking. */
    public static Network build(List<Panel> panels, List<Hit> hits, boolean destroyed) {
        ShieldFracture builder = new ShieldFracture(panels);
        // Each hit's index in the list becomes its hit id, so reordering hits changes which
        // segments and cells refer to it.
        for (int i = 0; i < hits.size(); i++) builder.impact(hits.get(i), i);
        List<Cell> cells = new ArrayList<>();
        if (destroyed) cells.addAll(builder.fracture(hits));
        else for (Panel panel : panels) cells.addAll(builder.cells(panel, -1));
        return new Network(List.copyOf(builder.lines), List.copyOf(builder.holes), List.copyOf(cells), builder.joins);
    }

    /** Clips one filled panel piece by the holes owned by that exact panel. */
    public static Cell withoutHoles(Cell cell, List<Cell> holes) {
        // Each hole triangle on the same panel is subtracted from every remaining piece in turn;
        // holes on other panels are skipped.
        List<List<P2>> remaining = new ArrayList<>(cell.triangles);
        for (Cell hole : holes) if (hole.panel == cell.panel)
            for (List<P2> cutter : hole.triangles) {
                List<List<P2>> next = new ArrayList<>();
                for (List<P2> part : remaining) next.addAll(ShieldPolygons.subtract(part, cutter));
                remaining = next;
            }
        List<List<P2>> triangles = new ArrayList<>();
        for (List<P2> part : remaining) triangles.addAll(ShieldPolygons.triangles(part));
        // Points and boundaries are kept from the input cell; only the triangles reflect the cut.
        return new Cell(cell.panel, cell.points, cell.hit, List.copyOf(triangles), cell.boundaries);
    }

    private ShieldGlass() {
    }
}
