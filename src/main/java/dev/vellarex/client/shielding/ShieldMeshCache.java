/*
 * Caches, per totem, the derived shield geometry that rendering needs: glass panels, the crack
 * network, each face's outline after holes are cut out, the remaining pieces and, while the shield
 * is breaking, per-piece birth times, clipped piece fills and a subdivided rupture wave. mesh
 * rebuilds only when the breaking flag, the crack glass hits, the surface faces, the break origin
 * or chainTicks change; otherwise it reuses the old derived data with the current crack list.
 * prepared reads the cache without rebuilding, so it sees whatever mesh last stored.
 */
package dev.vellarex.client.shielding;

import dev.vellarex.shielding.ShieldGlass;
import dev.vellarex.shielding.ShieldPolygons;
import dev.vellarex.shielding.ShieldShape;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.phys.Vec3;

final class ShieldMeshCache {
    /**
     * A clipped region of one face belonging to piece index cell in Mesh.pieces.
     */
    record CellFill(int cell, List<ShieldGlass.P2> polygon) {}
    /**
     * One sub-piece of a network segment, with widths, growth range and arrival interpolated over
     * its own span; capStart and capEnd mark the segment's first and last sub-piece.
     */
    record WaveSegment(int panel, ShieldGlass.P2 a, ShieldGlass.P2 b, double wa, double wb, double arrival, int hit,
                       boolean terminal, double growthStart, double growthEnd, boolean capStart, boolean capEnd) {}
    /**
     * retained and wave are filled and births and hitBirths computed only while breaking,
     * otherwise they stay empty or zero; intactCracks is filled only while not breaking.
     */
    record Mesh(List<ShieldShape.Face> surface, List<ShieldingTotemEntity.Crack> hits, boolean breaking,
                List<ShieldGlass.Panel> panels,ShieldGlass.Network network,List<ShieldGlass.Segment> intactCracks,
                List<List<ShieldCrackRenderer.Facet>> crackFacets,List<List<List<ShieldGlass.P2>>> burnClipping,
                List<List<List<ShieldGlass.P2>>> cut,List<ShieldGlass.Cell> pieces,List<List<CellFill>> retained,
                double[] births,List<WaveSegment> wave,Map<ShieldShape.Point,Float> edgeArrivals,double[] hitBirths,Vec3 origin,int chain){}

    /**
     * Weak keys drop a mesh once its totem is no longer referenced.
     */
    private final Map<ShieldingTotemEntity, Mesh> cache = new WeakHashMap<>();

    Mesh mesh(ShieldingTotemEntity e) {
        List<ShieldShape.Face> faces = e.surface();
        List<ShieldingTotemEntity.Crack> hits = e.cracks();
        Mesh old = cache.get(e);
        // Cracks are compared only by their glassHit values, so changes to other Crack fields do
        // not trigger a rebuild.
        if (old != null && old.breaking == e.isBreaking()
                && old.hits.stream().map(ShieldingTotemEntity.Crack::glassHit).toList().equals(hits.stream().map(ShieldingTotemEntity.Crack::glassHit).toList())
                && old.surface.equals(faces) && old.origin.equals(e.breakOrigin()) && old.chain == e.chainTicks()) {
            // Keeps every derived field but swaps in the current hits list, so readers of hits see
            // the latest Crack objects.
            Mesh refreshed = new Mesh(old.surface, hits, old.breaking, old.panels, old.network, old.intactCracks, old.crackFacets, old.burnClipping, old.cut, old.pieces, old.retained, old.births, old.wave, old.edgeArrivals, old.hitBirths, old.origin, old.chain);
            cache.put(e, refreshed);
            return refreshed;
        }
        List<ShieldGlass.Panel> panels = ShieldGlass.panels(faces);
        ShieldGlass.Network network = ShieldGlass.build(panels, hits.stream().map(ShieldingTotemEntity.Crack::glassHit).toList(), e.isBreaking());
        List<List<List<ShieldGlass.P2>>> cut = new ArrayList<>();
        for (int i = 0; i < faces.size(); i++) {
            // Maps face index to panel id; if a side had 8 faces and 4 panels, face 10 would map
            // to 1*4+2 = 6.
            ShieldShape.Face f = faces.get(i); int id = i / ShieldShape.FACES_PER_SIDE * ShieldShape.PANELS_PER_SIDE + i % ShieldShape.PANELS_PER_SIDE; ShieldGlass.Panel p = panels.get(id);
            List<List<ShieldGlass.P2>> parts = new ArrayList<>();
            parts.add(List.of(p.project(f.a()),p.project(f.b()),p.project(f.c())));
            // A quad is split into triangles a,b,c and a,c,d; when c and d coincide the face is
            // already a triangle and the second part is skipped.
            if (f.c().sub(f.d()).dot(f.c().sub(f.d())) > 1e-9) parts.add(List.of(p.project(f.a()),p.project(f.c()),p.project(f.d())));
            // Each hole triangle on this panel is subtracted from every remaining part in turn, so
            // one part can split into several or vanish.
            for (ShieldGlass.Cell hole : network.holes()) if (hole.panel()==id) for (List<ShieldGlass.P2> tri : hole.triangles()) {
                List<List<ShieldGlass.P2>> next=new ArrayList<>(); for (List<ShieldGlass.P2> part:parts) next.addAll(ShieldPolygons.subtract(part,tri));
                parts=next;
            }
            cut.add(List.copyOf(parts));
        }
        // Cells that lose all triangles to holes are dropped, so indices into pieces can differ
        // from indices into network.cells().
        List<ShieldGlass.Cell> pieces = network.cells().stream().map(c->ShieldGlass.withoutHoles(c, network.holes())).filter(c->!c.triangles().isEmpty()).toList();
        List<List<CellFill>> retained=new ArrayList<>(); double[] births=new double[pieces.size()]; List<WaveSegment> wave=new ArrayList<>();
        double[] hitBirths=new double[hits.size()];
        if (e.isBreaking()) {
            Vec3 o=e.breakOrigin(); ShieldShape.Point origin=new ShieldShape.Point(o.x,o.y,o.z);
            // Each piece's birth comes from ShieldGlass.cellBirth, given a function that asks the
            // entity for the rupture arrival at a point on the piece's panel.
            for (int i=0;i<pieces.size();i++){ShieldGlass.Cell c=pieces.get(i);births[i]=ShieldGlass.cellBirth(c,panels.get(c.panel()),origin,p->arrival(e,c.panel(),p));}
            for(int i=0;i<hits.size();i++){ShieldingTotemEntity.Crack h=hits.get(i);hitBirths[i]=arrival(e,h.panel(),panels.get(h.panel()).point(new ShieldGlass.P2(h.u(),h.v())));}
            // The earliest-born piece, the first one on ties, is forced to birth 0, so at least
            // one piece starts at zero.
            int first=-1; double nearest=Double.MAX_VALUE; for(int i=0;i<births.length;i++)if(births[i]<nearest){nearest=births[i];first=i;} if(first>=0)births[first]=0;
            // For each face, every triangle of every piece on its panel is intersected with the
            // face's cut parts, and each non-empty overlap becomes a CellFill tagged with the
            // piece index.
            for (int i=0;i<faces.size();i++){int id=i/ShieldShape.FACES_PER_SIDE*ShieldShape.PANELS_PER_SIDE+i%ShieldShape.PANELS_PER_SIDE;List<CellFill> local=new ArrayList<>();for(int j=0;j<pieces.size();j++)if(pieces.get(j).panel()==id)for(List<ShieldGlass.P2> tri:pieces.get(j).triangles())for(List<ShieldGlass.P2> part:cut.get(i)){List<ShieldGlass.P2> r=ShieldPolygons.intersect(tri,part);if(!r.isEmpty())local.add(new CellFill(j,r));}retained.add(List.copyOf(local));}
            // Segments are split into ceil(length/.35) sub-pieces, at least one; a length of 1.0
            // gives 3 sub-pieces of about .333, each timed by the arrival at its midpoint.
            for(ShieldGlass.Segment s:network.segments()){ShieldGlass.Panel p=panels.get(s.panel());ShieldGlass.P2 span=s.b().sub(s.a());int steps=Math.max(1,(int)Math.ceil(span.length()/.35));for(int i=0;i<steps;i++){double t0=i/(double)steps,t1=(i+1)/(double)steps;ShieldGlass.P2 a=s.a().add(span.mul(t0)),b=s.a().add(span.mul(t1));wave.add(new WaveSegment(s.panel(),a,b,s.widthA()+(s.widthB()-s.widthA())*t0,s.widthA()+(s.widthB()-s.widthA())*t1,arrival(e,p.id(),p.point(a.add(b).mul(.5))),s.hit(),s.terminal(),s.start()+(s.end()-s.start())*t0,s.start()+(s.end()-s.start())*t1,i==0,i==steps-1));}}
        }
        List<ShieldGlass.Segment> cracks=e.isBreaking()?List.of():ShieldBurnVisuals.cracks(panels, hits, network);
        List<List<List<ShieldGlass.P2>>> clipping=ShieldBurnVisuals.clipping(panels,network);
        // edgeArrivals starts as a new empty mutable map on each rebuild and is carried over
        // unchanged by refreshes.
        Mesh result=new Mesh(faces,hits,e.isBreaking(),panels,network,cracks,ShieldCrackRenderer.facets(panels,clipping),clipping,cut,pieces,List.copyOf(retained),births,List.copyOf(wave),new HashMap<>(),hitBirths,e.breakOrigin(),e.chainTicks());
        cache.put(e,result);
        return result;
    }

    /**
     * Converts a shield point to Vec3 and takes the entity's rupture arrival for that panel.
     */
    static float arrival(ShieldingTotemEntity e, int panel, ShieldShape.Point point){return e.ruptureArrival(panel,new Vec3(point.x(),point.y(),point.z()));}

    /**
     * Returns null for a totem that mesh has not processed yet.
     */
    Mesh prepared(ShieldingTotemEntity entity){return cache.get(entity);}
}
