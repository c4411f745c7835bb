/*
 * Plugs skeleton data loading into the asset manager in three steps. a() declares a texture atlas
 * dependency so the manager loads it first. c() builds an attachment loader, reads the file as
 * binary or JSON at the chosen scale, and parks the result in the skeletonData field. d() hands
 * that result back. The shared field means each c() must be followed by its matching d() before
 * the next load begins.
 */
package com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonJson;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.AttachmentLoader;

public class SkeletonDataLoader extends AsynchronousAssetLoader<SkeletonData, SkeletonDataLoader.SkeletonDataParameter> {
	/**
	 * Settings for one load. An explicit attachment loader takes precedence over atlasPath.
	 */
	static public class SkeletonDataParameter extends AssetLoaderParameters<SkeletonData> {
		public String atlasPath;
		public float scale;
		public AttachmentLoader attachmentLoader;

		public SkeletonDataParameter () {
			this.scale = 1;
		}

		public SkeletonDataParameter (String atlasPath) {
			this.scale = 1;
			this.atlasPath = atlasPath;
		}

		public SkeletonDataParameter (AttachmentLoader attachmentLoader) {
			this.scale = 1;
			this.attachmentLoader = attachmentLoader;
		}

		/**
		 * Unlike the one-argument constructors, these two take the scale as given rather than
		 * defaulting it to 1.
		 */
		public SkeletonDataParameter (String atlasPath, float scale) {
			this.atlasPath = atlasPath;
			this.scale = scale;
		}

		public SkeletonDataParameter (AttachmentLoader attachmentLoader, float scale) {
			this.attachmentLoader = attachmentLoader;
			this.scale = scale;
		}
	}

	public SkeletonData skeletonData;

	public SkeletonDataLoader (FileHandleResolver resolver) {
		super(resolver);
	}

	@Override
	public Array<AssetDescriptor> a (String fileName, FileHandle file, SkeletonDataParameter parameter) {
		// A null parameter, an explicit attachment loader or a missing atlasPath all give no
		// declared dependencies. Only an atlasPath with no attachment loader adds a TextureAtlas
		// descriptor.
		if (parameter == null) return null;
		if (parameter.attachmentLoader != null || parameter.atlasPath == null) return null;
		Array<AssetDescriptor> deps = new Array();
		deps.a(new AssetDescriptor(parameter.atlasPath, TextureAtlas.class));
		return deps;
	}

	@Override
	public void c (AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
		// With no parameter, scale stays 1 and the atlas lookup falls through to the ".atlas" path
		// built from the file below.
		float scale = 1;
		AttachmentLoader attachmentLoader = null;

		if (parameter != null) {
			scale = parameter.scale;
			if (parameter.attachmentLoader != null)
				attachmentLoader = parameter.attachmentLoader;
			else if (parameter.atlasPath != null) attachmentLoader = new AtlasAttachmentLoader(
				(TextureAtlas)manager.B(parameter.atlasPath, TextureAtlas.class));
		}
		// Reached when no parameter was given, or when it had neither an attachment loader nor an
		// atlasPath.
		if (attachmentLoader == null)
			attachmentLoader = new AtlasAttachmentLoader((TextureAtlas)manager.B(file.u() + ".atlas", TextureAtlas.class));

		// Only a "skel" result, compared ignoring case, selects the binary reader. Every other
		// file is parsed as JSON.
		if (file.k().equalsIgnoreCase("skel")) {
			SkeletonBinary reader = new SkeletonBinary(attachmentLoader);
			reader.a(scale);
			skeletonData = reader.g(file);
		} else {
			SkeletonJson reader = new SkeletonJson(attachmentLoader);
			reader.a(scale);
			skeletonData = reader.f(file);
		}
	}

	@Override
	public SkeletonData d (AssetManager manager, String fileName, FileHandle file, SkeletonDataParameter parameter) {
		SkeletonData data = skeletonData;
		// Clearing the field hands ownership to the caller, so a later d() cannot return this same
		// data again.
		skeletonData = null;
		return data;
	}

}
