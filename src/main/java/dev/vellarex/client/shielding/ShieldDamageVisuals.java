/*
 * Draws a shielding totem's damage and break effects on its glass panels: panel faces (whole, cut
 * around holes, or crumbling), growing crack veins, per-hit impact marks, the spill glow and hole
 * shards. The per-shield mesh is built by prepare through meshes.mesh, and the other methods read
 * it back with meshes.prepared. The render method branches on isBreaking. While breaking it draws
 * rupture veins, the origin pop and shards. While intact it draws crack veins in a SOFT halo pass
 * and then a LIGHT core pass. Both states then draw hit marks and hole pieces.
 */
package dev.vellarex.client.shielding;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.vellarex.VellaRex;
import dev.vellarex.shielding.ShieldGlass;
import dev.vellarex.shielding.ShieldImpactRules;
import dev.vellarex.shielding.ShieldPolygons;
import dev.vellarex.shielding.ShieldShape;
import dev.vellarex.shielding.ShieldingTotemEntity;

import java.util.Comparator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class ShieldDamageVisuals {
    /**
     * Additive emissive type with a plain white texture; only scorch draws with it.
     */
    private static final RenderType GLOW = RenderType.entityTranslucentEmissive(VellaRex.id("textures/effect/shield_white.png"));

    private final ShieldMeshCache meshes=new ShieldMeshCache();
    /**
     * Used only by renderSpill.
     */
    private final ShieldGlow glow=new ShieldGlow();

    void prepare(ShieldingTotemEntity shield){meshes.mesh(shield);}

    /**
     * An edge point counts as intact until the break age reaches the time the break wave arrives
     * at it; while not breaking it is always intact. Each point's arrival is computed once and
     * memoized in the mesh's edgeArrivals map.
     */
    boolean intactEdge(ShieldingTotemEntity shield,int panel,ShieldShape.Point point,float partialTick){
        if(!shield.isBreaking()) return true; var mesh=meshes.prepared(shield); return shield.breakAge(partialTick)<mesh.edgeArrivals().computeIfAbsent(point,value->ShieldMeshCache.arrival(shield,panel,value));
    }

    void panel(ShieldingTotemEntity shield,int surfaceIndex,float partialTick,VertexConsumer consumer,PoseStack pose,float alpha){
        // surfaceIndex / 24 selects the side and surfaceIndex % 3 the tier, and panels are
        // stored three per side. For example, surface 50 gives side 2, tier 2, panel 8. While
        // breaking, each retained fill is drawn only until the break age reaches its cell's birth
        // time. The early return keeps the intact face from being drawn as well.
        var mesh=meshes.prepared(shield); var face=mesh.surface().get(surfaceIndex); int side=surfaceIndex/ShieldShape.FACES_PER_SIDE; int tier=surfaceIndex%ShieldShape.PANELS_PER_SIDE; var panel=mesh.panels().get(side*ShieldShape.PANELS_PER_SIDE+tier); float damageGlow=shield.damageFraction(); if(mesh.breaking()){
            float age=shield.breakAge(partialTick); for(var fill:mesh.retained().get(surfaceIndex)) if(age<mesh.births()[fill.cell()]) drawPanelPolygon(consumer,pose,panel,fill.polygon(),face,damageGlow,alpha); return;
        }
        // Warmth is 1.6 times damage, capped at 1.6, and pulls green and blue down to tint the
        // glass warmer. For example, damage 0.5 gives 0.8, green 0.872 and blue 0.696.
        float intactWarmth=Math.min(1.6F,damageGlow*1.6F); boolean panelHasHole=mesh.network().holes().stream().anyMatch(hole->hole.panel()==panel.id());
        // A panel with no hole is drawn as one quad spanning the full 0..1 texture range, so the
        // cut polygons are only needed once a hole exists.
        if(!panelHasHole){ShieldGlow.draw(consumer,pose,face,0,1,0,1,1,1F-intactWarmth*0.16F,1F-intactWarmth*0.38F,alpha);return;}
        for(var polygon:mesh.cut().get(surfaceIndex)) drawPanelPolygon(consumer,pose,panel,polygon,face,intactWarmth,alpha);
    }

    // Fans the polygon into quads whose fourth vertex repeats the third.
    private static void drawPanelPolygon(VertexConsumer consumer,PoseStack pose,ShieldGlass.Panel panel,List<ShieldGlass.P2> polygon,ShieldShape.Face face,float damageGlow,float alpha){
        // A polygon with n vertices gives n-2 quads, so a pentagon gives 3 and fewer than three
        // vertices draw nothing; the repeated vertex collapses each quad into a triangle under
        // QUADS mode.
        for(int index=1;index+1<polygon.size();index++){panelVertex(consumer,pose,panel,polygon.getFirst(),face,damageGlow,alpha);panelVertex(consumer,pose,panel,polygon.get(index),face,damageGlow,alpha);panelVertex(consumer,pose,panel,polygon.get(index+1),face,damageGlow,alpha);panelVertex(consumer,pose,panel,polygon.get(index+1),face,damageGlow,alpha);}
    }

    // Iteratively inverts the face's bilinear mapping to find the texture coordinates of the cut point.
    private static void panelVertex(VertexConsumer consumer,PoseStack pose,ShieldGlass.Panel panel,ShieldGlass.P2 cut,ShieldShape.Face face,float damageGlow,float alpha){
        var a=panel.project(face.a()); var b=panel.project(face.b()); var c=panel.project(face.c()); var d=panel.project(face.d());
        // Corners map as a=(0,0), b=(0,1), c=(1,1), d=(1,0). The first v guess comes from the a-b
        // edge alone, and each pass then solves u along the row at v and v along the column at u.
        // The 0.0001 floor keeps degenerate edges from dividing by zero.
        double v=(cut.y()-a.y())/Math.max(0.0001,b.y()-a.y());
        for(int pass=0;pass<3;pass++){double left=a.x()+(b.x()-a.x())*v; double right=d.x()+(c.x()-d.x())*v; double u=(cut.x()-left)/Math.max(0.0001,right-left); double bottom=a.y()+(d.y()-a.y())*u; double top=b.y()+(c.y()-b.y())*u; v=(cut.y()-bottom)/Math.max(0.0001,top-bottom);}
        double left=a.x()+(b.x()-a.x())*v; double right=d.x()+(c.x()-d.x())*v; float u=(float)((cut.x()-left)/Math.max(0.0001,right-left));
        ShieldGlow.vertex(consumer,pose,panel.point(cut),u,(float)v,1,1F-damageGlow*0.16F,1F-damageGlow*0.38F,alpha);
    }

    void renderSpill(ShieldingTotemEntity shield,float partialTick,PoseStack pose,MultiBufferSource buffers){
        // While breaking, the spine glow holds full until age passes chainTicks and then fades
        // over 20 ticks; with chainTicks 10 and age 20 it is 0.5. The root pulse ramps from 0 to 1
        // over the first 2 break ticks. An intact shield at damage 0.5 and opacity 1 spills 0.06.
        float age=shield.breakAge(partialTick); float spineFade=shield.isBreaking()?Mth.clamp(1-Math.max(0,age-shield.chainTicks())/20,0,1):shield.opacity(partialTick); float rootPulse=shield.isBreaking()?Mth.clamp(age/2,0,1):0; glow.spill(shield,pose,buffers,spineFade*(shield.damageFraction()*(shield.isBreaking()?0.03F:0.12F)+rootPulse*0.8F));
    }

    void render(ShieldingTotemEntity shield,float partialTick,PoseStack pose,MultiBufferSource buffers){
        var mesh=meshes.prepared(shield); float age=shield.breakAge(partialTick); VertexConsumer consumer=buffers.getBuffer(ShieldGlassRenderType.LIGHT); float veinAlpha=shield.isBreaking()?1:shield.opacity(partialTick); float damage=shield.damageFraction();
        // LIGHT is fetched again because the helpers request other buffers, and a buffer source
        // may finish an earlier batch when a different render type is requested.
        if(shield.isBreaking()){ruptureVeins(shield,mesh,age,partialTick,pose,buffers,true);ruptureVeins(shield,mesh,age,partialTick,pose,buffers,false);originPop(shield,mesh,age,pose,buffers);ShieldShards.shards(shield,mesh,age,pose,buffers);consumer=buffers.getBuffer(ShieldGlassRenderType.LIGHT);}
        if(!shield.isBreaking()){
            // From damage 0.75 up, the veins pulse between 0.6 and 1.0.
            float breathing=damage>=0.75F?0.8F+0.2F*(float)Math.sin((shield.level().getGameTime()+partialTick)*2.7):1F; var crackRenderer=new ShieldCrackRenderer(pose);
            // Beam veins grow with burn growth, and other veins grow over 3 ticks after their hit.
            // visibleEnd maps that growth into the vein's start..end window: with start 0.2, end
            // 0.6 and growth 0.4 it is 0.5, so the tip sits halfway along. Violet tint fades
            // linearly with the vein midpoint's distance from the impact and is zero beyond 1.6.
            for(int pass=0;pass<2;pass++){consumer=buffers.getBuffer(pass==0?ShieldGlassRenderType.SOFT:ShieldGlassRenderType.LIGHT);for(var vein:mesh.intactCracks()){var hit=mesh.hits().get(vein.hit());boolean burning=hit.kind()==ShieldImpactRules.Kind.BEAM;float heat=burning?ShieldBurnVisuals.heat(hit,shield.level().getGameTime()+partialTick):0;float growth=burning?ShieldBurnVisuals.growth(hit):Mth.clamp((shield.level().getGameTime()-hit.time()+partialTick)/3,0,1);float visibleEnd=Mth.clamp((growth-(float)vein.start())/(float)Math.max(0.001,vein.end()-vein.start()),0,1);if(visibleEnd<=0)continue;ShieldGlass.Panel panel=mesh.panels().get(vein.panel());ShieldGlass.P2 b=vein.a().add(vein.b().sub(vein.a()).mul(visibleEnd));float flashBoost=Math.min(1,(0.48F+damage*0.52F+heat*0.35F)*breathing*veinAlpha);double widthA=vein.widthA();double widthB=vein.widthA()+(vein.widthB()-vein.widthA())*visibleEnd;ShieldGlass.Panel impactPanel=mesh.panels().get(hit.panel());ShieldShape.Point delta=panel.point(vein.a().add(b).mul(0.5)).sub(impactPanel.point(new ShieldGlass.P2(hit.u(),hit.v())));float violetReach=burning?heat*(float)Math.max(0,1-Math.sqrt(delta.dot(delta))/1.6):0;if(pass==0)ShieldCrackRenderer.halo(consumer,pose,mesh.crackFacets(),panel,vein.a(),b,Math.max(widthA,widthB)+(burning?0.048+heat*0.104:0.045),violetReach,flashBoost*(burning?0.22F+heat*0.4F:0.24F));else crackRenderer.core(consumer,pose,panel,mesh.burnClipping().get(panel.id()),mesh.crackFacets().get(panel.id()),vein.a(),b,widthA,widthB,violetReach,flashBoost);}}
        }
        // While breaking, each hit's marks fade out over the half tick that ends at its birth plus
        // 0.5; birth 4 at age 4.25 gives 0.5. Hits whose time lies in the future are skipped.
        for(int hitIndex=0;hitIndex<mesh.hits().size();hitIndex++){var hit=mesh.hits().get(hitIndex);var panel=mesh.panels().get(hit.panel());ShieldGlass.P2 center=new ShieldGlass.P2(hit.u(),hit.v());float time=shield.level().getGameTime()-hit.time()+partialTick;float localAlpha=shield.isBreaking()?Mth.clamp(((float)mesh.hitBirths()[hitIndex]+0.5F-age)/0.5F,0,1):veinAlpha;if(localAlpha<=0||time<0)continue;
            // Beam hits draw only their heat, either a local heat disc during the break or the
            // burn glow otherwise, and skip the flash and rings.
            var kind=hit.kind();if(kind==ShieldImpactRules.Kind.BEAM){if(shield.isBreaking())heat(panel,center,hit.heatAt(shield.level().getGameTime()+partialTick),localAlpha,pose,buffers);else ShieldBurnVisuals.glow(mesh.panels(),mesh.burnClipping(),hit,shield.level().getGameTime()+partialTick,localAlpha,pose,buffers);consumer=buffers.getBuffer(ShieldGlassRenderType.LIGHT);continue;}
            if(kind==ShieldImpactRules.Kind.PIERCING&&hit.tier()==0)continue;
            if(kind==ShieldImpactRules.Kind.BLUNT){ripple(panel,center,time,localAlpha,pose,buffers);consumer=buffers.getBuffer(ShieldGlassRenderType.LIGHT);continue;}
            // Heat and explosive hits fall through to the ring and flash steps after their scorch,
            // unlike blunt hits.
            if(kind==ShieldImpactRules.Kind.HEAT||kind==ShieldImpactRules.Kind.EXPLOSIVE){scorch(panel,center,hit.seed(),kind==ShieldImpactRules.Kind.HEAT?0.26:0.4,localAlpha,pose,buffers);consumer=buffers.getBuffer(ShieldGlassRenderType.LIGHT);}
            // Rings are only drawn for piercing hits of tier 2 or more. The Random is seeded by
            // the hit, so each arc's outer jitter (0.16 to 0.20 of the glass radius) stays the
            // same from frame to frame.
            Random random=new Random(hit.seed());int rings=7;for(int ring=0;ring<rings;ring++){if(kind!=ShieldImpactRules.Kind.PIERCING||hit.tier()<2)continue;
                double start=ring*Math.PI*2/rings,end=(ring+1)*Math.PI*2/rings,inner=ShieldGlass.radius(hit.glassHit())*0.075,outer=ShieldGlass.radius(hit.glassHit())*(0.16+random.nextDouble()*0.04);
                var i0=center.add(new ShieldGlass.P2(Math.cos(start),Math.sin(start)).mul(inner));var o0=center.add(new ShieldGlass.P2(Math.cos(start),Math.sin(start)).mul(outer));var i1=center.add(new ShieldGlass.P2(Math.cos(end),Math.sin(end)).mul(inner));var o1=center.add(new ShieldGlass.P2(Math.cos(end),Math.sin(end)).mul(outer));
                // An arc is dropped unless both of its outer corners lie inside the panel.
                if(panel.contains(o0)&&panel.contains(o1))ShieldGlow.polygon(consumer,pose,panel,List.of(i0,o0,o1,i1),1,0.96F,0.8F,0.08F*localAlpha);
            }
            // For the first 6 ticks, six rays spaced 60 degrees apart grow 0.04 per tick from
            // 0.12, while the flash drops from 0.9. At time 3 the rays are 0.24 long at 0.45 times
            // localAlpha.
            if(time>=0&&time<6){float flash=(1-time/6)*0.9F*localAlpha;for(int ray=0;ray<6;ray++){double angle=ray*Math.PI/3;var tip=center.add(new ShieldGlass.P2(Math.cos(angle),Math.sin(angle)).mul(0.12+time*0.04));if(panel.contains(tip))ShieldGlow.line(consumer,pose,panel,center,tip,0.025,0,1,0.96F,0.76F,flash);}}
        }
        // Each hole's pieces are drawn for 20 ticks after its hit, using whichever consumer was
        // fetched last.
        for(int holeIndex=0;holeIndex<mesh.network().holes().size();holeIndex++){ShieldGlass.Cell hole=mesh.network().holes().get(holeIndex);var hit=mesh.hits().get(hole.hit());float time=shield.level().getGameTime()-hit.time()+partialTick;if(time>=0&&time<20.0F)ShieldShards.piece(hole,mesh.panels().get(hole.panel()),time,holeIndex,false,pose,consumer);} }

    private static void heat(ShieldGlass.Panel panel,ShieldGlass.P2 center,float heat,float alpha,PoseStack pose,MultiBufferSource buffers){
        // The disc radius grows from 0.18 with heat. Its 8 rings of 20 segments are clipped to the
        // panel boundary, and any clipped piece with fewer than 3 vertices is skipped.
        if(heat<=0)return;var consumer=buffers.getBuffer(ShieldGlassRenderType.LIGHT);int rings=8,segments=20;double radius=0.18+heat*0.58;
        // The inner rings are the hottest. Green rises with local squared and blue with local
        // cubed, so the colour goes from red toward white at the centre.
        for(int ring=0;ring<rings;ring++){double inner=radius*ring/rings,outer=radius*(ring+1)/rings;float local=heat*(1-(float)ring/rings);for(int segment=0;segment<segments;segment++){double angle0=segment*Math.PI*2/segments,angle1=(segment+1)*Math.PI*2/segments;var r0=new ShieldGlass.P2(Math.cos(angle0),Math.sin(angle0));var r1=new ShieldGlass.P2(Math.cos(angle1),Math.sin(angle1));var polygon=ShieldPolygons.intersect(List.of(center.add(r0.mul(inner)),center.add(r0.mul(outer)),center.add(r1.mul(outer)),center.add(r1.mul(inner))),panel.boundary());if(polygon.size()>=3)ShieldGlow.polygon(consumer,pose,panel,polygon,1,0.32F+0.66F*local*local,0.035F+0.91F*local*local*local,local*0.42F*alpha);}}
    }

    private void ruptureVeins(ShieldingTotemEntity shield,ShieldMeshCache.Mesh mesh,float age,float partialTick,PoseStack pose,MultiBufferSource buffers,boolean outerGlow){
        // Each wave vein shows until 0.7 ticks after its arrival. Terminal veins grow over 1.1
        // ticks starting 1.4 before arrival. Other veins keep their hit-time growth, and beam
        // veins grow from their fixed beamGrowth up to full. The crest peaks 0.25 ticks before
        // arrival. render calls this twice: outerGlow draws SOFT ribbons, otherwise LIGHT cores.
        var consumer=buffers.getBuffer(outerGlow?ShieldGlassRenderType.SOFT:ShieldGlassRenderType.LIGHT);for(var vein:mesh.wave()){float local=age-(float)vein.arrival();if(local>0.7F)continue;float worldGrowth=vein.terminal()?Mth.clamp((local+1.4F)/1.1F,0,1):Mth.clamp((shield.level().getGameTime()-mesh.hits().get(vein.hit()).time()+partialTick)/3,0,1);if(!vein.terminal()&&mesh.hits().get(vein.hit()).kind()==ShieldImpactRules.Kind.BEAM){float fixed=mesh.hits().get(vein.hit()).beamGrowth();worldGrowth=fixed+(1-fixed)*Mth.clamp((local+1.4F)/1.1F,0,1);}float growth=vein.terminal()?worldGrowth:Mth.clamp((worldGrowth-(float)vein.growthStart())/(float)Math.max(0.001,vein.growthEnd()-vein.growthStart()),0,1);if(growth<=0)continue;float crest=Mth.clamp(1-Math.abs(local+0.25F)/1.6F,0,1),fade=Mth.clamp((0.7F-local)/0.7F,0,1);var panel=mesh.panels().get(vein.panel());var b=vein.a().add(vein.b().sub(vein.a()).mul(growth));float alpha=(0.65F+crest*0.8F)*fade; if(outerGlow)ShieldGlow.softRibbon(consumer,pose,panel,panel.point(vein.a()),panel.point(b),0.07+crest*0.28,alpha*(0.25F+crest*0.4F),vein.capStart(),vein.capEnd());else ShieldGlow.flareCore(consumer,pose,panel,panel.point(vein.a()),panel.point(b),vein.wa()*(1+crest*1.4),vein.wb()*(1+crest*1.4),alpha);}
    }

    /**
     * Runs for the first 3 break ticks. It picks the panel whose projection of the break origin is
     * nearest, adding a penalty of 100 to panels that do not contain the projection, and
     * orElseThrow fails if the mesh has no panels. Reach grows 0.21 per tick from 0.12 while alpha
     * drops from 0.9 to 0.
     */
    private void originPop(ShieldingTotemEntity shield,ShieldMeshCache.Mesh mesh,float age,PoseStack pose,MultiBufferSource buffers){if(age<0||age>=3)return;var origin=shield.breakOrigin();var point=new ShieldShape.Point(origin.x,origin.y,origin.z);var originPanel=mesh.panels().stream().min(Comparator.comparingDouble(panel->{var q=panel.project(point);var projected=panel.point(q);var delta=projected.sub(point);double outsidePenalty=panel.contains(panel.project(point))?0:100;return delta.dot(delta)+outsidePenalty;})).orElseThrow();var center=originPanel.project(point);float alpha=(1-age/3)*0.9F;var soft=buffers.getBuffer(ShieldGlassRenderType.SOFT);double reach=0.12+age*0.21;ShieldGlow.softRibbon(soft,pose,originPanel,point.sub(originPanel.u().scale(reach)),point.add(originPanel.u().scale(reach)),reach,alpha);var consumer=buffers.getBuffer(ShieldGlassRenderType.LIGHT);for(int side=0;side<8;side++){double angle=side*Math.PI/4;var direction=new ShieldGlass.P2(Math.cos(angle),Math.sin(angle));var outer=center.add(direction.mul(reach));if(originPanel.contains(outer))ShieldGlow.flareCore(consumer,pose,originPanel,point,originPanel.point(outer),0.028,0,alpha);}}

    private static void ripple(ShieldGlass.Panel panel,ShieldGlass.P2 center,float time,float alpha,PoseStack pose,MultiBufferSource buffers){
        // The ring expands 0.1 per tick from 0.07 over 7 ticks, drawn as 24 segments that each
        // need both ends inside the panel; at time 3.5 the radius is 0.42. A short centre flash
        // covers the first 2 ticks.
        if(time>=7)return;double radius=0.07+time*0.1;float localAlpha=(1-time/7)*alpha;var soft=buffers.getBuffer(ShieldGlassRenderType.SOFT);for(int segment=0;segment<24;segment++){double angle0=segment*Math.PI/12,angle1=(segment+1)*Math.PI/12;var p0=center.add(new ShieldGlass.P2(Math.cos(angle0),Math.sin(angle0)).mul(radius));var p1=center.add(new ShieldGlass.P2(Math.cos(angle1),Math.sin(angle1)).mul(radius));if(panel.contains(p0)&&panel.contains(p1))ShieldGlow.softRibbon(soft,pose,panel,panel.point(p0),panel.point(p1),0.04,localAlpha*0.26F);}if(time<2){var point=panel.point(center);ShieldGlow.softRibbon(soft,pose,panel,point.sub(panel.u().scale(0.035)),point.add(panel.u().scale(0.035)),0.1,localAlpha*0.3F);}}

    /**
     * Draws nine dim, warm-coloured wedges whose rim points vary from 0.8 to 1.2 times the radius.
     * The generator is seeded by the hit, so the outline stays stable between frames.
     */
    private static void scorch(ShieldGlass.Panel panel,ShieldGlass.P2 center,long seed,double radius,float alpha,PoseStack pose,MultiBufferSource buffers){var consumer=buffers.getBuffer(GLOW);Random random=new Random(seed);for(int segment=0;segment<9;segment++){double angle0=segment*Math.PI*2/9,angle1=(segment+1)*Math.PI*2/9;var p0=center.add(new ShieldGlass.P2(Math.cos(angle0),Math.sin(angle0)).mul(radius*(0.8+random.nextDouble()*0.4)));var p1=center.add(new ShieldGlass.P2(Math.cos(angle1),Math.sin(angle1)).mul(radius*(0.8+random.nextDouble()*0.4)));if(panel.contains(p0)&&panel.contains(p1))ShieldGlow.polygon(consumer,pose,panel,List.of(center,p0,p1),0.34F,0.1F,0.018F,alpha*0.4F);}}
}
