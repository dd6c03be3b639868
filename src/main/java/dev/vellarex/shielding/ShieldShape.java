/*
 * Builds the shield as a hexagonal dome of quads and casts segments against it. ring places points
 * along the straight edges of a hexagon with 8 steps per side. mesh lays three bands of faces from
 * a base with a separate height at each step up to a shared apex. entry returns how far along a
 * segment it first crosses a face, found with the Möller–Trumbore test, or -1. The constants tie
 * face indices to panels: each ring step adds three faces, giving 24 faces per side, 144 in all,
 * and 18 panels.
 */
package dev.vellarex.shielding;

import java.util.ArrayList;
import java.util.List;

public final class ShieldShape {
    public static final int SIDES = 6;
    public static final int SUBDIVISIONS = 8;
    public static final int COUNT = SIDES * SUBDIVISIONS;
    public static final int PANELS_PER_SIDE = 3;
    public static final int PANEL_COUNT = SIDES * PANELS_PER_SIDE;
    public static final int FACES_PER_SIDE = SUBDIVISIONS * PANELS_PER_SIDE;

    public record Point(double x, double y, double z) {
        public Point sub(Point other) { return new Point(x - other.x, y - other.y, z - other.z); }
        public Point add(Point other) { return new Point(x + other.x, y + other.y, z + other.z); }
        public Point scale(double value) { return new Point(x * value, y * value, z * value); }
        public Point cross(Point other) { return new Point(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x); }
        public double dot(Point other) { return x * other.x + y * other.y + z * other.z; }
    }

    public record Face(Point a, Point b, Point c, Point d, int tier) {}

    /**
     * index/8 gives the side and the fraction along it. The point is a linear mix of two hexagon
     * corners 60° apart, so it lies on a straight edge rather than a circle. Index 12 gives 1.5,
     * the midpoint between the 60° and 120° corners.
     */
    public static Point ring(int index, double radius, double height) {
        double exact = index / (double) SUBDIVISIONS;
        double start = Math.floor(exact) * Math.PI / 3D;
        double end = start + 2D * Math.PI / SIDES;
        double f = exact - Math.floor(exact);
        return new Point(radius * (Math.cos(start) * (1D - f) + Math.cos(end) * f), height,
            radius * (Math.sin(start) * (1D - f) + Math.sin(end) * f));
    }

    /**
     * heights needs at least COUNT entries. Each step adds faces in tier order 0, 1, 2, which the
     * panel mapping in ShieldRupture relies on. j wraps 47 back to 0 to close the ring. The tier-2
     * face lists the apex twice and so is really a triangle.
     */
    public static List<Face> mesh(double radius, double height, double[] heights) {
        List<Face> result = new ArrayList<>();
        for (int i = 0; i < COUNT; i++) {
            int j = (i + 1) % COUNT;
            Point b0 = ring(i, radius, heights[i]), b1 = ring(j, radius, heights[j]);
            Point m0 = ring(j, radius * 0.86D, height * 0.52D), m1 = ring(i, radius * 0.86D, height * 0.52D);
            Point t0 = ring(j, radius * 0.44D, height * 0.91D), t1 = ring(i, radius * 0.44D, height * 0.91D);
            Point top = new Point(0D, height, 0D);
            result.add(new Face(b0, m1, m0, b1, 0));
            result.add(new Face(m1, t1, t0, m0, 1));
            result.add(new Face(t1, top, top, t0, 2));
        }
        return result;
    }

    public static double entry(List<Face> faces, double x, double y, double z,
                               double endX, double endY, double endZ) {
        Point origin = new Point(x, y, z);
        // The direction is not normalised, so the result is a fraction 0..1 of the segment from
        // start to end; -1 means no face was crossed.
        Point direction = new Point(endX - x, endY - y, endZ - z);
        double best = Double.POSITIVE_INFINITY;
        for (Face face : faces) {
            best = Math.min(best, triangle(origin, direction, face.a, face.b, face.c));
            best = Math.min(best, triangle(origin, direction, face.a, face.c, face.d));
        }
        return Double.isFinite(best) ? best : -1D;
    }

    private static double triangle(Point origin, Point direction, Point a, Point b, Point c) {
        Point edge1 = b.sub(a), edge2 = c.sub(a), p = direction.cross(edge2);
        double det = edge1.dot(p);
        // Rejecting det below 1e-10 drops parallel cases and faces seen from behind, so only
        // crossings from one side of the corner order count. The small tolerances let hits exactly
        // on edges or segment ends through.
        if (det < 1e-10D) return Double.POSITIVE_INFINITY;
        Point t = origin.sub(a);
        double u = t.dot(p) / det;
        if (u < -1e-7D || u > 1.0000001D) return Double.POSITIVE_INFINITY;
        Point q = t.cross(edge1);
        double v = direction.dot(q) / det;
        if (v < -1e-7D || u + v > 1.0000001D) return Double.POSITIVE_INFINITY;
        double distance = edge2.dot(q) / det;
        return distance >= -1e-7D && distance <= 1.0000001D ? Math.max(0D, Math.min(1D, distance)) : Double.POSITIVE_INFINITY;
    }

    private ShieldShape() {}
}
