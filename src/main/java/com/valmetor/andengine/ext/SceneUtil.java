/*
 * Helpers for walking and extending AndEngine's scene tree. One finds the nearest Scene above an
 * entity. Another appends a scene below the deepest child in a chain. A third wraps an entity in a
 * SceneWrapper and appends it as a touch-modal overlay.
 */
package com.valmetor.andengine.ext;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

/**
 * Scene的一些工具函数。
 */
public class SceneUtil {

	/**
	 * 找到entity的父scene.
	 */
	public static final Scene getParentScene(Entity e) {
		IEntity parent = e.getParent();
		// Walks up the parent chain until it reaches a Scene; returns null if the entity has no
		// Scene ancestor.
		while (parent != null && !(parent instanceof Scene)) {
			parent = parent.getParent();
		}
		return (Scene) parent;
	}

	/**
	 * 将newScene显示在oldScene当中。 在这个过程中，我们会找到oldScene最深的那个子scene，
	 * 并把新的scene设为它的子scene。 Scene0->Scene1->Scene2这种结构会变为Scene0->Scene1->Scene2->newScene
	 */
	public static final void showSubScene(Scene oldScene, Scene newScene,
			boolean pModalDraw, boolean pModalUpdate, boolean pModalTouch) {
		Scene current = oldScene;
		// Follows child scenes to the bottom of the chain, so the new scene sits on top of every
		// scene already shown rather than replacing oldScene's direct child.
		while (current.hasChildScene()) {
			current = current.getChildScene();
		}
		current.setChildScene(newScene, pModalDraw, pModalUpdate, pModalTouch);
	}

	public static final Scene showInNewScene(Entity entity, Scene.ITouchArea touchArea,
			Scene oldScene, float x, float y) {
		Scene newScene = new SceneWrapper(entity, touchArea, x, y);
		// The overlay is not modal for draw or update, so the scenes beneath keep drawing and
		// updating. It is modal for touch, so touches stop at the new scene.
		showSubScene(oldScene, newScene, false, false, true);
		return newScene;
	}
}
