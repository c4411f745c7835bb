/*
 * Replays a recorded session frame by frame. The constructor decompresses and deserializes the
 * recording, admitting only classes that isRecordingClass accepts, and sorts the containers into
 * lists by type. It then derives the playable frame range and preloads pooled skeletons, bitmaps
 * and per-level polygon maps from metadata. update moves currentFrame while a play key is held or
 * after a seek, poses the skeletons assigned for that frame, and rebuilds drawList sorted by draw
 * order. paint and paintOverlay both read drawList and containerSkeletons, so they depend on
 * update having run first; a per-resource flag in the metadata decides which of the two draws each
 * item.
 */
package com.taltavik.RIRecorder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.recorder.dataContainers.BitmapDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.CameraDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DecoPolyDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.DeviceMetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.GameFontDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.MetaDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.RecorderDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.SpineDataContainer;
import com.taltavik.riextensions.recorder.dataContainers.TouchDataContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.Collections;

public class RIRecordPlayer extends GameView implements AnimationEventListener {

    /**
     * Set while key 117 or 116 is held; update keeps stepping only while the matching flag stays
     * true.
     */
    public boolean isPlayingForward, isPlayingBackward;

    /**
     * Forced to 1 on every update; it multiplies camera-relative offsets in toScreenX and
     * toScreenY and the skeleton scales in applySpineTransform.
     */
    public float zoomScale; // View camera zoom

    /**
     * Last recorded touch position whose coordinates were both nonzero; it persists across frames,
     * so the marker stays where the last touch was seen.
     */
    public float touchX;

    public float touchY;

    /**
     * Counts update calls while playing; compared with lastSeekTick to decide when enough ticks
     * have passed to move currentFrame.
     */
    public long playbackTick; // Continuous playback counter

    /**
     * Tick at which currentFrame last moved; seekToFrame sets both ticks to the new frame so
     * counting restarts from there.
     */
    public long lastSeekTick; // Last frame-aligned tick

    /**
     * Display rate the recording is stepped against; dividing it by the recorded fps gives
     * frameStep.
     */
    public final int targetFps = 60;

    /**
     * Sentinel that matches no frame reached here, so the first update always rebuilds the frame
     * state.
     */
    public int lastRenderedFrame = -999;

    /**
     * When false, update clears the play flag after one tick, so a held key does not keep playing.
     */
    public boolean keyRepeatEnabled = true;

    /**
     * Only entry 0 is read, for the touch marker colour.
     */
    public ColorRGBA[] colorPalette = new ColorRGBA[10];

    /**
     * Maps an index in polygonMaps to the frame at which that level starts; paint draws a map only
     * once currentFrame reaches that frame.
     */
    public DictionaryKeyValue levelIndexMap = new DictionaryKeyValue<>();

    /**
     * Recorded touch containers; they do not widen the frame range and are drawn only in
     * paintOverlay.
     */
    public ArrayList touchEvents = new ArrayList<>();

    public DictionaryKeyValue levelContainers = new DictionaryKeyValue<>();

    // --- Containers ---

    public final DictionaryKeyValue containerSkeletons = new DictionaryKeyValue<>();

    /**
     * Bitmaps created once in the constructor, keyed by the path part of each bitmapPaths entry
     * and looked up by that path when drawing.
     */
    public final DictionaryKeyValue bitmapsByPath = new DictionaryKeyValue<>();

    /**
     * Per-frame count of pooled skeletons handed out for each resource index, keyed by the index
     * as a string; the count picks the pool key "index_count".
     */
    public final DictionaryKeyValue resourceUsageCounts = new DictionaryKeyValue<>();

    /**
     * Metadata containers keyed by name; the code reads "skeletonPaths", "bitmapPaths" and
     * "fonts", each an array of colon-separated entries addressed by resource index.
     */
    public final DictionaryKeyValue metaDataByKey = new DictionaryKeyValue<>();

    /**
     * Each container holds per-frame arrays indexed by currentFrame minus its firstFrameNumber,
     * valid up to lastFrameNumber minus firstFrameNumber.
     */
    public final ArrayList spineContainers = new ArrayList<>();

    public final ArrayList bitmapContainers = new ArrayList<>();

    public final ArrayList fontContainers = new ArrayList<>();

    /**
     * Counted toward the frame range but never added to drawList, so nothing here draws them.
     */
    public final ArrayList decoPolyContainers = new ArrayList<>();

    /**
     * The last camera container in the stream wins; without one, toScreenX and toScreenY return
     * positions unchanged and paint draws no polygon maps.
     */
    public CameraDataContainer cameraContainer;

    /**
     * Last device container read; it supplies fps, duration, window size and the frame-to-level
     * mapping.
     */
    public DeviceMetaDataContainer deviceMeta;

    // --- Skeleton Pools ---
    public final DictionaryKeyValue skeletonPool;

    //---Polymaps for level mapping---
    public ArrayList polygonMaps;

    /**
     * Containers visible at currentFrame, rebuilt by each update that changes frame and sorted
     * ascending by their drawOrder at that frame; paint and paintOverlay walk it in that order.
     */
    public final ArrayList drawList;

    // --- Playback Range ---
    public int currentFrame, totalFrames;

    /**
     * Largest lastFrameNumber across font, spine, bitmap and deco-poly containers; update clamps
     * playback to one frame before it.
     */
    public final int lastFrame;

    /**
     * Smallest firstFrameNumber across the same containers; playback starts here.
     */
    public final int firstFrame;

    // --- Constructor ---
    public RIRecordPlayer(RIRecorderPlayBackView recorderPlayBackView, String recordingFileName) {

        // Initialize color palette
        for (int i = 0; i < colorPalette.length; i++) {
            colorPalette[i] = new ColorRGBA(
                    i / colorPalette.length * 255,
                    (colorPalette.length - i) / colorPalette.length * 255,
                    255, 255);
        }

        // Deserialize recording file
        try {

            // The file bytes pass through GzipUtils.decompress before they are read as a stream of
            // serialized objects.
            byte[] compressedData = GameGDX.instance.fileManager.readBytes(recordingFileName);
            compressedData = GzipUtils.decompress(compressedData);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedData);
            // resolveClass runs for every class descriptor in the stream, superclasses included,
            // so a name that isRecordingClass rejects ends reading with InvalidClassException
            // before that class is loaded.
            ObjectInputStream objectInput = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isRecordingClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "Unexpected class in recording");
                    return super.resolveClass(desc);
                }
            };

            // Reading stops at a null object or at any exception, end of stream included; the
            // outer catch prints it and the containers read so far are kept.
            while (true) {
                Object data = objectInput.readObject();
                if (data == null)
                    break;

                // Each object is filed by its type; objects of any other type are read and
                // dropped.
                if (data instanceof SpineDataContainer) {
                    spineContainers.add((SpineDataContainer) data);
                } else if (data instanceof BitmapDataContainer) {
                    bitmapContainers.add((BitmapDataContainer) data);
                } else if (data instanceof CameraDataContainer) {
                    cameraContainer = (CameraDataContainer) data;
                } else if (data instanceof TouchDataContainer) {
                    touchEvents.add((TouchDataContainer) data);
                } else if (data instanceof DeviceMetaDataContainer) {
                    this.deviceMeta = (DeviceMetaDataContainer) data;
                } else if (data instanceof GameFontDataContainer) {
                    this.fontContainers.add((GameFontDataContainer) data);
                } else if (data instanceof DecoPolyDataContainer) {
                    decoPolyContainers.add((DecoPolyDataContainer) data);
                } else if (data instanceof MetaDataContainer) {
                    MetaDataContainer metaData = (MetaDataContainer) data;
                    // A later metadata container with the same name replaces the earlier one.
                    metaDataByKey.put(metaData.name, metaData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cameraContainer == null)
            Debug.log("");

        // Initialize playback range
        fps = deviceMeta.FPS;
        durationSeconds = deviceMeta.RECORDING_DURATION_IN_SECONDS;
        // Example: a 20-second recording at 30 fps gives totalFrames 600 and frameStep 60 / 30 =
        // 2, so playback moves one recorded frame every second update.
        totalFrames = durationSeconds * fps;
        // The float quotient is truncated, so 24 fps also gives frameStep 2, and 60 fps gives 1.
        frameStep = (int) ((float) targetFps / (float) fps);

        // Starting from the extremes lets the first container replace both; touch and camera
        // containers are not scanned, so they never widen the range.
        long firstFrameCandidate = Long.MAX_VALUE;
        long lastFrameCandidate = Long.MIN_VALUE;
        for (int i = 0; i < fontContainers.size(); i++) {
            RecorderDataContainer container = (RecorderDataContainer) fontContainers.get(i);
            if (container.firstFrameNumber < firstFrameCandidate)
                firstFrameCandidate = container.firstFrameNumber;
            if (container.lastFrameNumber > lastFrameCandidate)
                lastFrameCandidate = container.lastFrameNumber;
        }
        for (int i = 0; i < spineContainers.size(); i++) {
            RecorderDataContainer container = (RecorderDataContainer) spineContainers.get(i);
            if (container.firstFrameNumber < firstFrameCandidate)
                firstFrameCandidate = container.firstFrameNumber;
            if (container.lastFrameNumber > lastFrameCandidate)
                lastFrameCandidate = container.lastFrameNumber;
        }
        for (int i = 0; i < bitmapContainers.size(); i++) {
            RecorderDataContainer container = (RecorderDataContainer) bitmapContainers.get(i);
            if (container.firstFrameNumber < firstFrameCandidate)
                firstFrameCandidate = container.firstFrameNumber;
            if (container.lastFrameNumber > lastFrameCandidate)
                lastFrameCandidate = container.lastFrameNumber;
        }
        for (int i = 0; i < decoPolyContainers.size(); i++) {
            RecorderDataContainer container = (RecorderDataContainer) decoPolyContainers.get(i);
            if (container.firstFrameNumber < firstFrameCandidate)
                firstFrameCandidate = container.firstFrameNumber;
            if (container.lastFrameNumber > lastFrameCandidate)
                lastFrameCandidate = container.lastFrameNumber;
        }

        currentFrame = (int) firstFrameCandidate;
        lastFrame = (int) lastFrameCandidate;
        firstFrame = currentFrame;

        // Create Bitmaps and Skeletons
        Bitmap.usePackage = true;
        // Images are loaded from this package, which is enabled on the line above.
        Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");

        skeletonPool = new DictionaryKeyValue<>();
        // Each non-null entry is "path:scale:flag"; entry i becomes maxInstances[i] skeletons
        // stored under "i_0", "i_1" and so on, which update draws from.
        MetaDataContainer skeletonMetaData = ((MetaDataContainer) metaDataByKey.get("skeletonPaths"));
        for (int i = 0; i < skeletonMetaData.metaData.length; i++) {
            String data = skeletonMetaData.metaData[i];
            if (data != null) {
                String[] split = data.split(":");
                String skelPAth = split[0];
                float resScale = Float.parseFloat(split[1]);
                if (resScale == 0)
                    resScale = 0.28f; // default scale when none was recorded
                short instanceCount = skeletonMetaData.maxInstances[i];

                try {
                    // The resource is built from the directory part of the path, everything before
                    // its last slash; for example, "a/b/c.json:0.5:0" gives directory "a/b" and
                    // scale 0.5.
                    SkeletonResources resource = new SkeletonResources(skelPAth.substring(0, skelPAth.lastIndexOf("/")),
                            resScale);
                    // Each instance takes this view as its animation listener and is switched to
                    // playback mode.
                    for (int j = 0; j < instanceCount; j++) {
                        SpineSkeleton skeleton = new SpineSkeleton(this, resource);
                        skeleton.playbackMode = true;
                        skeletonPool.put(i + "_" + j, skeleton);
                    }
                } catch (Exception e) {
                    // A resource that fails to load leaves its pool keys absent, and update then
                    // skips every container that uses it.
                    e.printStackTrace();
                }
            }
        }

        // Create Bitmaps
        String[] bitmapData = ((MetaDataContainer) metaDataByKey.get("bitmapPaths")).metaData;
        // Entries are "path:flag"; only the path is used here, as the key.
        for (int i = 0; i < bitmapData.length; i++) {
            String data = bitmapData[i];
            if (data != null) {
                String bitmapPath = data.split(":")[0];
                bitmapsByPath.put(bitmapPath, new Bitmap(bitmapPath));
            }
        }

        polygonMaps = new ArrayList();
        drawList = new ArrayList<>();

        if (deviceMeta != null) {
            // The window is sized to 70% of the recorded viewport; for example, 1920 by 1080
            // becomes 1344 by 756.
            Gdx.graphics.setWindowedMode((int) (deviceMeta.viewPortWidth * 0.7f),
                    (int) (deviceMeta.viewPortHeight * 0.7f));
            try {
                // Frame numbers are sorted so that polygonMaps fills in level order; entries with
                // a null mapping are skipped, which keeps map indices contiguous.
                Object[] frameNoArray = (Object[]) deviceMeta.frameCountVsLevelMapping.keySet().toArray();
                Arrays.sort(frameNoArray);
                for (int i = 0; i < frameNoArray.length; i++) {
                    if (deviceMeta.frameCountVsLevelMapping.get(frameNoArray[i]) != null) {
                        PolygonMap p = recorderPlayBackView.loadPolygonMap(deviceMeta.frameCountVsLevelMapping.get(frameNoArray[i]).split(":")[0]);
                        polygonMaps.add(p);
                        levelIndexMap.put(polygonMaps.size() - 1, (int) frameNoArray[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The name is checked in its JVM form. Array prefixes are stripped first, so "[[I" becomes "I"
     * and passes as a primitive array. "[Ljava.lang.String;" becomes "java.lang.String" and is
     * matched against the list. Anything under com.taltavik. is accepted by its prefix.
     */
    private static boolean isRecordingClass(String name) {
        while (name.startsWith("["))
            name = name.substring(1);
        if (name.length() == 1)
            return true; // primitive array
        if (name.startsWith("L") && name.endsWith(";"))
            name = name.substring(1, name.length() - 1);
        if (name.startsWith("com.taltavik."))
            return true;
        // Number and Enum are listed because deserializing a boxed number or an enum constant also
        // resolves its serializable superclass descriptor.
        switch (name) {
            case "java.lang.String":
            case "java.lang.Number":
            case "java.lang.Integer":
            case "java.lang.Long":
            case "java.lang.Short":
            case "java.lang.Byte":
            case "java.lang.Float":
            case "java.lang.Double":
            case "java.lang.Boolean":
            case "java.lang.Character":
            case "java.lang.Enum":
            case "java.util.HashMap":
            case "java.util.LinkedHashMap":
            case "java.util.Hashtable":
            case "java.util.TreeMap":
            case "java.util.ArrayList":
            case "java.util.LinkedList":
            case "java.util.Vector":
                return true;
            default:
                return false;
        }
    }

    public int fps;

    public int durationSeconds;

    public int frameStep;

    // --- GameView Overrides ---
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * Steps the frame from the play flags, clamps it, and only when the frame changed applies the
     * camera scale, poses skeletons and rebuilds drawList.
     */
    @Override
    public void update() {
        // Hold-to-play continuous advance
        if (isPlayingForward) {
            // With keyRepeatEnabled false, the flag is cleared here, so a held key yields a single
            // tick.
            isPlayingForward = keyRepeatEnabled;
            // Example with frameStep 2: moving from tick 10 to 11 gives delta 1 and no step; at 12
            // delta is 2, so currentFrame advances by 1 and lastSeekTick becomes 12.
            long delta = Math.abs(++playbackTick - lastSeekTick);
            // A lastSeekTick of -1 forces the step regardless of delta; the step is delta divided
            // by frameStep.
            if (delta >= frameStep || lastSeekTick == -1) {
                lastSeekTick = playbackTick;
                currentFrame += delta / frameStep;
            }
        } else if (isPlayingBackward) {
            isPlayingBackward = keyRepeatEnabled;
            // Rewinding mirrors forward play; the absolute value keeps delta positive as
            // playbackTick falls below lastSeekTick.
            long delta = Math.abs(--playbackTick - lastSeekTick);
            if (delta >= frameStep) {
                lastSeekTick = playbackTick;
                currentFrame -= delta / frameStep;
            }
        }

        // Clamp to valid range
        playbackTick = (long) Utility.clamp(0, totalFrames * frameStep, playbackTick);
        // currentFrame stays within firstFrame to lastFrame minus 1.
        currentFrame = (int) Utility.clamp(firstFrame, lastFrame - 1, currentFrame);
        zoomScale = 1f;

        // Repeated updates on the same frame skip all posing and list building, so drawList and
        // containerSkeletons from the last change stay in use.
        if (lastRenderedFrame == currentFrame)
            return; // No update required
        lastRenderedFrame = currentFrame;

        // Apply camera transform if available
        if (cameraContainer != null) {
            int camIndex = (int) (currentFrame - cameraContainer.firstFrameNumber);
            if (camIndex >= 0) {
                // Camera scale is stored in hundredths; for example, 150 becomes 1.5.
                float scale = cameraContainer.scaleX[camIndex] / 100.0f;
                GameManager.camera.setScale(scale);
            }
        }

        // Track which pooled skeleton is used
        resourceUsageCounts.clear();
        // These are rebuilt from scratch for the new frame.
        containerSkeletons.clear();
        drawList.clear();

        // Update spine animations
        for (int i = 0; i < spineContainers.size(); i++) {
            SpineDataContainer spine = (SpineDataContainer) spineContainers.get(i);

            // Containers whose span does not include currentFrame are skipped.
            int frameIndex = (int) (currentFrame - spine.firstFrameNumber);
            if (frameIndex < 0 || frameIndex > (spine.lastFrameNumber - spine.firstFrameNumber))
                continue;

            // Resource indexes are stored one-based, so a stored 0 means no skeleton on this
            // frame; the result addresses skeletonPaths and the pool keys.
            int resourceIndex = spine.resourceIndex[frameIndex] - 1;
            if (resourceIndex == -1)
                continue;

            // A recorded animation value of 0 also means nothing to show.
            if (spine.currentAnim[frameIndex] == 0)
                continue;

            if (frameIndex > (spine.lastFrameNumber - spine.firstFrameNumber)) {
                continue;
            }
            // Example: three visible containers using resource 2 get the pool keys "2_0", "2_1"
            // and "2_2"; if the pool holds only three, a fourth finds no key and is skipped.
            int poolIndex = (int) resourceUsageCounts.getOrDefault(resourceIndex + "", 0);
            SpineSkeleton skeleton = (SpineSkeleton) skeletonPool.get(resourceIndex + "_" + poolIndex);
            if (skeleton == null) {
                continue;
            }
            resourceUsageCounts.put(resourceIndex + "", poolIndex + 1);

            // Records which skeleton was posed for this container, so paint and paintOverlay can
            // find it.
            containerSkeletons.put(spine, skeleton);

            drawList.add(spine);

            // The third field of the entry is the flag that decides overlay drawing with raw
            // positions against camera-relative drawing.
            String[] resourceData = ((MetaDataContainer) metaDataByKey.get("skeletonPaths")).getMetaData(resourceIndex)
                    .split(":");
            // A changed animation is set first and posed below with extra updates; an unchanged
            // one only needs its transform and time refreshed.
            if (skeleton.currentAnimation != spine.currentAnim[frameIndex]) {
                skeleton.skeleton.y();
                skeleton.setAnimation(spine.currentAnim[frameIndex], false);

            } else {
                if (skeleton.hasError) {
                    continue;
                }
                applySpineTransform(spine, frameIndex, skeleton, Integer.parseInt(resourceData[2]) != 0);
                // Stored time is in hundredths, capped at the animation duration; for example, 125
                // becomes 1.25.
                skeleton.setAnimationTime(Math.min(skeleton.getAnimationDuration(), (spine.currentTime[frameIndex]) / 100.0f));

                skeleton.skeleton.K();
                skeleton.updateFrame();
                continue;
            }
            // A skeleton that errors after setAnimation is logged and left unposed, though it
            // stays in drawList.
            if (skeleton.hasError) {
                Debug.log("ERROR");
                continue;
            }
            applySpineTransform(spine, frameIndex, skeleton, Integer.parseInt(resourceData[2]) != 0);

            // After an animation change, the time is also held at no less than 0.050000004.
            skeleton.setAnimationTime(Math.max(0.050000004f, Math.min(skeleton.getAnimationDuration(), (spine.currentTime[frameIndex]) / 100.0f)));
            skeleton.skeleton.K();
            skeleton.updateFrame();
            skeleton.skeleton.K();
            skeleton.updateFrame();
            // The transform is applied again after the updates.
            applySpineTransform(spine, frameIndex, skeleton, Integer.parseInt(resourceData[2]) != 0);

            skeleton.skeleton.K();

        }

        // Bitmaps join drawList when the frame is within their span and a one-based resource index
        // is set.
        for (int k = 0; k < bitmapContainers.size(); k++) {
            BitmapDataContainer container = (BitmapDataContainer) bitmapContainers.get(k);
            int index = (int) (currentFrame - container.firstFrameNumber);
            if (index < 0 || index > (container.lastFrameNumber - container.firstFrameNumber))
                continue;
            int resourceIndex = container.resourceIndex[index] - 1;
            if (resourceIndex < 0)
                continue;
            drawList.add(container);
        }

        // Font containers go through the same span and resource checks.
        for (int k = 0; k < fontContainers.size(); k++) {
            RecorderDataContainer container = (RecorderDataContainer) fontContainers.get(k);
            int index = (int) (currentFrame - container.firstFrameNumber);
            if (index < 0 || index > (container.lastFrameNumber - container.firstFrameNumber))
                continue;
            int resourceIndex = container.resourceIndex[index] - 1;
            if (resourceIndex < 0)
                continue;
            drawList.add(container);
        }

        // sortByDrawOrder reads a pivot, so it needs at least one element.
        if (drawList.size() > 0) {
            sortByDrawOrder(0, drawList.size() - 1, drawList);
        }
    }

    /**
     * Example: camera posX 100 and width 800 give a centre of 500; xPos 600 with zoom 1 and screen
     * width 1280 maps to 100 + 640 = 740. Without a camera, or before the camera's first frame,
     * xPos is returned unchanged.
     */
    public float toScreenX(float xPos) {
        if (cameraContainer == null)
            return xPos;
        int camIndex = (int) (currentFrame - cameraContainer.firstFrameNumber);
        if (camIndex >= 0) {

            return (xPos
                    - (cameraContainer.posX[camIndex] + cameraContainer.width[camIndex] / 2.0f)) * zoomScale
                    + GameManager.screenWidth / 2;

        } else {
            return xPos;
        }
    }

    /**
     * Same mapping on the vertical axis, using posY, height and screenHeight.
     */
    public float toScreenY(float yPos) {
        if (cameraContainer == null)
            return yPos;
        int camIndex = (int) (currentFrame - cameraContainer.firstFrameNumber);
        if (camIndex >= 0) {

            return (yPos
                    - (cameraContainer.posY[camIndex] + cameraContainer.height[camIndex] / 2.0f)) * zoomScale
                    + GameManager.screenHeight / 2;

        } else {
            return yPos;
        }
    }

    // Quicksort of the draw list by each container's draw order at the current frame
    public void sortByDrawOrder(int left, int right, ArrayList arrayToSort) {
        // Partitions around the middle element; for example, left 0 and right 5 pick index 2.
        // Every entry's key is its drawOrder at currentFrame, so each entry must have data for
        // currentFrame, which update ensures when it fills drawList.
        RecorderDataContainer pivot = (RecorderDataContainer) arrayToSort.get((right - left) / 2 + left);
        int pivIdx = (int) (currentFrame - pivot.firstFrameNumber);
        int low = left;
        int high = right;

        // Each scan stops at an entry on the wrong side of the pivot key; the two are swapped and
        // both scans move on.
        while (low <= high) {
            try {
                while (((RecorderDataContainer) arrayToSort.get(low)).drawOrder[(int) (currentFrame
                        - ((RecorderDataContainer) arrayToSort.get(low)).firstFrameNumber)] < pivot.drawOrder[pivIdx])
                    low++;

                while (((RecorderDataContainer) arrayToSort.get(high)).drawOrder[(int) (currentFrame
                        - ((RecorderDataContainer) arrayToSort.get(high)).firstFrameNumber)] > pivot.drawOrder[pivIdx])
                    high--;
            } catch (Exception ex) {
                // An exception in either scan is printed, and partitioning continues with low and
                // high as they were.
                ex.printStackTrace();
            }

            if (low <= high) {
                swapEntries(low, high, arrayToSort);
                low++;
                high--;
            }
        }

        // Recurses into the left part up to high and the right part from low.
        if (left < high) {
            sortByDrawOrder(left, high, arrayToSort);
        }
        if (low < right) {
            sortByDrawOrder(low, right, arrayToSort);
        }
    }

    @Override
    public void onKeyPressed(int keyCode, int modifiers) {
        // Key code 117 starts forward play and 116 backward play; onKeyReleased clears the same
        // flags.
        if (keyCode == 117) {
            isPlayingForward = true;

        }

        else if (keyCode == 116) {
            isPlayingBackward = true;

        }
    }

    @Override
    public void onKeyReleased(int keyCode, int modifiers) {
        if (keyCode == 117) {
            isPlayingForward = false;

        } else if (keyCode == 116) {
            isPlayingBackward = false;
        }
    }

    @Override
    public void onTouchDown(int x, int y) {

    };

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float gameTime) {

        // Each map is drawn once the camera has data for this frame and currentFrame has reached
        // the map's start frame, so maps of earlier levels are drawn too.
        for (int i = 0; i < polygonMaps.size(); i++) {
            PolygonMap pm = (PolygonMap) polygonMaps.get(i);
            if (pm != null) {
                if (cameraContainer != null) {
                    int index = (int) (currentFrame - cameraContainer.firstFrameNumber);
                    if (index >= 0 && ((int) levelIndexMap.get(i)) <= currentFrame) {
                        ArrayList arrayToSort = pm.entities;
                        if (arrayToSort.size() > 0) {
                            // Entities are sorted before painting, then painted with this frame's
                            // camera centre and zoomScale.
                            pm.sortEntities(0, arrayToSort.size() - 1, arrayToSort);
                        }

                        for (int j = 0; j < arrayToSort.size(); j++) {

                            float cameraCenterX = (cameraContainer.posX[index]
                                    + cameraContainer.width[index] / 2.0f);
                            float cameraCenterY = (cameraContainer.posY[index]
                                    + cameraContainer.height[index] / 2.0f);

                            Entity entity = (Entity) arrayToSort.get(j);
                            entity.paintPlayback(polygonSpriteBatch, new Point(cameraCenterX, cameraCenterY), zoomScale,
                                    this);
                        }
                    }
                }
            }
        }

        resourceUsageCounts.clear();

        // Draws the drawList items whose flag is 0, in draw order; flagged items are left to
        // paintOverlay.
        for (int i = 0; i < drawList.count(); i++) {
            Object song = drawList.get(i);
            if (song instanceof SpineDataContainer) {
                RecorderDataContainer spine = (SpineDataContainer) song;

                int frameIndex = (int) (currentFrame - spine.firstFrameNumber);

                int resourceIndex = spine.resourceIndex[frameIndex] - 1;
                String[] resourceData = ((MetaDataContainer) metaDataByKey.get("skeletonPaths")).getMetaData(resourceIndex)
                        .split(":");
                if (Integer.parseInt(resourceData[2]) != 0) {
                    continue;
                }

                // The skeleton comes from containerSkeletons, filled by the update that built
                // drawList.
                SpineSkeleton skeleton = ((SpineSkeleton) containerSkeletons.get(spine));

                SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

            } else if (song instanceof BitmapDataContainer) {
                BitmapDataContainer container = (BitmapDataContainer) drawList.get(i);
                int index = (int) (currentFrame - container.firstFrameNumber);

                int resourceIndex = container.resourceIndex[index] - 1;
                if (resourceIndex == -1)
                    continue;
                String bitmapInfo = ((MetaDataContainer) metaDataByKey.get("bitmapPaths"))
                        .getMetaData(resourceIndex);
                String[] resourceData = bitmapInfo
                        .split(":");
                Bitmap bitmap = (Bitmap) bitmapsByPath.get(resourceData[0]);
                // For bitmaps the flag is the second field of "path:flag"; the position goes
                // through the camera mapping, and origin and scale are stored in hundredths.
                if (Integer.parseInt(resourceData[1]) != 0) {
                    continue;
                }
                Bitmap.drawBitmap(polygonSpriteBatch, bitmap, toScreenX(container.posX[index]),
                        toScreenY(container.posY[index]),
                        container.originX[index] / 100.0f, container.originY[index] / 100.0f,
                        container.rotation[index], container.scaleX[index] / 100.0f,
                        container.scaleY[index] / 100.0f, 255, 255, 255, 255);

            } else if (song instanceof GameFontDataContainer) {
                RecorderDataContainer container = (GameFontDataContainer) drawList.get(i);
                int index = (int) (currentFrame - container.firstFrameNumber);

                int resourceIndex = container.resourceIndex[index] - 1;
                // The text is everything before the last colon and the flag is the last field, so
                // the text may itself hold colons; for example, "Score: 10:0" draws "Score: 10".
                String font = ((MetaDataContainer) metaDataByKey.get("fonts")).getMetaData(resourceIndex);
                String[] resourceData = font.split(":");
                if (Integer.parseInt(resourceData[resourceData.length - 1]) != 0) {
                    continue;
                }
                // Font positions are drawn as recorded, without camera mapping.
                Bitmap.drawString(polygonSpriteBatch, font.substring(0, font.lastIndexOf(":")), container.posX[index],
                        container.posY[index],
                        container.scaleX[index] / 100.0f);
            }

        }
    }

    @Override
    public void onMessage(int id, String message) {
    }

    @Override
    public void onMessageArray(int id, int count, String[] message) {

    }

    @Override
    public void onReload() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    /**
     * Draws the drawList items whose flag is nonzero at their recorded positions, then the touch
     * markers and the timeline.
     */
    @Override
    public void paintOverlay(PolygonSpriteBatch polygonSpriteBatch) {

        // Reset resource usage
        resourceUsageCounts.clear();

        for (int i = 0; i < drawList.count(); i++) {
            Object song = drawList.get(i);
            if (song instanceof SpineDataContainer) {
                RecorderDataContainer spine = (SpineDataContainer) song;

                int frameIndex = (int) (currentFrame - spine.firstFrameNumber);

                int resourceIndex = spine.resourceIndex[frameIndex] - 1;

                String[] resourceData = ((MetaDataContainer) metaDataByKey.get("skeletonPaths")).getMetaData(resourceIndex)
                        .split(":");
                if (Integer.parseInt(resourceData[2]) == 0) {
                    continue;
                }

                SpineSkeleton skeleton = ((SpineSkeleton) containerSkeletons.get(spine));

                SpineSkeleton.render(polygonSpriteBatch, skeleton.skeleton);

            } else if (song instanceof BitmapDataContainer) {
                BitmapDataContainer container = (BitmapDataContainer) drawList.get(i);
                int index = (int) (currentFrame - container.firstFrameNumber);

                int resourceIndex = container.resourceIndex[index] - 1;
                if (resourceIndex == -1)
                    continue;
                String bitmapInfo = ((MetaDataContainer) metaDataByKey.get("bitmapPaths"))
                        .getMetaData(resourceIndex);
                String[] resourceData = bitmapInfo
                        .split(":");
                Bitmap bitmap = (Bitmap) bitmapsByPath.get(resourceData[0]);
                if (Integer.parseInt(resourceData[1]) == 0) {
                    continue;
                }
                // Bitmaps without a texture are skipped here.
                if (bitmap.texture == null)
                    continue;
                Bitmap.drawBitmap(polygonSpriteBatch, bitmap, container.posX[index], container.posY[index],
                        container.originX[index] / 100.0f, container.originY[index] / 100.0f,
                        container.rotation[index], container.scaleX[index] / 100.0f,
                        container.scaleY[index] / 100.0f, 255, 255, 255, 255);

            } else if (song instanceof GameFontDataContainer) {
                RecorderDataContainer container = (GameFontDataContainer) drawList.get(i);
                int index = (int) (currentFrame - container.firstFrameNumber);

                int resourceIndex = container.resourceIndex[index] - 1;
                String font = ((MetaDataContainer) metaDataByKey.get("fonts")).getMetaData(resourceIndex);
                String[] resourceData = font.split(":");
                if (Integer.parseInt(resourceData[resourceData.length - 1]) == 0) {
                    continue;
                }
                Bitmap.drawString(polygonSpriteBatch, font.substring(0, font.lastIndexOf(":")), container.posX[index],
                        container.posY[index],
                        container.scaleX[index] / 100.0f);
            }

        }
        // Each touch container within its span updates the remembered position when its sample has
        // both coordinates nonzero; the marker is a 100 by 100 square centred on that position.
        for (int i = 0; i < touchEvents.size(); i++) {
            TouchDataContainer container = (TouchDataContainer) touchEvents.get(i);
            int index = (int) (currentFrame - container.firstFrameNumber);
            if (index < 0)
                continue;
            if (index > (container.lastFrameNumber - container.firstFrameNumber))
                continue;
            ColorRGBA color = colorPalette[0];
            float posX = container.posX[index];
            float posY = container.posY[index];
            if (posX != 0 && posY != 0) {
                touchX = posX;
                touchY = posY;
            }
            if (touchX != -1 && touchY != -1) {
                Bitmap.fillRect(polygonSpriteBatch, touchX - 10 * 5, touchY - 10 * 5, 10 * 10, 10 * 10, color.red, color.green,
                        color.blue, 255);
            }
        }
        // Example: screen width 1280 puts the line from 100 to 1180 at 80% of the height; the
        // circle sits at 100 + 1080 × (currentFrame − firstFrame) / (lastFrame − firstFrame), so
        // halfway gives 640.
        float endX = GameManager.screenWidth - 100;
        float endY = GameManager.screenHeight * .8f;
        float startX = 100;
        Bitmap.drawLine(polygonSpriteBatch, startX, endY, endX, endY, 7, 0, 255, 0, 255);
        Bitmap.drawCircle(polygonSpriteBatch,
                new Vector2(100 + (endX - startX) * ((currentFrame - firstFrame) * 1.0f / (lastFrame - firstFrame)), endY),
                20, 6, 10, 255, 0, 255, 255);
    }

    /**
     * Inverts the timeline: p is the fraction of x along the line from 100 to screenWidth − 100.
     * With width 1280, x = 640 gives p = 0.5, which seeks frame 300 when the frames run from 0 to
     * 600. Positions at or beyond the ends leave currentFrame unchanged, but both ticks are reset
     * to currentFrame either way.
     */
    public final void seekToFrame(int x) {
        float p = (x - 100f) / (GameManager.screenWidth - 200f);
        if (p > 0 && p < 1) {
            currentFrame = (int) (firstFrame + (p * (lastFrame - firstFrame)));
        }
        playbackTick = currentFrame;
        lastSeekTick = currentFrame;
    }

    /**
     * Swaps two positions in the list that backs the platform ArrayList.
     */
    public final void swapEntries(int first, int second, ArrayList toSort) {
        Collections.swap(toSort.list, first, second);
    }

    /**
     * The currentFrame parameter shadows the field and is passed on as a horizontal coordinate,
     * not a frame.
     */
    @Override
    public void onSeekStart(int trackIndex, int currentFrame, int lastFrame) {
        seekToFrame(currentFrame);
    }

    @Override
    public void onSeekEnd(int trackIndex, int currentFrame, int lastFrame) {
        seekToFrame(currentFrame);
    }

    @Override
    public void onSeekCancel(int trackIndex, int currentFrame, int lastFrame) {
    }

    // --- Helpers ---

    public final void applySpineTransform(SpineDataContainer spine, int frameIndex, SpineSkeleton skeleton,
            boolean active) {
        // Active (flagged) skeletons get their raw recorded position for paintOverlay; the rest
        // are mapped through toScreenX and toScreenY. Scale values are hundredths multiplied by
        // zoomScale, and rotation is passed as recorded.
        if (!active) {
            skeleton.skeleton.v(
                    toScreenX(spine.posX[frameIndex]),
                    toScreenY(spine.posY[frameIndex]));

        } else {
            skeleton.skeleton.v(
                    spine.posX[frameIndex],
                    spine.posY[frameIndex]);
        }

        skeleton.skeleton.k().w(
                spine.scaleX[frameIndex] / 100.0f * zoomScale,
                spine.scaleY[frameIndex] / 100.0f * zoomScale);
        skeleton.skeleton.k().u(spine.rotation[frameIndex]);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }
}
