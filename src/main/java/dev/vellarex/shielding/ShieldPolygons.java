/*
 * Two-dimensional helpers over ShieldGlass.P2 points: segment crossing, signed area, vertex
 * average, point-in-polygon, triangulation, and clipping against convex cutters. Polygons are
 * ordered vertex lists with an implicit closing edge. Both clipping methods first turn the cutter
 * counter-clockwise by signed area and then run the private half-plane step per cutter edge:
 * intersect keeps the inner side of every edge, while subtract keeps, edge by edge, the piece that
 * falls outside.
 */
package dev.vellarex.shielding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Small polygon primitives for shield geometry. */
public final class ShieldPolygons {
    /**
     * Tolerance for sidedness, parameter range and degeneracy tests.
     */
    private static final double EPS = 1e-7;

    /**
     * Returns t along a to b where segment ab meets segment cd, or -1 when they are nearly
     * parallel or miss. With a=(0,0), b=(2,0), c=(1,-1), d=(1,1), cross is 4 and t is 0.5.
     */
    public static double intersection(ShieldGlass.P2 a, ShieldGlass.P2 b, ShieldGlass.P2 c, ShieldGlass.P2 d) {
        ShieldGlass.P2 r = b.sub(a), s = d.sub(c);
        double cross = r.cross(s);
        if (Math.abs(cross) < EPS) return -1;
        double t = c.sub(a).cross(s) / cross, u = c.sub(a).cross(r) / cross;
        return t >= -EPS && t <= 1 + EPS && u >= -EPS && u <= 1 + EPS ? t : -1;
    }

    /**
     * Shoelace sum giving signed area, positive for counter-clockwise order; lists of fewer than
     * three points give 0.
     */
    public static double area(List<ShieldGlass.P2> p) {
        double a = 0;
        for (int i = 0; i < p.size(); i++) a += p.get(i).cross(p.get((i + 1) % p.size()));
        return a * 0.5;
    }

    /**
     * Plain average of the vertices, not the area centroid.
     */
    public static ShieldGlass.P2 center(List<ShieldGlass.P2> points) {
        ShieldGlass.P2 p = new ShieldGlass.P2(0, 0);
        for (ShieldGlass.P2 q : points) p = p.add(q);
        return p.mul(1.0 / points.size());
    }

    public static boolean inside(List<ShieldGlass.P2> polygon, ShieldGlass.P2 p) {
        boolean in = false;
        // A point within 1e-6 of any edge counts as inside; otherwise a ray toward +x flips the
        // result at each edge it crosses.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            ShieldGlass.P2 a = polygon.get(j), b = polygon.get(i);
            ShieldGlass.P2 d = b.sub(a);
            // The Math.max guard keeps a zero-length edge from dividing by zero.
            double t = p.sub(a).dot(d) / Math.max(EPS, d.dot(d));
            if (t >= -EPS && t <= 1 + EPS && Math.abs(d.cross(p.sub(a))) < 1e-6) return true;
            if (a.y() > p.y() != b.y() > p.y()
                    && p.x() < (b.x() - a.x()) * (p.y() - a.y()) / (b.y() - a.y()) + a.x()) in = !in;
        }
        return in;
    }

    /** Triangulates a polygon: a fan for convex rings, ear clipping otherwise. */
    public static List<List<ShieldGlass.P2>> triangles(List<ShieldGlass.P2> polygon) {
        List<ShieldGlass.P2> p = new ArrayList<>(polygon);
        // Reversing to counter-clockwise makes convex corners give positive cross products below.
        if (area(p) < 0) Collections.reverse(p);
        List<List<ShieldGlass.P2>> out = new ArrayList<>();
        // Drop duplicate and collinear points.
        for (int i = p.size() - 1; i >= 0 && p.size() > 2; i--) {
            ShieldGlass.P2 a = p.get((i + p.size() - 1) % p.size()), b = p.get(i), c = p.get((i + 1) % p.size());
            if (b.sub(a).length() < EPS || Math.abs(b.sub(a).cross(c.sub(b))) < 1e-10) p.remove(i);
        }
        boolean convex = true;
        // The ring is convex unless some turn is clockwise by more than EPS.
        for (int i = 0; i < p.size(); i++) {
            if (p.get((i + 1) % p.size()).sub(p.get(i)).cross(p.get((i + 2) % p.size()).sub(p.get((i + 1) % p.size()))) < -EPS) {
                convex = false;
                break;
            }
        }
        if (convex) {
            // Fan from the first vertex, dropping slivers with area of 1e-10 or less.
            for (int i = 1; i + 1 < p.size(); i++) {
                List<ShieldGlass.P2> t = List.of(p.getFirst(), p.get(i), p.get(i + 1));
                if (Math.abs(area(t)) > 1e-10) out.add(t);
            }
            return out;
        }
        // Ear clipping, bounded by a guard against degenerate input.
        for (int guard = 0; p.size() > 3 && guard < polygon.size() * polygon.size(); guard++) {
            boolean found = false;
            for (int i = 0; i < p.size(); i++) {
                ShieldGlass.P2 a = p.get((i + p.size() - 1) % p.size()), b = p.get(i), c = p.get((i + 1) % p.size());
                // Reflex and straight corners cannot be ears.
                if (b.sub(a).cross(c.sub(b)) <= EPS) continue;
                List<ShieldGlass.P2> tri = List.of(a, b, c);
                boolean occupied = false;
                // Points are compared by identity, and inside counts boundary points, so a vertex
                // on the candidate ear's edge blocks it.
                for (ShieldGlass.P2 q : p) if (q != a && q != b && q != c && inside(tri, q)) {
                    occupied = true;
                    break;
                }
                if (occupied) continue;
                out.add(tri);
                p.remove(i);
                found = true;
                break;
            }
            // With no ear left, the triangles found so far are returned.
            if (!found) break;
        }
        if (p.size() == 3 && Math.abs(area(p)) > EPS) out.add(List.copyOf(p));
        return out;
    }

    /** Returns the parts of the polygon that lie outside a convex cutter. */
    public static List<List<ShieldGlass.P2>> subtract(List<ShieldGlass.P2> polygon, List<ShieldGlass.P2> cutter) {
        if (polygon.isEmpty()) return List.of();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (ShieldGlass.P2 p : polygon) {
            minX = Math.min(minX, p.x()); minY = Math.min(minY, p.y());
            maxX = Math.max(maxX, p.x()); maxY = Math.max(maxY, p.y());
        }
        double cminX = Double.MAX_VALUE, cminY = Double.MAX_VALUE, cmaxX = -Double.MAX_VALUE, cmaxY = -Double.MAX_VALUE;
        for (ShieldGlass.P2 p : cutter) {
            cminX = Math.min(cminX, p.x()); cminY = Math.min(cminY, p.y());
            cmaxX = Math.max(cmaxX, p.x()); cmaxY = Math.max(cmaxY, p.y());
        }
        // Bounding boxes that do not overlap by more than EPS return the polygon whole in a
        // one-element list.
        if (maxX <= cminX + EPS || cmaxX <= minX + EPS
                || maxY <= cminY + EPS || cmaxY <= minY + EPS) return List.of(polygon);
        List<List<ShieldGlass.P2>> out = new ArrayList<>();
        List<ShieldGlass.P2> remaining = polygon, ccw = new ArrayList<>(cutter);
        if (area(ccw) < 0) Collections.reverse(ccw);
        // Each cutter edge cuts off the remaining part's outside piece as one output, and clipping
        // continues on the inside, so the pieces do not overlap; a polygon wholly inside the
        // cutter yields an empty list.
        for (int i = 0; i < ccw.size() && !remaining.isEmpty(); i++) {
            ShieldGlass.P2 a = ccw.get(i), b = ccw.get((i + 1) % ccw.size());
            List<ShieldGlass.P2> outside = half(remaining, a, b, false);
            if (outside.size() >= 3 && Math.abs(area(outside)) > EPS) out.add(outside);
            remaining = half(remaining, a, b, true);
        }
        return out;
    }

    /** Intersect a polygon with a convex cutter. */
    public static List<ShieldGlass.P2> intersect(List<ShieldGlass.P2> polygon, List<ShieldGlass.P2> cutter) {
        List<ShieldGlass.P2> result = polygon, ccw = new ArrayList<>(cutter);
        if (area(ccw) < 0) Collections.reverse(ccw);
        for (int i = 0; i < ccw.size() && !result.isEmpty(); i++) {
            result = half(result, ccw.get(i), ccw.get((i + 1) % ccw.size()), true);
        }
        // Results with fewer than three points or near-zero area become an empty list.
        return result.size() >= 3 && Math.abs(area(result)) > EPS ? List.copyOf(result) : List.of();
    }

    /**
     * Keeps the vertices left of the directed line a to b (right when positive is false), within
     * EPS, and adds a point wherever an edge crosses the line.
     */
    private static List<ShieldGlass.P2> half(List<ShieldGlass.P2> input, ShieldGlass.P2 a, ShieldGlass.P2 b, boolean positive) {
        List<ShieldGlass.P2> out = new ArrayList<>();
        for (int i = 0; i < input.size(); i++) {
            ShieldGlass.P2 p = input.get(i), q = input.get((i + 1) % input.size());
            double x = b.sub(a).cross(p.sub(a)), y = b.sub(a).cross(q.sub(a));
            boolean pin = positive ? x >= -EPS : x <= EPS, qin = positive ? y >= -EPS : y <= EPS;
            if (pin) out.add(p);
            // The crossing lies at fraction x / (x - y) along p to q, so side values 1 and -3 give
            // 0.25.
            if (pin != qin) out.add(p.add(q.sub(p).mul(x / (x - y))));
        }
        return out;
    }

    private ShieldPolygons() {}
}
