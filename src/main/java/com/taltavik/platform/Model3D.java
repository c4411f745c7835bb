/*
 * Wraps a libGDX model read from a UBJSON file together with one ModelInstance and its
 * AnimationController. The owner calls update each frame; it advances animation by a fixed 1/60
 * step, sends events whose frame time has passed to the owning GameObject, and reports a finished
 * clip once. paint draws the instance with a temporary screen offset. Through the listener
 * callbacks, onLoop rearms the current clip's events and onEnd raises the flag that update
 * consumes.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController.AnimationDesc;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.UBJsonReader;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;

public class Model3D implements AnimationController.AnimationListener {

	public ModelInstance modelInstance;
	public Model model;
	public AnimationController controller;
	public Environment environment;
	/**
	 * Shared scratch vector for paint, so paint calls must not overlap across threads;
	 * _deallocateStatic sets it to null.
	 */
	public static Vector3 tempVector3 = new Vector3();
	public AnimationDesc animationDesc;
	/**
	 * volatile so that the waiting thread sees the flag set by the runnable on the UI thread.
	 */
	volatile boolean isLoaded = false;
	boolean blockDeallocation = false;
	boolean isComplete;
	GameObject gameObject;

	public Model3D(String fName, GameObject objRef) {
		if (fName.startsWith("/")) {
        	fName = fName.substring(1);
        }
		isComplete = false;
		gameObject = objRef;
		events = new DictionaryKeyValue<String, Event[]>();
		UBJsonReader reader = new UBJsonReader();
		final G3dModelLoader modelLoader = new G3dModelLoader(reader);
		if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
			// Models must be loaded on the UI thread, so post it there and wait
			isLoaded = false;
			final String filePath = fName;
			Gdx.app.postRunnable(new Runnable() {
				public void run() {
					model = modelLoader.loadModel(Gdx.files.getFileHandle(filePath, Files.FileType.Internal));
					isLoaded = true;
				}
			});
			// The calling thread blocks here until the posted load has run.
			while (isLoaded == false) {
				PlatformService.sleepThread(5);
			}
		} else {
			model = modelLoader.loadModel(Gdx.files.getFileHandle(fName, Files.FileType.Internal));
		}

		modelInstance = new ModelInstance(model);
		controller = new AnimationController(modelInstance);
	}

	public static void paint(ModelBatch modelBatch, Model3D modelInstance, Point offset) {
		modelInstance.modelInstance.transform.getTranslation(tempVector3);
		// Only the translation is shifted by the offset for the draw, and put back after it, so
		// rotation and scale stay and the offset does not build up from frame to frame.
		modelInstance.modelInstance.transform.setTranslation(tempVector3.x - offset.x, tempVector3.y - offset.y, tempVector3.z);
		modelBatch.render(modelInstance.modelInstance, modelInstance.environment);
		modelInstance.modelInstance.transform.setTranslation(tempVector3);
		GameGDX.instance.objectDrawCalls++;
	}

	public void setAnimation(String fName, int loop) {
		if (fName == null) {
			throw new IllegalArgumentException("animation not found!!!: " + fName);
		} else {
			animationDesc = controller.setAnimation(fName, loop, this);
		}
	}

	public boolean update() {
		// The step is fixed, so playback speed follows how often update is called, not real time.
		controller.update(1.0f / 60.0f);
		if (animationDesc != null) {
			checkForEvents();
		}

		// The flag is cleared as it is reported, so one finished clip makes update return true
		// only once.
		if (isComplete) {
			isComplete = false;
			return true;
		} else {
			return false;
		}

	}

	public void _deallocateClass() {
		// The flag stops a re-entrant call during dispose from disposing the model twice.
		if (blockDeallocation)
			return;

		blockDeallocation = true;
		if (model != null) {
			model.dispose();
			model = null;
		}
		blockDeallocation = false;
	}

	public static void _deallocateStatic() {
		tempVector3 = null;
	}

	public static Point getGlobalPosition(Node node, Point res) {
		return null;
	}

	public static Point getWorldPosition(Node node, Point res, Point offset) {
		return null;
	}

	public static void setWorldPosition(Node node, Point value, float offsetX, float offsetY, float z) {

	}

	/**
	 * Maps an animation id to its events in the order setEvent added them.
	 */
	DictionaryKeyValue<String, Event[]> events; // one anim may have more than one event

	/**
	 * Appends by copying into an array one longer, so repeated calls with the same id keep every
	 * event.
	 */
	public void setEvent(String id, float time, int dataInt, float dataFloat, String dataString) {
		if (events.get(id) == null)
			events.put(id, new Event[0]);

		Event[] events_temp = events.remove(id);
		Event[] events_temp1 = new Event[events_temp.length + 1];
		System.arraycopy(events_temp, 0, events_temp1, 0, events_temp.length);
		events_temp1[events_temp1.length - 1] = new Event(time, dataInt, dataFloat, dataString);
		events.put(id, events_temp1);

	}

	public void checkForEvents() {

		Event[] anim_events = events.get(animationDesc.animation.id);

		if (anim_events == null) // not have any event
			return;

		for (Event e : anim_events) {
			// time is divided by 60 before the comparison; an event set at 30 fires on the first
			// update where the clip time reaches 0.5, and isFired blocks it until onLoop resets
			// it.
			if (!e.isFired && animationDesc.time >= e.time / 60) // this event is not yet fired in this loop
			{
				e.isFired = true;
				if (gameObject != null)
					gameObject.animationEvent(e.dataInt, e.dataFloat, e.dataString);
			}
		}

	}

	public void resetAllEventsForCurrentAnimation() 				//reset all the events for current animation
	{
		Event[] current_events = events.get(animationDesc.animation.id);

		if (current_events == null) // not have any event
			return;

		for (Event e : current_events) {

			e.isFired = false;
		}
	}

	@Override
	public void onEnd(AnimationDesc animation) {
		isComplete = true;
	} 
	@Override
	public void onLoop(AnimationDesc animation) {
		resetAllEventsForCurrentAnimation();
	}
}
