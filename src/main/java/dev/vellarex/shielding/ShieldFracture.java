/*
 * Turns weapon hits on shield glass panels into crack segments and punched holes, then cuts each
 * panel into glass cells along those cracks. impact adds radial and ring cracks around one hit
 * into the shared lines list and may record holes, while fracture keeps splitting the biggest cell
 * of each panel with guide cracks until the panels have enough pieces. cells rebuilds a panel's
 * pieces from scratch each time: it builds a planar graph from the panel outline and that panel's
 * segments, then traces its faces. Every crack passes through add, which clips it against the
 * outline and earlier cracks, so the order in which segments are added decides where later cracks
 * stop.
 */
package dev.vellarex.shielding;

import dev.vellarex.shielding.ShieldGlass.Cell;
import dev.vellarex.shielding.ShieldGlass.Hit;
import dev.vellarex.shielding.ShieldGlass.P2;
import dev.vellarex.shielding.ShieldGlass.Panel;
import dev.vellarex.shielding.ShieldGlass.Segment;
import dev.vellarex.shielding.ShieldShape.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** Builds crack segments, punched holes and the resulting glass cells for shield panels. */

final class ShieldFracture {
    /**
     * Tolerance on a segment's crossing parameter and on the distance between points when
     * simpleCycles looks for repeated vertices.
     */
    private static final double EPS = 1e-7;
    /**
     * impact, fracture and split look up a panel by its id in this list, and fracture stores pane
     * lists by id, so each panel's id must equal its index here.
     */
    final List<Panel> panels;
    /**
     * Segments of all panels in the order they were added, each tagged with its panel id; cells
     * and add only look at the ones for the panel in hand.
     */
    final List<Segment> lines = new ArrayList<>();
    final List<Cell> holes = new ArrayList<>();
    /**
     * Counts segments that were cut short on an earlier crack of the same panel before they
     * reached the outline.
     */
    int joins;

    ShieldFracture(List<Panel> panels) { this.panels = panels; }

    /**
     * Walks from a toward b and stops at the first outline or crack crossing, then stores the
     * segment. Width and crack timing are scaled by the same fraction, limit: with wa .01, wb 0
     * and a crack hit at limit .4, the end width is .01 - .01 × .4 = .006. It returns the real end
     * point, or a itself when the cap is reached, a is outside the panel or the clipped piece is
     * shorter than 1e-5. Callers compare the result with b to learn whether the crack was clipped.
     */
    P2 add(Panel panel, P2 a, P2 b, double wa, double wb, int hit,
           double crackA, double crackB, boolean guide, int cap) {
        if (lines.size() >= cap || !panel.contains(a)) return a;

        double limit = 1;
        boolean joinsCrack = false;
        for (int i = 0; i < panel.boundary().size(); i++) {
            double t = ShieldPolygons.intersection(a, b, panel.boundary().get(i),
                panel.boundary().get((i + 1) % panel.boundary().size()));
            // The lower bound t > EPS skips the crossing at a itself, so a crack that starts on
            // another crack or on the outline is not stopped at zero length.
            if (t > EPS && t < limit) limit = t;
        }
        for (Segment s : lines) {
            if (s.panel() != panel.id()) continue;
            double t = ShieldPolygons.intersection(a, b, s.a(), s.b());
            // The 1e-8 margin means a crack only counts as the stop, and only bumps joins, when it
            // lies strictly before the current limit; on a tie the outline or the earlier crack
            // stays the stop.
            if (t > EPS && t < limit - 1e-8) { limit = t; joinsCrack = true; }
        }
        P2 end = a.add(b.sub(a).mul(limit));
        if (end.sub(a).length() < 1e-5) return a;
        if (joinsCrack) joins++;
        lines.add(new Segment(panel.id(), a, end, wa, wa + (wb - wa) * limit,
            hit, crackA, crackA + (crackB - crackA) * limit, guide));
        return end;
    }

    void impact(Hit h, int index) {
        if (h.panel() < 0 || h.panel() >= panels.size() || lines.size() >= ShieldGlass.IMPACT_SEGMENTS) return;
        Panel p = panels.get(h.panel());
        P2 c = h.position();
        if (!p.contains(c)) return;

        // Blunt hits and tier 0 hits leave no cracks at all.
        if (h.kind() == ShieldImpactRules.Kind.BLUNT || h.tier() == 0) return;

        // The seed from the hit fixes the whole pattern, but only while the order of nextDouble
        // and nextInt calls stays the same; any added or moved draw changes every shape after it.
        Random r = new Random(h.seed());
        double radius = ShieldGlass.radius(h);
        double base = r.nextDouble() * Math.PI * 2;
        // && binds tighter than ||, so piercing counts as sharp only at tier 1, while beam and
        // heat count at any tier.
        boolean sharp = h.kind() == ShieldImpactRules.Kind.BEAM || h.kind() == ShieldImpactRules.Kind.HEAT
            || h.kind() == ShieldImpactRules.Kind.PIERCING && h.tier() == 1;
        if (sharp) { // beam, heat and tier-1 piercing hits only leave radial scars
            int spokes = h.kind() == ShieldImpactRules.Kind.BEAM ? 7 : h.kind() == ShieldImpactRules.Kind.HEAT ? 3 : 4;
            for (int s = 0; s < spokes; s++) {
                // Spokes are spread evenly, each with a jitter of up to ±.225 rad.
                double a = base + s * Math.PI * 2 / spokes + (r.nextDouble() - .5) * .45;
                P2 d = new P2(Math.cos(a), Math.sin(a));
                P2 trunk = c.add(d.mul(radius * .45));
                // The tip is pushed sideways by .12 of the radius, so each spoke bends after its
                // trunk.
                P2 tip = c.add(d.mul(radius * (.65 + r.nextDouble() * .35)))
                    .add(new P2(-d.y(), d.x()).mul(radius * .12));
                // The tip half is drawn only when the trunk reached its intended end and was not
                // clipped.
                P2 stopped = add(p, c, trunk, .005, .003, index, 0, .45, false, ShieldGlass.IMPACT_SEGMENTS);
                if (stopped.sub(trunk).length() < EPS)
                    add(p, trunk, tip, .003, 0, index, .45, 1, false, ShieldGlass.IMPACT_SEGMENTS);
            }
            return;
        }

        // Five to eight spokes, each with nodes on four rings whose radii are the ring fractions
        // of the hit radius.
        int n = 5 + r.nextInt(4);
        P2[][] node = new P2[n][4];
        boolean[] clipped = new boolean[n];
        double[] ring = {.065, .29, .60, 1};
        // This hit may add at most 48 segments on top of those already present, and the total
        // never goes past the impact budget.
        int cap = Math.min(ShieldGlass.IMPACT_SEGMENTS, lines.size() + 48);
        for (int i = 0; i < n; i++) {
            double a = base + i * Math.PI * 2 / n + (r.nextDouble() - .5) * .24;
            for (int ring_i = 0; ring_i < 4; ring_i++) {
                // Ring distances are jittered to .86–1.11 of the nominal ring radius.
                double dist = radius * ring[ring_i] * (.86 + r.nextDouble() * .25);
                double ang = a + (r.nextDouble() - .5) * (ring_i == 0 ? .38 : .22);
                node[i][ring_i] = c.add(new P2(Math.cos(ang) * dist, Math.sin(ang) * dist));
            }
        }
        List<P2> boundary = new ArrayList<>();
        for (P2[] spoke : node) boundary.add(spoke[0]);
        // The inner ring only becomes a hole when all of its nodes lie in the panel and the impact
        // point is not already inside a hole of this panel.
        boolean usableRupture = boundary.stream().allMatch(p::contains)
            && holes.stream().noneMatch(hole -> hole.panel() == p.id() && ShieldPolygons.inside(hole.points(), c));
        // Lay the inner ring before the radial lines so they stop on it.
        if (usableRupture)
            for (int i = 0; i < n; i++)
                add(p, node[i][0], node[(i + 1) % n][0], .009, .009, index, 0, .08, false, cap);
        // The inner ring itself becomes a punched hole.
        if (usableRupture && holes.size() < ShieldGlass.MAX_HOLES) holes.add(new Cell(p.id(), List.copyOf(boundary), index));
        // Radial cracks grow ring by ring. Once a spoke is clipped, its outer nodes collapse onto
        // the clipped end, so later rings and cross links start from where the crack really
        // stopped.
        for (int i = 0; i < n; i++)
            for (int ring_i = 1; ring_i < node[0].length; ring_i++) {
                if (clipped[i]) node[i][ring_i] = node[i][ring_i - 1];
                else {
                    P2 intended = node[i][ring_i];
                    P2 a = node[i][ring_i - 1];
                    // Widths taper outward. For ring_i 1, wa is .012 and wb is .012 × (1 - 1/3.4)
                    // ≈ .0085, and the crack ends at width 0 on the outer ring.
                    double wa = .012 * (1 - (ring_i - 1) / 3.4);
                    double wb = ring_i == node[0].length - 1 ? 0 : .012 * (1 - ring_i / 3.4);
                    // Crack timing runs 0–1/3, 1/3–2/3 and 2/3–1 over the three radial steps.
                    P2 b = add(p, a, intended, wa, wb, index, (ring_i - 1) / 3., ring_i / 3., false, cap);
                    node[i][ring_i] = b;
                    clipped[i] = b.sub(intended).length() > 1e-5;
                }
            }
        // Cross links join neighbouring spokes on rings 1 and 2 and skip about 18% of the pairs. A
        // link is also skipped when either end lies within .1 of the impact point, as happens for
        // collapsed spokes.
        for (int ring_i = 1; ring_i <= 2; ring_i++)
            for (int i = 0; i < n; i++) {
                if (r.nextDouble() <= .18) continue;
                P2 a = node[i][ring_i], b = node[(i + 1) % n][ring_i];
                if (a.sub(c).length() > .1 && b.sub(c).length() > .1)
                    add(p, a, b, .0035, .0025, index, ring_i * .26, ring_i * .26 + .12, false, cap);
            }
        for (int branch = 0; branch < 2; branch++) {
            int s = r.nextInt(n);
            P2 a = node[s][1], d = node[s][2].sub(a);
            // This is d plus .65 times d turned a quarter turn, so the branch bends about 33° off
            // the spoke. After the .45 scale it is about .54 as long as the spoke step.
            P2 dir = new P2(d.x() - d.y() * .65, d.y() + d.x() * .65);
            add(p, a, a.add(dir.mul(.45)), .003, 0, index, .35, .65, false, cap);
        }
        // Only tier 3 and above or explosive hits punch extra cells, again because && binds
        // tighter than ||.
        if (holes.size() >= ShieldGlass.MAX_HOLES || h.tier() < 3 && h.kind() != ShieldImpactRules.Kind.EXPLOSIVE) return;
        // With hit ≥ 0, cells returns the traced cells without the nesting pass, nearest to the
        // impact first.
        ArrayList<Cell> candidates = new ArrayList<>(cells(p, index));
        candidates.sort(Comparator.comparingDouble(cell -> ShieldPolygons.center(cell.points()).sub(c).length()));
        int cut = 0;
        for (Cell cell : candidates) {
            double area = Math.abs(ShieldPolygons.area(cell.points()));
            P2 mid = ShieldPolygons.center(cell.points());
            // A cell is punched when its area lies between .003 and .25, its centre lies within
            // .65 of the radius and it is not already inside a hole.
            if (area > .003 && area < .25 && mid.sub(c).length() < radius * .65
                && holes.stream().noneMatch(x -> x.panel() == p.id() && ShieldPolygons.inside(x.points(), mid))
                && holes.size() < ShieldGlass.MAX_HOLES) {
                holes.add(cell);
                if (++cut == (h.kind() == ShieldImpactRules.Kind.EXPLOSIVE ? 4 : 2)) return;
            }
        }
    }

    /** Repeatedly splits the largest cell of each panel until the panels have enough pieces. */
    List<Cell> fracture(List<Hit> hits) {
        // The first hit's seed drives every split; with no hits a fixed seed keeps the result
        // repeatable.
        Random r = new Random(hits.isEmpty() ? 444199957363L : hits.getFirst().seed());
        List<List<Cell>> panes = new ArrayList<>();
        for (Panel p : panels) panes.add(cells(p, -1));
        // At most 24 passes, and each pass splits at most one cell per panel.
        for (int pass = 0; pass < 24 && lines.size() < ShieldGlass.MAX_SEGMENTS; pass++) {
            boolean changed = false;
            // How many pieces all panels together still lack of the eight-piece target.
            int missingPieces = 0;
            for (Panel panel : panels) missingPieces += Math.max(0,
                8 - pieceCount(panes.get(panel.id()), Math.abs(ShieldPolygons.area(panel.boundary()))));
            boolean wantsPieces = missingPieces > 0;
            for (Panel p : panels) {
                List<Cell> pieces = panes.get(p.id());
                double area = Math.abs(ShieldPolygons.area(p.boundary()));
                Cell mass = pieces.stream().max(Comparator.comparingDouble(ShieldFracture::filledArea)).orElse(null);
                if (mass == null) continue;
                long pieceCount = pieceCount(pieces, area);
                // Skip panels that already have enough pieces, or many pieces without one dominant piece.
                if (wantsPieces && pieceCount >= 8 || pieceCount >= 10
                    && filledArea(mass) < area * .17) continue;
                // Bent splits take two segments; use straight ones when the line budget is tight.
                boolean bent = !wantsPieces || ShieldGlass.MAX_SEGMENTS - lines.size() > missingPieces + panels.size();
                // break ends this pass for the remaining panels, which can still get splits in a
                // later pass.
                if (lines.size() + (bent ? 2 : 1) > ShieldGlass.MAX_SEGMENTS) break;
                int before = lines.size();
                split(p, mass, hits, r, bent);
                // Cells are only traced again when the split really added segments.
                if (lines.size() > before) {
                    List<Cell> replacement = cells(p, -1);
                    panes.set(p.id(), replacement);
                    changed = true;
                    // Updates the shortfall by this panel's change alone: going from 5 to 7 pieces
                    // lowers missingPieces by 3 - 1 = 2.
                    missingPieces -= Math.max(0, 8 - pieceCount) - Math.max(0, 8 - pieceCount(replacement, area));
                }
            }
            // A pass with no new segments ends the loop, because further passes would find the
            // same cells.
            if (!changed) break;
        }
        return panes.stream().flatMap(List::stream).toList();
    }

    /**
     * Sums the triangle areas, so holes cut out of the triangles are left out, unlike the area of
     * the outline.
     */
    static double filledArea(Cell cell) {
        return cell.triangles().stream().mapToDouble(t -> Math.abs(ShieldPolygons.area(t))).sum();
    }

    /** Counts the cells whose filled area exceeds 0.2% of the pane. */
    static long pieceCount(List<Cell> pieces, double area) {
        return pieces.stream().filter(piece -> filledArea(piece) > area * .002).count();
    }

    void split(Panel p, Cell cell, List<Hit> hits, Random r, boolean bent) {
        // Bounding box of the cell outline; its centre is the first choice for where the cut
        // passes.
        double minX = Double.MAX_VALUE, minY = minX, maxX = -minX, maxY = -minX;
        for (P2 q : cell.points()) {
            minX = Math.min(minX, q.x()); minY = Math.min(minY, q.y());
            maxX = Math.max(maxX, q.x()); maxY = Math.max(maxY, q.y());
        }
        P2 middle = new P2((minX + maxX) * .5, (minY + maxY) * .5);
        P2 centre = middle;
        // For a concave or holed cell, the box centre may miss the material; then the triangle
        // centre nearest to it is used.
        if (cell.triangles().stream().noneMatch(t -> ShieldPolygons.inside(t, centre)))
            middle = cell.triangles().stream().map(ShieldPolygons::center)
                .min(Comparator.comparingDouble(q -> q.sub(centre).length())).orElse(middle);
        // The cut runs roughly across the longer side of the box: a wide cell gets an angle near
        // π/2, a vertical line. The jitter is ±.65 rad.
        double direction = (maxX - minX > maxY - minY ? Math.PI / 2 : 0) + (r.nextDouble() - .5) * 1.3;
        P2 axis = new P2(Math.cos(direction), Math.sin(direction));
        P2 lineStart = middle.sub(axis.mul(100)), lineEnd = middle.add(axis.mul(100));

        List<Double> crossings = new ArrayList<>();
        for (List<P2> loop : cell.boundaries())
            for (int i = 0; i < loop.size(); i++) {
                double t = ShieldPolygons.intersection(lineStart, lineEnd, loop.get(i), loop.get((i + 1) % loop.size()));
                if (t >= 0 && t <= 1) crossings.add(t);
            }
        Collections.sort(crossings);
        List<Double> chords = new ArrayList<>();
        // Crossings closer than EPS, such as those at a shared vertex, are merged into one.
        for (double t : crossings) if (chords.isEmpty() || t - chords.getLast() > EPS) chords.add(t);
        // Each pair of neighbouring crossings is a chord. A chord is used only when it is at least
        // .04 long and its midpoint lies in the material, which skips chords that run through
        // holes or outside a concave cell.
        for (int i = 0; i + 1 < chords.size() && lines.size() + (bent ? 2 : 1) <= ShieldGlass.MAX_SEGMENTS; i++) {
            P2 a = lineStart.add(lineEnd.sub(lineStart).mul(chords.get(i))), b = lineStart.add(lineEnd.sub(lineStart).mul(chords.get(i + 1)));
            P2 mid = a.add(b).mul(.5);
            if (b.sub(a).length() < .04 || cell.triangles().stream().noneMatch(t -> ShieldPolygons.inside(t, mid)))
                continue;
            P2 side = new P2(-axis.y(), axis.x());
            // The bend point moves sideways by at most ±min(.2, .2 × chord length), and falls back
            // to the midpoint when it would leave the material.
            P2 offset = mid.add(side.mul((r.nextDouble() - .5) * Math.min(.4, b.sub(a).length() * .4)));
            P2 candidate = offset;
            if (cell.triangles().stream().noneMatch(t -> ShieldPolygons.inside(t, candidate))) offset = mid;
            // Crack timing follows the distance from the chord start to the nearest hit. Hits off
            // the panel list are skipped, as impact skips them.
            double distance = 12;
            Point start = p.point(a);
            for (Hit h : hits) {
                if (h.panel() < 0 || h.panel() >= panels.size()) continue;
                Point hp = panels.get(h.panel()).point(h.position());
                Point d = start.sub(hp);
                distance = Math.min(distance, Math.sqrt(d.dot(d)));
            }
            double crackStart = Math.min(.63, distance / 13.0), crackEnd = Math.min(1, crackStart + .34);
            if (!bent) {
                add(p, a, b, .008, .006, -1, crackStart, crackEnd, true, ShieldGlass.MAX_SEGMENTS);
            } else {
                // Bent crack through the offset point; the second half only if the first was not cut short.
                P2 after = add(p, a, offset, .007, .009, -1, crackStart, crackStart + .17, true, ShieldGlass.MAX_SEGMENTS);
                if (after.sub(offset).length() < 1e-5)
                    add(p, offset, b, .009, .006, -1, crackStart + .17, crackEnd, true, ShieldGlass.MAX_SEGMENTS);
            }
        }
    }

    /**
     * Puts the panel outline and this panel's crack segments into one planar graph, with each edge
     * split wherever another edge's endpoint lies on it. Dead ends are pruned and the faces traced
     * by always turning the same way. Vertices closer than 1e-6 are merged by node.
     */
    List<Cell> cells(Panel p, int hit) {
        List<P2[]> edges = new ArrayList<>();
        for (int i = 0; i < p.boundary().size(); i++)
            edges.add(new P2[]{p.boundary().get(i), p.boundary().get((i + 1) % p.boundary().size())});
        for (Segment s : lines) if (s.panel() == p.id()) edges.add(new P2[]{s.a(), s.b()});

        List<P2> vertices = new ArrayList<>();
        Map<Integer, Set<Integer>> graph = new TreeMap<>();
        for (P2[] edge : edges) {
            TreeMap<Double, P2> split = new TreeMap<>();
            split.put(0d, edge[0]); split.put(1d, edge[1]);
            P2 d = edge[1].sub(edge[0]);
            double len = d.dot(d);
            // Zero-length edges are dropped before they can add a self loop.
            if (len < EPS * EPS) continue;
            for (P2[] other : edges) for (P2 q : other) {
                double t = q.sub(edge[0]).dot(d) / len;
                // An endpoint splits this edge only when it lies strictly between the ends and
                // within 1e-6 of the line.
                if (t > EPS && t < 1 - EPS && Math.abs(d.cross(q.sub(edge[0]))) < 1e-6) split.put(t, q);
            }
            int prev = -1;
            for (P2 q : split.values()) {
                int now = node(vertices, q);
                if (prev >= 0 && prev != now) {
                    graph.computeIfAbsent(prev, k -> new TreeSet<>()).add(now);
                    graph.computeIfAbsent(now, k -> new TreeSet<>()).add(prev);
                }
                prev = now;
            }
        }
        boolean changed;
        // Vertices of degree one are removed again and again until none remain, so crack tips that
        // end loose do not leave spikes in faces. Emptied entries stay in the map with no
        // neighbours.
        do {
            changed = false;
            for (var e : graph.entrySet()) if (e.getValue().size() == 1) {
                int other = e.getValue().iterator().next();
                graph.get(other).remove(e.getKey());
                e.getValue().clear();
                changed = true;
            }
        } while (changed);

        Map<Integer, List<Integer>> around = new TreeMap<>();
        for (var e : graph.entrySet()) {
            P2 here = vertices.get(e.getKey());
            ArrayList<Integer> sorted = new ArrayList<>(e.getValue());
            // Neighbours are sorted by angle around the vertex, so each step of the trace can pick
            // the adjacent edge.
            sorted.sort(Comparator.comparingDouble(v -> Math.atan2(vertices.get(v).y() - here.y(), vertices.get(v).x() - here.x())));
            around.put(e.getKey(), sorted);
        }
        Set<Long> used = new HashSet<>();
        List<Cell> result = new ArrayList<>();
        for (var e : around.entrySet())
            for (int start : e.getValue()) {
                int current = e.getKey(), next = start;
                List<P2> poly = new ArrayList<>();
                // Traces one face: after the directed edge current→next, it takes the neighbour
                // just before current in next's angular order. Each directed edge is used once,
                // and the guard bounds the walk.
                for (int guard = 0; guard < edges.size() * 4; guard++) {
                    // Packs the two vertex indices into one long key for a directed edge.
                    long key = ((long) current << 32) | (next & 0xffffffffL);
                    if (!used.add(key)) break;
                    poly.add(vertices.get(current));
                    List<Integer> ring = around.get(next);
                    int incoming = ring.indexOf(current);
                    int after = ring.get((incoming + ring.size() - 1) % ring.size());
                    current = next; next = after;
                }
                // simpleCycles keeps only faces with positive signed area, which drops the faces
                // traced with the opposite winding.
                simpleCycles(poly, p.id(), hit, result);
            }
        if (hit >= 0) return result;
        // Cells nested inside a larger cell are cut out of its triangles and kept as extra boundary loops.
        List<Cell> withHoles = new ArrayList<>();
        // A cell counts as a hole in another when it is smaller and all its vertices lie inside;
        // its triangles are cut out of the outer cell's material.
        for (Cell cell : result) {
            List<List<P2>> material = new ArrayList<>(cell.triangles());
            List<List<P2>> holes = new ArrayList<>();
            // The first loop in holes is the cell's own outline, and the nested outlines follow
            // it.
            holes.add(cell.points());
            double own = Math.abs(ShieldPolygons.area(cell.points()));
            for (Cell other : result) {
                if (other == cell || Math.abs(ShieldPolygons.area(other.points())) >= own - 1e-6
                    || !other.points().stream().allMatch(q -> ShieldPolygons.inside(cell.points(), q))) continue;
                holes.add(other.points());
                for (List<P2> hole : other.triangles()) {
                    List<List<P2>> next = new ArrayList<>();
                    for (List<P2> piece : material) next.addAll(ShieldPolygons.subtract(piece, hole));
                    material = next;
                }
            }
            List<List<P2>> triangles = new ArrayList<>();
            for (List<P2> piece : material) triangles.addAll(ShieldPolygons.triangles(piece));
            withHoles.add(new Cell(cell.panel(), cell.points(), hit, List.copyOf(triangles), List.copyOf(holes)));
        }
        return withHoles;
    }

    /** Splits a traced polygon that touches itself into simple cycles and keeps those with positive area. */
    void simpleCycles(List<P2> polygon, int panel, int hit, List<Cell> result) {
        // At the first repeated vertex pair i < j, points i to j-1 form one loop and the rest form
        // another. For A B C B D this gives [B, C], which is dropped for having fewer than three
        // points, and [A, B, D].
        for (int i = 0; i < polygon.size(); i++) for (int j = i + 1; j < polygon.size(); j++)
            if (polygon.get(i).sub(polygon.get(j)).length() < EPS) {
                simpleCycles(new ArrayList<>(polygon.subList(i, j)), panel, hit, result);
                ArrayList<P2> rest = new ArrayList<>(polygon.subList(0, i));
                rest.addAll(polygon.subList(j, polygon.size()));
                simpleCycles(rest, panel, hit, result);
                return;
            }
        if (polygon.size() >= 3 && ShieldPolygons.area(polygon) > 1e-6)
            result.add(new Cell(panel, List.copyOf(polygon), hit));
    }

    /**
     * Linear search: returns the index of a vertex within 1e-6 of p, otherwise adds p at the end.
     */
    int node(List<P2> vertices, P2 p) {
        for (int i = 0; i < vertices.size(); i++) if (vertices.get(i).sub(p).length() < 1e-6) return i;
        vertices.add(p); return vertices.size() - 1;
    }
}
