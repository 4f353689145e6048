/*
 * Draws the Pattern Compiler block entity from a bone model and keyframe animations read from a
 * JSON resource. The model is parsed into a static field, lazily on first render if reload has not
 * run. Each frame the machine state picks an animation clip, the block is rotated to its facing,
 * and the bone tree is walked three times. Each pass draws only the faces of its texture group,
 * and the first also draws the target item. Bones are shown or hidden by name according to the
 * state and whether a target item exists.
 */
package com.jalvedex.patterncompiler.client.render;

import com.jalvedex.patterncompiler.block.MachineState;
import com.jalvedex.patterncompiler.block.PatternCompilerBlock;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FaceInfo;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class PatternCompilerRenderer implements BlockEntityRenderer<PatternCompilerBlockEntity> {
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("patterncompiler", "animations/native_model.json");
    private static final float[] ZERO = {0,0,0}, ONE = {1,1,1};
    /**
     * Shared by all renderer instances and replaced whole by reload; volatile makes a new model
     * visible to the render thread.
     */
    private static volatile Model model; private final ItemRenderer itemRenderer;
    public PatternCompilerRenderer(BlockEntityRendererProvider.Context context){itemRenderer=context.getItemRenderer();}
    /**
     * Any read or parse failure is rethrown as IllegalStateException with its cause; the field is
     * set only after the whole model is built.
     */
    public static void reload(ResourceManager manager){
        try(Reader reader=manager.openAsReader(MODEL)){model=Model.read(JsonParser.parseReader(reader).getAsJsonObject());}
        catch(IOException | RuntimeException exception){throw new IllegalStateException("Cannot load the Pattern Compiler native model",exception);}
    }
    @Override public void render(PatternCompilerBlockEntity entity,float partial,PoseStack pose,MultiBufferSource buffers,int light,int overlay){
        // After loading on first use, the frame works from a local reference, so a reload partway
        // through cannot mix two models.
        if(model==null) reload(Minecraft.getInstance().getResourceManager()); Model current=model; ItemStack target=entity.getTarget();
        MachineState state=entity.getMachineState();
        String clip=switch(state){ case SCANNING->"scan"; case ENCODING->"encode"; case COMPLETE->"complete"; default->"idle"; };
        // Time in seconds from a 20-tick clock plus the partial tick. Looping clips wrap: with
        // length 2 and tick 50, 2.5 seconds become 0.5. Other clips hold their end pose once the
        // length is passed.
        Animation animation=current.animations.get(clip); float seconds=(entity.getAnimationTick()+partial)/20f,time=animation.loop?seconds%animation.length:Math.min(seconds,animation.length);
        // Moves to the middle of the block's floor, turns to the block's facing (north needs no
        // turn), and scales by 1/16 so model units are pixels of a block.
        pose.pushPose(); pose.translate(.5,0,.5); Direction direction=entity.getBlockState().getValue(PatternCompilerBlock.FACING);
        pose.mulPose(Axis.YP.rotationDegrees(switch(direction){ case EAST->-90;case SOUTH->180;case WEST->90;default->0;}));
        pose.scale(.0625f,.0625f,.0625f);
        // Pass 0 draws textures below 9 and the target item, pass 1 textures 10 and up, and pass 2
        // texture 9, so each face is emitted once.
        for(int pass=0;pass<3;pass++) renderBone(current.root,current,animation,time,entity,target,state,pass,pose,buffers,light,overlay);
        pose.popPose();
    }
    /**
     * A hidden bone, or one scaled to zero on any axis, skips its whole subtree.
     */
    private void renderBone(Bone bone,Model current,Animation animation,float time,PatternCompilerBlockEntity entity,ItemStack target,MachineState state,int pass,PoseStack pose,MultiBufferSource buffers,int light,int overlay){
        if(!visible(bone.name,state,target.isEmpty())) return;
        // Missing tracks or channels leave the bone at rest: zero offset and rotation, unit scale.
        Track track=animation.tracks.get(bone.name); float[] position=track==null?ZERO:track.sample("position",time,ZERO);
        float[] rotation=track==null?ZERO:track.sample("rotation",time,ZERO),scale=track==null?ONE:track.sample("scale",time,ONE);
        if(scale[0]==0||scale[1]==0||scale[2]==0) return; pose.pushPose();
        // Vertices are moved so the bone origin is the pivot, scaled, rotated about X, then Y,
        // then Z, and moved back with the animated position added. Rest and animated rotations are
        // summed per axis.
        pose.translate(bone.origin[0]+position[0],bone.origin[1]+position[1],bone.origin[2]+position[2]);
        pose.mulPose(Axis.ZP.rotationDegrees(bone.rotation[2]+rotation[2])); pose.mulPose(Axis.YP.rotationDegrees(bone.rotation[1]+rotation[1]));
        pose.mulPose(Axis.XP.rotationDegrees(bone.rotation[0]+rotation[0])); pose.scale(scale[0],scale[1],scale[2]); pose.translate(-bone.origin[0],-bone.origin[1],-bone.origin[2]);
        if(bone.name.equals("preview_item")){
            // The preview_item bone draws the target stack instead of cubes, in pass 0 only, at
            // the bone origin, scaled 4 in model units and at full brightness; its children are
            // still walked.
            if(pass==0 && !target.isEmpty()){ pose.pushPose(); pose.translate(bone.origin[0],bone.origin[1],bone.origin[2]); pose.scale(4,4,4);
                itemRenderer.renderStatic(target,ItemDisplayContext.NONE,LightTexture.FULL_BRIGHT,OverlayTexture.NO_OVERLAY,pose,buffers,entity.getLevel(),(int)entity.getBlockPos().asLong()); pose.popPose(); }
        } else for(Cube cube:bone.cubes) for(Face face:cube.faces) {
            // Texture 9 is drawn in the last pass; textures 10 and up are full-bright
            int facePass = face.texture == 9 ? 2 : face.texture >= 10 ? 1 : 0;
            if(pass != facePass) continue;
            ResourceLocation texture=current.textures.get(face.texture);
            // Texture 12 uses the eyes render type, other textures 9 and up are translucent, and
            // lower ones use cutout without back-face culling.
            RenderType type=face.texture==12 ? RenderType.eyes(texture)
                    : face.texture>=9?RenderType.entityTranslucent(texture):RenderType.entityCutoutNoCull(texture);
            // Textures 10 and up ignore block light and use full brightness.
            drawFace(cube,face,pose,buffers.getBuffer(type),face.texture>=10?LightTexture.FULL_BRIGHT:light,overlay);
        }
        for(Bone child:bone.children) renderBone(child,current,animation,time,entity,target,state,pass,pose,buffers,light,overlay); pose.popPose();
    }
    /**
     * item_anchor needs a target; hologram_cage needs a target while scanning or encoding; the
     * scan bones show while scanning or encoding; the success bones only when complete; other
     * bones always show.
     */
    private static boolean visible(String name,MachineState state,boolean empty){return switch(name){case "item_anchor"->!empty;case "hologram_cage"->!empty&&(state==MachineState.SCANNING||state==MachineState.ENCODING);case "scan_beam","scan_sweep"->state==MachineState.SCANNING||state==MachineState.ENCODING;case "status_success","success_ring","output_card"->state==MachineState.COMPLETE;default->true;};}
    /**
     * FaceInfo gives, per corner, which of the six bound slots holds x, y and z, matching the
     * Direction-indexed layout built in Cube.read. UVs run 0 to 16 and are divided by 16; opaque
     * white leaves the texture unchanged.
     */
    private static void drawFace(Cube cube,Face face,PoseStack pose,VertexConsumer vertices,int light,int overlay){
        FaceInfo geometry=FaceInfo.fromFacing(face.direction); PoseStack.Pose matrix=pose.last();
        for(int corner=0;corner<4;corner++){FaceInfo.VertexInfo v=geometry.getVertexInfo(corner);vertices.addVertex(matrix,cube.bounds[v.xFace],cube.bounds[v.yFace],cube.bounds[v.zFace]).setColor(255,255,255,255).setUv(face.uv.getU(corner)/16f,face.uv.getV(corner)/16f).setOverlay(overlay).setLight(light).setNormal(matrix,face.direction.getStepX(),face.direction.getStepY(),face.direction.getStepZ());}
    }
    private record Model(List<ResourceLocation> textures,Bone root,Map<String,Animation> animations){
        /**
         * Expected JSON: a textures array of resource location strings, a root bone, and
         * animations mapping clip names to length, loop and tracks. Each track maps a bone name to
         * channels, and each channel is an array of keyframes.
         */
        static Model read(JsonObject json){List<ResourceLocation> textures=new ArrayList<>();json.getAsJsonArray("textures").forEach(t->textures.add(ResourceLocation.parse(t.getAsString())));Map<String,Animation> animations=new HashMap<>();json.getAsJsonObject("animations").entrySet().forEach(entry->{JsonObject clip=entry.getValue().getAsJsonObject();Map<String,Track> tracks=new HashMap<>();clip.getAsJsonObject("tracks").entrySet().forEach(track->{Map<String,float[][]> channels=new HashMap<>();track.getValue().getAsJsonObject().entrySet().forEach(channel->{var keys=channel.getValue().getAsJsonArray();float[][]values=new float[keys.size()][];for(int i=0;i<keys.size();i++)values[i]=floats(keys.get(i));channels.put(channel.getKey(),values);});tracks.put(track.getKey(),new Track(channels));});animations.put(entry.getKey(),new Animation(clip.get("length").getAsFloat(),clip.get("loop").getAsBoolean(),tracks));});return new Model(textures,Bone.read(json.getAsJsonObject("root")),animations);}
    }
    /**
     * Reads a bone and, recursively, its children; rotation is in degrees.
     */
    private record Bone(String name,float[] origin,float[] rotation,List<Cube> cubes,List<Bone> children){static Bone read(JsonObject json){List<Cube> cubes=new ArrayList<>();json.getAsJsonArray("cubes").forEach(c->cubes.add(Cube.read(c.getAsJsonObject())));List<Bone> children=new ArrayList<>();json.getAsJsonArray("children").forEach(c->children.add(read(c.getAsJsonObject())));return new Bone(json.get("name").getAsString(),floats(json.get("origin")),floats(json.get("rotation")),cubes,children);}}
    /**
     * The min corner goes in the WEST, DOWN and NORTH slots and the max corner in EAST, UP and
     * SOUTH, indexed by each Direction's 3D data value. Face keys are direction names. The texture
     * string loses its first character and the rest is parsed as an index into the textures list.
     * UV rotation defaults to 0.
     */
    private record Cube(float[] bounds,List<Face> faces){static Cube read(JsonObject json){float[] from=floats(json.get("from")),to=floats(json.get("to"));float[] bounds=new float[6];bounds[Direction.WEST.get3DDataValue()]=from[0];bounds[Direction.DOWN.get3DDataValue()]=from[1];bounds[Direction.NORTH.get3DDataValue()]=from[2];bounds[Direction.EAST.get3DDataValue()]=to[0];bounds[Direction.UP.get3DDataValue()]=to[1];bounds[Direction.SOUTH.get3DDataValue()]=to[2];List<Face> faces=new ArrayList<>();json.getAsJsonObject("faces").entrySet().forEach(entry->{JsonObject f=entry.getValue().getAsJsonObject();faces.add(new Face(Direction.byName(entry.getKey()),Integer.parseInt(f.get("texture").getAsString().substring(1)),new BlockFaceUV(floats(f.get("uv")),f.has("rotation")?f.get("rotation").getAsInt():0)));});return new Cube(bounds,faces);}}
    private record Face(Direction direction,int texture,BlockFaceUV uv){}
    private record Animation(float length,boolean loop,Map<String,Track> tracks){}
    private record Track(Map<String,float[][]> channels){
        /**
         * Keyframes are [time, x, y, z], assumed sorted by time. Keeps the last key at or before
         * the time and the first at or after it, then interpolates linearly; outside the key range
         * the nearest key is held. For example, keys (0, 0, 0, 0) and (1, 10, 0, 0) at time 0.25
         * give delta 0.25 and x 2.5.
         */
        float[] sample(String channel,float time,float[] fallback){float[][]keys=channels.get(channel);if(keys==null||keys.length==0)return fallback;float[] before=keys[0],after=keys[keys.length-1];for(float[]key:keys){if(key[0]<=time)before=key;if(key[0]>=time){after=key;break;}}float delta=before[0]==after[0]?0:(time-before[0])/(after[0]-before[0]);return new float[]{before[1]+delta*(after[1]-before[1]),before[2]+delta*(after[2]-before[2]),before[3]+delta*(after[3]-before[3])};}
    }
    /**
     * Converts a JSON array of numbers to a float array of the same length.
     */
    private static float[] floats(JsonElement element){JsonArray array=element.getAsJsonArray();float[]values=new float[array.size()];for(int i=0;i<values.length;i++)values[i]=array.get(i).getAsFloat();return values;}
}
