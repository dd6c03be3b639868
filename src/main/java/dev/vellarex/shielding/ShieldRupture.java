/*
 * Records where the shield has been damaged and measures distances along its surface. DamageMap
 * splits each panel's bounding box into a 4 by 4 grid and adds up damage per cell. A counter ranks
 * the most recent hit higher among equal totals, and entries/restore let the map be saved and
 * rebuilt with checks. Field turns the quad mesh into a graph of shared corners, runs Dijkstra's
 * shortest paths from the corners of the face nearest an impact, and answers distance and
 * normalised arrival-time queries. normalAt gives the unit normal of the face nearest a point.
 */
package dev.vellarex.shielding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Aggregates projectile hits into damage regions per panel and measures
 * distances across the shield's mesh.
 */
public final class ShieldRupture {
    /**
     * key packs panel and grid cell as panel*16 + cellY*4 + cellX; order is the counter value at
     * the cell's latest hit.
     */
    public record Area(int key, int panel, ShieldGlass.P2 point, float damage, long order) {}

    public static final class DamageMap {
        private final Map<Integer, Area> areas = new TreeMap<>();
        private long order;

        /**
         * Ignores non-finite or non-positive damage. The point is placed within the panel's
         * boundary bounding box, 4 cells per axis, clamped to 0..3; the 1e-6 floor guards
         * zero-width panels. For boundary x 0..2, point x 1.2 gives 0.6*4 = 2.4, so cell 2. Panel
         * 5, cellY 1, cellX 2 gives key 86.
         */
        public void hit(ShieldGlass.Panel panel, ShieldGlass.P2 point, float damage) {
            if (!Float.isFinite(damage) || damage <= 0f) return;
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            for (ShieldGlass.P2 boundary : panel.boundary()) {
                minX = Math.min(minX, boundary.x());
                maxX = Math.max(maxX, boundary.x());
                minY = Math.min(minY, boundary.y());
                maxY = Math.max(maxY, boundary.y());
            }
            int cellX = Math.clamp((int) ((point.x() - minX) / Math.max(1e-6D, maxX - minX) * 4D), 0, 3);
            int cellY = Math.clamp((int) ((point.y() - minY) / Math.max(1e-6D, maxY - minY) * 4D), 0, 3);
            int key = panel.id() * 16 + cellY * 4 + cellX;
            Area existing = areas.get(key);
            // A repeat hit replaces the cell's stored point with the latest one, adds the damage
            // up to a 1e9 cap, and takes a fresh order value.
            areas.put(key, new Area(key, panel.id(), point,
                Math.min(1_000_000_000f, damage + (existing == null ? 0f : existing.damage)), ++order));
        }

        /**
         * Highest total damage wins, ties go to the more recently hit cell, and an empty map gives
         * null.
         */
        public Area worst() {
            return areas.values().stream().max(Comparator.comparingDouble(Area::damage)
                .thenComparingLong(Area::order)).orElse(null);
        }

        /**
         * Immutable snapshot in ascending key order, since the backing map is a TreeMap.
         */
        public List<Area> entries() { return List.copyOf(areas.values()); }

        public void restore(List<Area> values) {
            areas.clear();
            order = 0L;
            for (Area area : values)
                if (area.key >= 0 && area.key < 288 && area.panel == area.key / 16
                        && Float.isFinite(area.damage) && area.damage > 0f
                        && Double.isFinite(area.point.x()) && Double.isFinite(area.point.y())) {
                    areas.put(area.key, area);
                    order = Math.max(order, area.order);
                }
        }
    }

    /** Geodesic distance computed once over the mesh topology. */
    public static final class Field {
        /**
         * corners holds four graph-node ids per face, distances the shortest path from the impact
         * to each node, and maximum the largest finite distance, used to normalise arrival times.
         */
        private final List<ShieldShape.Face> faces;
        private final List<ShieldShape.Point> nodes = new ArrayList<>();
        private final int[][] corners;
        private final ShieldShape.Point origin;
        private final int startFace;
        private final double[] distances;
        private final double maximum;

        public Field(List<ShieldShape.Face> faces, ShieldShape.Point impact) {
            this.faces = List.copyOf(faces);
            origin = impact;
            corners = new int[faces.size()][4];
            Map<String, Integer> ids = new HashMap<>();
            List<Map<Integer, Double>> adjacency = new ArrayList<>();
            for (int faceNumber = 0; faceNumber < faces.size(); faceNumber++) {
                ShieldShape.Face face = faces.get(faceNumber);
                List<ShieldShape.Point> points = List.of(face.a(), face.b(), face.c(), face.d());
                for (int corner = 0; corner < 4; corner++) {
                    ShieldShape.Point point = points.get(corner);
                    // Corners are merged by coordinates rounded to 1e-6, so faces sharing a corner
                    // share a node. A face that repeats a corner, such as a top face listing the
                    // apex twice, maps both to one id and gets no self-edge.
                    String key = Math.round(point.x() * 1_000_000D) + ":"
                        + Math.round(point.y() * 1_000_000D) + ":"
                        + Math.round(point.z() * 1_000_000D);
                    Integer id = ids.get(key);
                    if (id == null) {
                        id = nodes.size();
                        ids.put(key, id);
                        nodes.add(point);
                        adjacency.add(new HashMap<>());
                    }
                    corners[faceNumber][corner] = id;
                }
                // Every pair of distinct corners in a face, diagonals included, is linked by its
                // straight-line length.
                for (int leftIndex : corners[faceNumber])
                    for (int rightIndex : corners[faceNumber])
                        if (leftIndex != rightIndex)
                            adjacency.get(leftIndex).put(rightIndex, length(nodes.get(leftIndex).sub(nodes.get(rightIndex))));
            }
            startFace = nearestFace(impact);
            distances = new double[nodes.size()];
            Arrays.fill(distances, Double.POSITIVE_INFINITY);
            // Only the corners of the face nearest the impact are seeded, each with its direct
            // distance from the impact point.
            for (int corner : corners[startFace]) distances[corner] = length(nodes.get(corner).sub(impact));
            boolean[] complete = new boolean[nodes.size()];
            // Simple Dijkstra: each pass takes the unfinished node with the smallest distance and
            // relaxes its edges. It stops early once the remaining nodes are unreachable.
            for (int complete_iteration = 0; complete_iteration < nodes.size(); complete_iteration++) {
                int nearest = -1;
                double nearestDistance = Double.POSITIVE_INFINITY;
                for (int node = 0; node < nodes.size(); node++)
                    if (!complete[node] && distances[node] < nearestDistance) {
                        nearestDistance = distances[node];
                        nearest = node;
                    }
                if (nearest < 0) break;
                complete[nearest] = true;
                for (Map.Entry<Integer, Double> edge : adjacency.get(nearest).entrySet())
                    distances[edge.getKey()] = Math.min(distances[edge.getKey()], nearestDistance + edge.getValue());
            }
            // Unreachable nodes are ignored; with no finite distance the maximum is 1. The 0.001
            // floor keeps the division in arrival from blowing up.
            maximum = Math.max(0.001D, Arrays.stream(distances).filter(Double::isFinite).max().orElse(1D));
        }

        public double distance(ShieldShape.Point point) { return distance(point, -1); }

        /**
         * panelId limits the face search to one panel, and -1 allows any. On the impact face the
         * straight distance to the impact also counts; otherwise the result is the best corner's
         * path distance plus the straight hop from that corner.
         */
        public double distance(ShieldShape.Point point, int panelId) {
            int face = nearestFace(point, panelId);
            double best = face == startFace ? length(point.sub(origin)) : Double.POSITIVE_INFINITY;
            for (int corner : corners[face]) best = Math.min(best,
                distances[corner] + length(point.sub(nodes.get(corner))));
            return best;
        }

        public float arrival(ShieldShape.Point point, int animationTicks) {
            // The distance as a fraction of the maximum, clamped to 0..1 and scaled to ticks:
            // distance 1.5, maximum 3 and 20 ticks give 10.
            return (float) (Math.clamp(distance(point) / maximum, 0D, 1D) * animationTicks);
        }

        public float arrival(ShieldShape.Point point, int animationTicks, int panelId) {
            return (float) (Math.clamp(distance(point, panelId) / maximum, 0D, 1D) * animationTicks);
        }

        private int nearestFace(ShieldShape.Point point) { return nearestFace(point, -1); }

        private int nearestFace(ShieldShape.Point point, int panelId) {
            int bestFace = 0;
            double bestDistance = Double.POSITIVE_INFINITY;
            for (int faceNumber = 0; faceNumber < faces.size(); faceNumber++) {
                // Maps a face index to its panel, assuming the mesh's layout of three tier faces
                // per ring step: side times 3 plus tier. Face 29 gives 29/24 = 1, then 1*3 + 29%3
                // = 5.
                int facePanel = faceNumber / ShieldShape.FACES_PER_SIDE
                    * ShieldShape.PANELS_PER_SIDE + faceNumber % ShieldShape.PANELS_PER_SIDE;
                // Distances are compared squared. A panelId that matches no face leaves the result
                // at face 0.
                if (panelId >= 0 && facePanel != panelId) continue;
                ShieldShape.Face face = faces.get(faceNumber);
                double distance = Math.min(triangleDistance(point, face.a(), face.b(), face.c()),
                    triangleDistance(point, face.a(), face.c(), face.d()));
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestFace = faceNumber;
                    // A near-zero squared distance means the point lies on this face, so the
                    // search can stop.
                    if (distance < 1e-14D) break;
                }
            }
            return bestFace;
        }

        /**
         * Returns the squared distance. It solves barycentric u and v for the point's projection
         * on the triangle's plane and uses that foot when it falls inside, within a small
         * tolerance. Otherwise, or when the triangle is degenerate, it uses the nearest of the
         * three edges.
         */
        private static double triangleDistance(ShieldShape.Point point,
                ShieldShape.Point a, ShieldShape.Point b, ShieldShape.Point c) {
            ShieldShape.Point ab = b.sub(a), ac = c.sub(a), ap = point.sub(a);
            double d00 = ab.dot(ab), d01 = ab.dot(ac), d11 = ac.dot(ac);
            double denominator = d00 * d11 - d01 * d01;
            if (denominator > 1e-16D) {
                double u = (ap.dot(ab) * d11 - ap.dot(ac) * d01) / denominator;
                double v = (ap.dot(ac) * d00 - ap.dot(ab) * d01) / denominator;
                if (u >= -1e-8D && v >= -1e-8D && u + v <= 1D + 1e-8D) {
                    ShieldShape.Point closest = a.add(ab.scale(u)).add(ac.scale(v));
                    ShieldShape.Point offset = point.sub(closest);
                    return offset.dot(offset);
                }
            }
            return Math.min(edgeDistance(point, a, b), Math.min(edgeDistance(point, b, c), edgeDistance(point, c, a)));
        }

        private static double edgeDistance(ShieldShape.Point point,
                ShieldShape.Point a, ShieldShape.Point b) {
            ShieldShape.Point edge = b.sub(a);
            // The projection parameter is clamped to the segment; the 1e-16 floor covers
            // zero-length edges such as the repeated apex.
            double t = Math.clamp(point.sub(a).dot(edge) / Math.max(1e-16D, edge.dot(edge)), 0D, 1D);
            ShieldShape.Point offset = point.sub(a.add(edge.scale(t)));
            return offset.dot(offset);
        }

        private static double length(ShieldShape.Point value) { return Math.sqrt(value.dot(value)); }
    }

    /** Unit normal of the mesh face nearest to the point. */
    public static ShieldShape.Point normalAt(List<ShieldShape.Face> faces, ShieldShape.Point point) {
        // faces must be non-empty, because getFirst throws on an empty list. Nearness is judged by
        // squared triangle distance, as in Field.
        ShieldShape.Face nearest = faces.getFirst();
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (ShieldShape.Face face : faces) {
            double distance = Math.min(Field.triangleDistance(point, face.a(), face.b(), face.c()),
                Field.triangleDistance(point, face.a(), face.c(), face.d()));
            if (distance < nearestDistance) {
                nearest = face;
                nearestDistance = distance;
            }
        }
        // The normal is the cross product of the a→b and a→d edges, so its direction follows the
        // face's corner order. The 1e-8 floor returns a near-zero vector instead of NaN for a
        // degenerate face.
        ShieldShape.Point normal = nearest.b().sub(nearest.a()).cross(nearest.d().sub(nearest.a()));
        return normal.scale(1D / Math.max(1e-8D, Math.sqrt(normal.dot(normal))));
    }

    private ShieldRupture() {}
}
