/*
 * Drives a Spine skeleton whose animation events schedule visual effects on its own bones, and
 * keeps that skeleton on an anchor bone. The constructor groups the skeleton's bones by letter,
 * A1, A2 and so on up to the F group. begin starts a named animation, and each update call moves
 * the skeleton onto the anchor, advances it, then ticks every blast set built from an event. Each
 * set fires its effects on its chosen bones one per timer trigger, or all at once when its
 * interval is zero.
 */
package com.taltavik.newgameproject;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class FormationBlasts implements AnimationEventListener {


    /**
     * Anchor whose world position the skeleton copies on every update; its world X scale also
     * multiplies each effect's scale.
     */
    private final Bone boneToPlaceOn;
    private SpineSkeleton spineSkeleton;
    /**
     * One list per letter group, in index order, filled once in the constructor and looked up by
     * letter through getBoneList.
     */
    private ArrayList<Bone> aList, bList, cList, dList, eList, fList;
    /**
     * Sets are only ever appended; a set that has used up its bones stays in the list with its
     * timer deactivated.
     */
    private ArrayList<FormationBlastSet> blastSets;
    /**
     * Provides the deltaTime that ticks the timers and is passed on to every effect created.
     */
    private Entity caller;

    public FormationBlasts(Bone boneToPlaceOn, SkeletonResources skeletonResources, Entity caller) {
        spineSkeleton = new SpineSkeleton(this, skeletonResources);
        aList = generateList("A", spineSkeleton.skeleton);
        bList = generateList("B", spineSkeleton.skeleton);
        cList = generateList("C", spineSkeleton.skeleton);
        dList = generateList("D", spineSkeleton.skeleton);
        eList = generateList("E", spineSkeleton.skeleton);
        fList = generateList("F", spineSkeleton.skeleton);
        this.boneToPlaceOn = boneToPlaceOn;
        blastSets = new ArrayList<>();
        this.caller = caller;
    }

    /**
     * Looks up prefix+1, prefix+2 and so on, and stops at the first missing index. A gap such as
     * A1, A2, A4 therefore leaves A4 out, and the list is empty when prefix+1 does not exist.
     */
    private ArrayList<Bone> generateList(String subString, Skeleton skeleton) {
        ArrayList<Bone> list = new ArrayList<>();
        int index = 1;
        Bone bone = skeleton.findBone(subString + index);
        while (bone != null) {
            list.addElement(bone);
            index++;
            bone = skeleton.findBone(subString + index);
        }
        return list;
    }

    public void update() {
        // The skeleton is placed at the anchor's current world position before updateFrame, so the
        // frame is advanced from where the anchor is now.
        spineSkeleton.skeleton.setX(boneToPlaceOn.getWorldX());
        spineSkeleton.skeleton.setY(boneToPlaceOn.getWorldY());
        spineSkeleton.updateFrame();

        // n is read once per call; a set blasts only when its timer update returns true for this
        // frame's deltaTime.
        for (int i = 0, n = blastSets.size(); i < n; i++) {
            FormationBlastSet set = blastSets.elementAt(i);
            if (set.timer.update(caller.deltaTime))
                set.blast();
        }
    }


    /**
     * Any string other than a single letter A to F returns null, and callers treat null as no
     * bones.
     */
    private ArrayList<Bone> getBoneList(String subString) {
        switch (subString) {
            case "A":
                return aList;
            case "B":
                return bList;
            case "C":
                return cList;
            case "D":
                return dList;
            case "E":
                return eList;
            case "F":
                return fList;
        }
        return null;
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventData) {
        // Fields are split on '|'. For example, additive|name|0.2|2|B1,B3 gives an additive effect
        // with max time 0.2 and loop count 2, played on B1 and then B3.
        String[] eventDataArr = Utility.splitCustom(eventData, "|");
        FormationBlastSet blastSet = new FormationBlastSet(eventDataArr);
        blastSets.addElement(blastSet);
    }

    public void begin(String formationName) {
        // tank4 and tank2, in any letter case, return before setAnimation, so the skeleton keeps
        // whatever animation it already had.
        if(formationName.equalsIgnoreCase("tank4") || formationName.equalsIgnoreCase("tank2")) return;
        spineSkeleton.setAnimation(formationName, 1);
        // Advancing once right away applies the new animation before the next update call.
        spineSkeleton.updateFrame();
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

    }

    /**
     * One scheduled run of effects parsed from an event: the effect kind, its hashed name, the
     * target bones and the timer that paces them. As an inner class it reads the outer bone lists,
     * the anchor and caller.
     */
    private class FormationBlastSet {
        private final static String ADDITIVE = "additive";
        private int animType; //0 = normal, 1 = additive
        private int animName;
        public Timer timer;
        ArrayList<Bone> boneListToExplode;
        /**
         * Position in boneListToExplode of the next bone to fire; when it reaches the list size
         * the run is over.
         */
        private int blastIndex;
        private int vfxLoopCount = 1;
        private boolean moveVFX = false;

        FormationBlastSet(String[] strArr) {
            // The field count decides the layout. With 4 fields the bones sit at index 3, loop
            // count stays 1 and moveVFX stays false. With 5 fields the loop count is read from
            // index 3. With 6 fields index 4 also sets moveVFX. The bones are always taken from
            // the last field.
            switch (strArr.length){
                case 5:
                    vfxLoopCount = Integer.parseInt(strArr[3]);
                    break;
                case 6:
                    moveVFX = Boolean.parseBoolean(strArr[4]);
                    vfxLoopCount = Integer.parseInt(strArr[3]);
                    break;
            }

            animType = strArr[0].equals(ADDITIVE) ? 1 : 0;
            animName = PlatformService.getHashCode(strArr[1]);
            // The third field becomes the timer's max time; a zero value makes blast fire every
            // bone in a single call.
            timer = new Timer(Float.parseFloat(strArr[2]));
            timer.activate();
            boneListToExplode = new ArrayList<>();
            String boneString = strArr[strArr.length - 1];
            // A single letter selects its whole group, and an empty field adds nothing. Anything
            // else is a comma list whose first character picks the group. For example, C2,C5
            // searches only the C list, and a lone name such as C2 also takes this branch because
            // its length is 2.
            if (!boneString.contains(",") && boneString.length() <= 1) addAllBones(boneString);
            else {
                String[] boneArr = boneString.split(",");
                String subString = String.valueOf(boneArr[0].charAt(0));
                addMatchingBones(getBoneList(subString), boneArr);
            }
            blastIndex = 0;
        }

        /**
         * Adds each requested name that exists in the group, in request order. Names from other
         * letters and unknown names are skipped, and a repeated name is added twice.
         */
        private void addMatchingBones(ArrayList<Bone> boneList, String[] boneArr) {
            if (boneList == null) return;
            int n;
            for (String boneName : boneArr) {
                n = boneList.size();
                for (int j = 0; j < n; j++) {
                    Bone anotherBone = boneList.elementAt(j);
                    if (anotherBone.getData().getName().equals(boneName)) {
                        boneListToExplode.addElement(anotherBone);
                        break;
                    }
                }
            }
        }

        private void addAllBones(String boneString) {
            ArrayList<Bone> boneArr = getBoneList(boneString);
            if (boneArr != null) boneListToExplode.addAllElements(boneArr);
        }

        /**
         * With a zero interval, every bone fires in one call and the timer stops. Otherwise one
         * bone fires per call, in list order, and the timer is deactivated after the last one;
         * three bones fire on three successive timer triggers.
         */
        void blast() {
            if (timer.getMaxTime() == 0) {
                blastIndex = boneListToExplode.size();
                for (int i = 0; i < blastIndex; i++)
                    playBlast(boneListToExplode.elementAt(i));
                timer.deactivate();
                return;
            }

            // Covers an empty bone list, which would otherwise be indexed out of range on the
            // first trigger.
            if (blastIndex >= boneListToExplode.size()) {
                timer.deactivate();
                return;
            }
            Bone bone = boneListToExplode.elementAt(blastIndex);
            playBlast(bone);
            blastIndex++;
            if (blastIndex == boneListToExplode.size())
                timer.deactivate();
        }

        /**
         * animType 1 goes to the additive factory and anything else to the normal one. The scale
         * is the bone's world X scale times the anchor's, for example 0.5 * 2 = 1.
         */
        private void playBlast(Bone bone) {
            if(animType != 1) {
                VFX.createVFX(animName, bone, moveVFX, vfxLoopCount, bone.getWorldScaleX() * boneToPlaceOn.getWorldScaleX(), caller);
            } else {
                AdditiveVFX.createAdditiveVFX(animName, vfxLoopCount, bone.getWorldScaleX() * boneToPlaceOn.getWorldScaleX(), false, caller, moveVFX , bone);
            }
        }
    }
}
