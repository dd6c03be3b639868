/*
 * Emits the translucent shield glow as quads of four vertices each into a caller-supplied
 * VertexConsumer. The static helpers place ribbons, trapezoids, fans and faded strips on a
 * ShieldGlass.Panel, most of them twice, nudged a few thousandths along the panel normal to each
 * side so both faces show; all of them end in draw or vertex. spill is the one instance method: it
 * gathers exposed block faces around a totem into a per-entity cache, refreshed at most every 10
 * game ticks, and paints them with a ground glow whose texture coordinates follow horizontal
 * position.
 */
package dev.vellarex.client.shielding;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.shielding.ShieldGlass;
import dev.vellarex.shielding.ShieldShape;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

final class ShieldGlow {
    /**
     * Faces are in coordinates relative to the totem's position; tick is the game time when they
     * were collected and drives the staleness check in spill.
     */
    private record Surface(long tick, List<ShieldShape.Face> faces) {}
    /**
     * Weak keys let an entry go once its totem is no longer referenced elsewhere, so this cache
     * does not keep removed entities alive.
     */
    private final Map<ShieldingTotemEntity, Surface> surfaces = new WeakHashMap<>();

    /**
     * Convenience form that draws both end caps.
     */
    static void softRibbon(VertexConsumer v, PoseStack pose, ShieldGlass.Panel p, ShieldShape.Point a, ShieldShape.Point b, double w, float alpha) {
        softRibbon(v, pose, p, a, b, w, alpha, true, true);
    }

    /**
     * Draws a band of half-width w from a to b on both sides of the panel; each cap extends the
     * band by w past its endpoint, and v runs 0 to .25 over the first cap, .25 to .75 over the
     * body and .75 to 1 over the second cap, so a texture's ends land on the caps.
     */
    static void softRibbon(VertexConsumer v,PoseStack pose,ShieldGlass.Panel p,ShieldShape.Point a,ShieldShape.Point b,double w,float alpha,boolean capA,boolean capB){
        // Returns without drawing when a and b are closer than 1e-6; side is dir crossed with the
        // panel normal and rescaled to length w, and the 1e-6 floor avoids dividing by zero when
        // dir lies along the normal, though the band then has no width.
        ShieldShape.Point delta=b.sub(a);double len=Math.sqrt(delta.dot(delta));if(len<1e-6)return;ShieldShape.Point dir=delta.scale(1/len),side=dir.cross(p.normal());side=side.scale(w/Math.max(1e-6,Math.sqrt(side.dot(side))));
        // k selects the side: the band is raised .008 along or against the normal.
        for(int k:new int[]{-1,1}){ShieldShape.Point normal=p.normal().scale(.008*k),pa=a.add(normal),pb=b.add(normal),ea=pa.sub(dir.scale(w)),eb=pb.add(dir.scale(w));
            if(capA)draw(v,pose,new ShieldShape.Face(ea.sub(side),pa.sub(side),pa.add(side),ea.add(side),0),0,1,0,.25f,1,.604f,.18f,alpha*.5f);
            draw(v,pose,new ShieldShape.Face(pa.sub(side),pb.sub(side),pb.add(side),pa.add(side),0),0,1,.25f,.75f,1,.604f,.18f,alpha*.5f);
            if(capB)draw(v,pose,new ShieldShape.Face(pb.sub(side),eb.sub(side),eb.add(side),pb.add(side),0),0,1,.75f,1,1,.604f,.18f,alpha*.5f);}
    }

    /**
     * Draws a trapezoid from a to b whose half-width changes from wa at a to wb at b, on both
     * sides of the panel at ±.007, with no caps and the full 0..1 texture range.
     */
    static void flareCore(VertexConsumer v,PoseStack pose,ShieldGlass.Panel p,ShieldShape.Point a,ShieldShape.Point b,double wa,double wb,float alpha){
        // side0 vanishes when a equals b or when b-a is parallel to the normal, and both cases
        // draw nothing.
        ShieldShape.Point side0=b.sub(a).cross(p.normal());double len=Math.sqrt(side0.dot(side0));if(len<1e-6)return;ShieldShape.Point side=side0.scale(1/len);
        for(int k:new int[]{-1,1}){ShieldShape.Point normal=p.normal().scale(.007*k),pa=a.add(normal),pb=b.add(normal);draw(v,pose,new ShieldShape.Face(pa.sub(side.scale(wa)),pb.sub(side.scale(wb)),pb.add(side.scale(wb)),pa.add(side.scale(wa)),0),0,1,0,1,1,.957f,.761f,alpha*.5f);}
    }

    /**
     * Fan-triangulates poly from its first point, which is exact for convex outlines; fewer than
     * three points draw nothing, and the .006 offset is on the normal's side only, so it shows
     * from one side.
     */
    static void polygon(VertexConsumer v,PoseStack pose,ShieldGlass.Panel p,List<ShieldGlass.P2> poly,float r,float g,float bl,float a){
        // draw always takes four corners, so each triangle repeats its last point as a degenerate
        // quad.
        ShieldShape.Point off=p.normal().scale(.006);for(int i=1;i+1<poly.size();i++)draw(v,pose,new ShieldShape.Face(p.point(poly.getFirst()).add(off),p.point(poly.get(i)).add(off),p.point(poly.get(i+1)).add(off),p.point(poly.get(i+1)).add(off),0),0,1,0,1,r,g,bl,a);
    }
    /**
     * Same band shape as flareCore but built in 2D panel coordinates: side is the perpendicular
     * (-dy, dx) of a to b, and the caller chooses the colour.
     */
    static void line(VertexConsumer v,PoseStack pose,ShieldGlass.Panel p,ShieldGlass.P2 a,ShieldGlass.P2 b,double wa,double wb,float r,float g,float bl,float alpha){
        ShieldGlass.P2 delta=b.sub(a);double len=delta.length();if(len<1e-6)return;ShieldGlass.P2 side=new ShieldGlass.P2(-delta.y()/len,delta.x()/len);
        for(int k:new int[]{-1,1}){ShieldShape.Point off=p.normal().scale(.007*k);draw(v,pose,new ShieldShape.Face(p.point(a.add(side.mul(wa))).add(off),p.point(b.add(side.mul(wb))).add(off),p.point(b.sub(side.mul(wb))).add(off),p.point(a.sub(side.mul(wa))).add(off),0),0,1,0,1,r,g,bl,alpha*.5f);}
    }

    /**
     * Draws a soft halo along a to b: each half of the band runs from the centreline out to a
     * half-width interpolated from w0 to w1, and alpha falls from the centreline value to zero at
     * the outer edge.
     */
    static void glowLine(VertexConsumer v,PoseStack pose,ShieldGlass.Panel p,ShieldGlass.P2 a,ShieldGlass.P2 b,double w0,double w1,float alpha){
        ShieldGlass.P2 delta=b.sub(a);double len=delta.length();if(len<1e-6)return;ShieldGlass.P2 side=new ShieldGlass.P2(-delta.y()/len,delta.x()/len);
        // The line is cut at 16% and 84%; fade gives zero alpha at both ends and full alpha
        // between, so a 10-unit line ramps in over its first 1.6 units and out over its last 1.6.
        double[] t={0,.16,.84,1};float[] fade={0,1,1,0};
        // Four strips of three quads each: two panel sides times two halves of the band.
        for(int face:new int[]{-1,1})for(int sideSign:new int[]{-1,1})for(int j=0;j<3;j++){
            ShieldShape.Point normal=p.normal().scale(.008*face);ShieldGlass.P2 p0=a.add(delta.mul(t[j])),p1=a.add(delta.mul(t[j+1]));
            // Width at each cut is interpolated, e.g. w0=.1 and w1=.3 give .132 at t=.16.
            ShieldGlass.P2 e0=p0.add(side.mul(sideSign*(w0+(w1-w0)*t[j]))),e1=p1.add(side.mul(sideSign*(w0+(w1-w0)*t[j+1])));
            vertex(v,pose,p.point(p0).add(normal),0,0,1,.604f,.18f,alpha*fade[j]*.5f);
            vertex(v,pose,p.point(p1).add(normal),0,1,1,.604f,.18f,alpha*fade[j+1]*.5f);
            // Outer corners always get zero alpha, and u runs from 0 at the centreline to 1 at the
            // edge.
            vertex(v,pose,p.point(e1).add(normal),1,1,1,.604f,.18f,0);
            vertex(v,pose,p.point(e0).add(normal),1,0,1,.604f,.18f,0);
        }
    }

    /**
     * Below .01 nothing is drawn and the cache is not refreshed. Faces are rebuilt when missing or
     * more than 10 game ticks old, so block changes near the totem show within that delay.
     */
    void spill(ShieldingTotemEntity e,PoseStack pose,MultiBufferSource buffers,float amount){
        if(amount<.01)return; Surface surface=surfaces.get(e); if(surface==null||e.level().getGameTime()-surface.tick()>10){
            // The loop covers a square of half-size ceil(radius+2) and then keeps only columns
            // within radius+2; with radius 3 the half-size is 5, x=3,z=4 is kept (25 ≤ 25) and
            // x=4,z=4 is dropped.
            List<ShieldShape.Face> faces=new ArrayList<>(); int radius=(int)Math.ceil(e.radius()+2); BlockPos center=e.blockPosition();
            // Only block levels from 2 below to 3 above the totem's block are checked.
            for(int x=-radius;x<=radius;x++)for(int z=-radius;z<=radius;z++)if(x*x+z*z>(e.radius()+2)*(e.radius()+2))continue;else for(int y=-2;y<=3;y++){
                BlockPos pos=center.offset(x,y,z); BlockState state=e.level().getBlockState(pos); VoxelShape shape=state.getCollisionShape(e.level(),pos); if(shape.isEmpty())continue;
                for(AABB box:shape.toAabbs())for(Direction d:Direction.values()){
                    // Downward faces are never drawn, and a side is skipped when the neighbouring
                    // block renders solid, since it would be hidden.
                    if(d==Direction.DOWN||e.level().getBlockState(pos.relative(d)).isSolidRender(e.level(),pos.relative(d)))continue;
                    // Coordinates are relative to the totem so they match a pose already placed at
                    // it; the .006 lifts each face slightly off the block surface to avoid
                    // z-fighting.
                    double x0=pos.getX()-e.getX()+box.minX,x1=pos.getX()-e.getX()+box.maxX,y0=pos.getY()-e.getY()+box.minY-.006,y1=pos.getY()-e.getY()+box.maxY+.006,z0=pos.getZ()-e.getZ()+box.minZ,z1=pos.getZ()-e.getZ()+box.maxZ;
                    // These default corners form the top face, which is what Direction.UP keeps.
                    ShieldShape.Point a=new ShieldShape.Point(x0,y1,z0),b=new ShieldShape.Point(x0,y1,z1),c=new ShieldShape.Point(x1,y1,z1),d0=new ShieldShape.Point(x1,y1,z0);
                    if(d==Direction.NORTH||d==Direction.SOUTH){double zz=d==Direction.NORTH?z0-.006:z1+.006; a=new ShieldShape.Point(x0,y0,zz); b=new ShieldShape.Point(x0,y1,zz); c=new ShieldShape.Point(x1,y1,zz); d0=new ShieldShape.Point(x1,y0,zz);} 
                    if(d==Direction.WEST||d==Direction.EAST){double xx=d==Direction.WEST?x0-.006:x1+.006; a=new ShieldShape.Point(xx,y0,z0); b=new ShieldShape.Point(xx,y1,z0); c=new ShieldShape.Point(xx,y1,z1); d0=new ShieldShape.Point(xx,y0,z1);} 
                    faces.add(new ShieldShape.Face(a,b,c,d0,0));
                }
            }
            surface=new Surface(e.level().getGameTime(),faces); surfaces.put(e,surface);
        }
        // Each cached face is emitted in its stored a, b, c, d order with alpha equal to amount on
        // every vertex.
        VertexConsumer v=buffers.getBuffer(ShieldGlassRenderType.GROUND); double radius=e.radius()+2;
        for(ShieldShape.Face f:surface.faces()){groundVertex(v,pose,f.a(),radius,amount);groundVertex(v,pose,f.b(),radius,amount);groundVertex(v,pose,f.c(),radius,amount);groundVertex(v,pose,f.d(),radius,amount);}
    }

    /**
     * Maps x and z from -radius..radius to 0..1 texture coordinates, clamped; with radius 5, x=2.5
     * gives u=.75.
     */
    static void groundVertex(VertexConsumer v,PoseStack pose,ShieldShape.Point p,double radius,float alpha){float u=Mth.clamp((float)(.5+p.x()/(2*radius)),0,1),w=Mth.clamp((float)(.5+p.z()/(2*radius)),0,1);vertex(v,pose,p,u,w,1,.34f,.015f,alpha);}

    /**
     * Corner order a, b, c, d pairs with UV (u0,v0), (u0,v1), (u1,v1), (u1,v0), so a to b runs
     * along v and b to c along u.
     */
    static void draw(VertexConsumer v,PoseStack pose,ShieldShape.Face f,float u0,float u1,float v0,float v1,float r,float g,float b,float a){
        vertex(v,pose,f.a(),u0,v0,r,g,b,a);
        vertex(v,pose,f.b(),u0,v1,r,g,b,a);
        vertex(v,pose,f.c(),u1,v1,r,g,b,a);
        vertex(v,pose,f.d(),u1,v0,r,g,b,a);
    }

    /**
     * Every vertex gets no overlay, one fixed light value and an upward normal, so the glow does
     * not change with world lighting or face orientation.
     */
    static void vertex(VertexConsumer v,PoseStack pose,ShieldShape.Point p,float u,float vv,float r,float g,float b,float a){
        v.addVertex(pose.last(),(float)p.x(),(float)p.y(),(float)p.z())
                .setColor(r,g,b,a)
                .setUv(u,vv)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(15728880)
                .setNormal(pose.last(),0,1,0);
    }
}
