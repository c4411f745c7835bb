package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineEventData;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Atlas, skeleton data and event lookup tables for one skeleton folder. The folder holds files
 * named "skeleton" with .atlas and .json or .skel endings.
 * <p>
 * Events the runtime acts on are picked by their int value and carry their arguments in the
 * string: 555 plays a sound ("path/a,b.wav|loops|exitBehaviour|volume|randomOnce|probability"),
 * 556 stops sounds ("path/a,b.wav"), 557 starts slow motion ("playerDelta,worldDelta,lerpTime"),
 * 6000 spawns a VFX and 6001 stops it (comma separated, as SpineEventData reads them). Each of
 * these gets a float key from 2000 up, written into the event, under which spineEventDataTable
 * holds its parsed data.
 */
public class SkeletonResources {
    public static final int EVENT_PLAY_SOUND = 555;
    public static final int EVENT_STOP_SOUND = 556;
    public static final int EVENT_SLOW_MOTION = 557;
    public static final int EVENT_VFX_START = 6000;
    public static final int EVENT_VFX_STOP = 6001;

    /**
     * Animation name hash (PlatformService.getHashCode) to animation, per skeleton data. Weak keys,
     * so a table goes with its data.
     */
    private static final Map<SkeletonData, IntMap<Animation>> animationTables = Collections.synchronizedMap(new WeakHashMap<SkeletonData, IntMap<Animation>>());

    public TextureAtlas textureAtlas;
    public SkeletonData skeletonData;
    public String resourcePath;
    /**
     * Key 1: sounds stopped when the animation changes, key 2: sounds left playing. Each row is the
     * sound ids of one looping sound event.
     */
    public DictionaryKeyValue<Integer, int[][]> soundExitBehaviourTable;
    public DictionaryKeyValue<Float, SpineEventData> spineEventDataTable;

    public SkeletonResources() {
    }

    /**
     * JSON data is read when the folder has skeleton.json, binary .skel data otherwise.
     */
    public SkeletonResources(String path, float scale) {
        this(path, scale, AssetsBundleManager.checkAndReturnFileHandle(folderOf(path) + "skeleton.json").exists());
    }

    public SkeletonResources(String path, float scale, boolean isJson) {
        load(path, scale, isJson);
    }

    public SkeletonResources(TextureAtlas textureAtlas, SkeletonData skeletonData) {
        this.textureAtlas = textureAtlas;
        this.skeletonData = skeletonData;
        buildAnimationTable(skeletonData);
        parseEvents();
    }

    private static String folderOf(String path) {
        return path.endsWith("/") ? path : path + "/";
    }

    private void load(String path, float scale, boolean isJson) {
        String folder = folderOf(path);
        if (scale == 0f) {
            // A zero scale is only logged, and loading goes on with it.
            Debug.print("Scale is 0 for skeleton :" + folder);
        }
        String skeletonPath = folder + "skeleton";
        textureAtlas = Bitmap.loadTextuerAtlas(skeletonPath + ".atlas");

        if (isJson) {
            SkeletonJson json = new SkeletonJson(textureAtlas);
            json.setScale(scale);
            skeletonData = json.readSkeletonData(AssetsBundleManager.checkAndReturnFileHandle(skeletonPath + ".json"));
        } else {
            SkeletonBinary binary = new SkeletonBinary(textureAtlas);
            binary.setScale(scale);
            FileHandle file = AssetsBundleManager.checkAndReturnFileHandle(skeletonPath + ".skel");
            skeletonData = binary.readSkeletonData(file);
        }
        // The path is kept without the trailing slash, as SpineSkeleton keeps its own.
        setResourcePath(folder.substring(0, folder.length() - 1));
        buildAnimationTable(skeletonData);
        parseEvents();
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    private static IntMap<Animation> buildAnimationTable(SkeletonData skeletonData) {
        Array<Animation> animations = skeletonData.getAnimations();
        IntMap<Animation> table = new IntMap<>(animations.size);
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            table.put(PlatformService.getHashCode(animation.getName()), animation);
        }
        animationTables.put(skeletonData, table);
        return table;
    }

    /**
     * The animation whose name hashes (PlatformService.getHashCode) to nameHash, or null. Data that
     * did not come through a SkeletonResources gets its table on first use.
     */
    public static Animation findAnimation(SkeletonData skeletonData, int nameHash) {
        IntMap<Animation> table = animationTables.get(skeletonData);
        if (table == null) {
            table = buildAnimationTable(skeletonData);
        }
        return table.get(nameHash);
    }

    /**
     * Name hash of the animation, the id the game uses for it.
     */
    public static int getNameHash(Animation animation) {
        return PlatformService.getHashCode(animation.getName());
    }

    /**
     * Drops the colour timelines of the animation, so slot colours keep their setup values.
     */
    public static void removeColorTimeLines(Animation animation) {
        Array<Animation.Timeline> timelines = animation.getTimelines();
        for (int i = timelines.size - 1; i >= 0; i--) {
            if (timelines.get(i) instanceof Animation.ColorTimeline) {
                timelines.removeIndex(i);
            }
        }
    }

    /**
     * Every attachment the skin holds, slot by slot in the skeleton's slot order. Each bounding box
     * among them is bound to its slot of this skeleton, which places it as a selectable button.
     */
    public static Array<Attachment> getAttachmentArray(Skeleton skeleton, Skin skin) {
        Array<Attachment> attachments = new Array<>();
        for (int i = 0; i < skeleton.getSlots().size; i++) {
            int first = attachments.size;
            skin.findAttachmentsForSlot(i, attachments);
            for (int j = first; j < attachments.size; j++) {
                if (attachments.get(j) instanceof BoundingBoxAttachment) {
                    ((BoundingBoxAttachment) attachments.get(j)).slot = skeleton.getSlots().get(i);
                }
            }
        }
        return attachments;
    }

    /**
     * Rebuilds both tables from scratch. Only stored events advance the key, so keys stay dense and
     * unique within this skeleton.
     */
    private void parseEvents() {
        soundExitBehaviourTable = new DictionaryKeyValue<>();
        spineEventDataTable = new DictionaryKeyValue<>();
        int[][] stopSoundIds = new int[0][];
        int[][] playingSoundIds = new int[0][];

        float key = 2000f;
        Array<Animation> animations = skeletonData.getAnimations();
        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array<Animation.Timeline> timelines = animation.getTimelines();
            for (int j = 0; j < timelines.size; j++) {
                if (!(timelines.get(j) instanceof Animation.EventTimeline)) {
                    continue;
                }
                Event[] events = ((Animation.EventTimeline) timelines.get(j)).getEvents();
                for (int k = 0; k < events.length; k++) {
                    Event e = events[k];
                    String str = e.getString();
                    if (str == null || str.contains("trailEffect")) {
                        continue;
                    }
                    SpineEventData data;
                    switch (e.getInt()) {
                        case EVENT_PLAY_SOUND:
                            String[] columns = Utility.split(str, "\\|");
                            data = SpineEventData.getSoundPlayEvent(columns, resourcePath, animation);
                            if (data != null && data.loopCount == -1 && columns.length > 2) {
                                // Looping sounds are grouped by the third column.
                                String exitBehaviour = columns[2].trim();
                                if (exitBehaviour.equals("stopOnAnimChange")) {
                                    stopSoundIds = addRow(stopSoundIds, data.soundPathHashIDs);
                                } else if (exitBehaviour.equals("continuePlaying")) {
                                    playingSoundIds = addRow(playingSoundIds, data.soundPathHashIDs);
                                }
                            }
                            break;
                        case EVENT_STOP_SOUND:
                            data = SpineEventData.getSoundStopEvent(str.trim());
                            break;
                        case EVENT_SLOW_MOTION:
                            data = SpineEventData.getSlowMotionStartEvent(Utility.split(str.trim(), ","));
                            break;
                        case EVENT_VFX_START:
                            data = SpineEventData.getVFXStartEvent(Utility.split(str.trim(), ","), resourcePath, animation, animation.getName());
                            break;
                        case EVENT_VFX_STOP:
                            data = SpineEventData.getVFXStopEvent(Utility.split(str.trim(), ","));
                            break;
                        default:
                            data = null;
                    }
                    if (data == null) {
                        continue;
                    }
                    spineEventDataTable.put(key, data);
                    e.setFloat(key);
                    key += 1f;
                }
            }
        }
        // Both entries are always present; SpineSkeleton reads entry 1 without a null check.
        soundExitBehaviourTable.put(1, stopSoundIds);
        soundExitBehaviourTable.put(2, playingSoundIds);
    }

    private static int[][] addRow(int[][] rows, int[] row) {
        int[][] grown = new int[rows.length + 1][];
        System.arraycopy(rows, 0, grown, 0, rows.length);
        grown[rows.length] = row;
        return grown;
    }

    /**
     * After the first call the atlas is null, so later calls only clear the fields again.
     */
    public void dispose() {
        if (textureAtlas != null) {
            textureAtlas.dispose();
        }
        if (skeletonData != null) {
            animationTables.remove(skeletonData);
        }
        textureAtlas = null;
        skeletonData = null;
    }
}
