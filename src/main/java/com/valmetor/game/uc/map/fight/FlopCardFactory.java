/*
 * Builds six card containers as three pairs and returns them in the order given by
 * RandomUtil.randomSerial. Each pair shares one randomly chosen front image and one background
 * image. All state is static: initSource fills the name lists once, and the six back sprites and
 * six containers are created on the first call and then re-initialised on every later call. Front
 * and background sprites are cached per image name behind soft references. Callers get the same
 * container objects each time, so a new call rewrites cards that an earlier caller may still hold.
 */
package com.valmetor.game.uc.map.fight;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.util.RandomUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

import org.anddev.andengine.entity.sprite.Sprite;

public class FlopCardFactory {
	/**
	 * Front image names; an empty list means initSource has not run yet, which is checked on every
	 * call.
	 */
	private static LinkedList<String> photoNameList = new LinkedList<String>();
	private static ArrayList<String> backgroundNameList = new ArrayList<String>();
	
	/** 6张卡片的背面 */
	private static ArrayList<Sprite> backSprites = new ArrayList<Sprite>();
	/** 按图片名缓存的卡片精灵,每个图片两份 */
	private static HashMap<String, SoftReference<Sprite[]>> textures = new HashMap<String, SoftReference<Sprite[]>>();
	/**
	 * Six containers reused across calls; slots 2i and 2i+1 always hold pair i before shuffling.
	 */
	private static ArrayList<FlopCardAndViewContainer> containers = new ArrayList<FlopCardAndViewContainer>();
	
	public static ArrayList<FlopCardAndViewContainer> getFlopCardArr() {
		if (photoNameList.isEmpty()) {
			initSource();
		}
		// Three distinct indices are drawn. The first comes from 0..size-3. The second comes from
		// 0..size-2 and is bumped by one if it clashes. The third comes from 0..size-1 and is
		// replaced by the larger earlier index plus one if it clashes. With 11 names: first 4;
		// second drawn as 4 becomes 5; third drawn as 5 becomes 6.
		int firstRandom = (new Random()).nextInt(photoNameList.size() - 2);
		String firstSource = photoNameList.get(firstRandom);
		int secondRandom = (new Random()).nextInt(photoNameList.size() - 1);
		secondRandom = secondRandom == firstRandom ? secondRandom + 1 : secondRandom;
		String secondSource = photoNameList.get(secondRandom);
		int thirdRandom = (new Random()).nextInt(photoNameList.size());
		thirdRandom = (thirdRandom == firstRandom || thirdRandom == secondRandom) ? (firstRandom > secondRandom ? firstRandom + 1 : secondRandom + 1) : thirdRandom;
		String thirdSource = photoNameList.get(thirdRandom);
		
		String[] source = {firstSource, secondSource, thirdSource};
		
		// nextInt(size-2) needs at least three backgrounds. With the three names loaded it is
		// nextInt(1), always 0, so all three are used in list order.
		int bgfirstRandom = (new Random()).nextInt(backgroundNameList.size() - 2);
		String bgfirstSource = backgroundNameList.get(bgfirstRandom);
		String bgsecondSource = backgroundNameList.get(bgfirstRandom + 1);
		String bgthirdSource = backgroundNameList.get(bgfirstRandom + 2);
		
		String[] bgsource = {bgfirstSource, bgsecondSource, bgthirdSource};
		
		// 初始化背面
		if (backSprites.isEmpty()) {
			for (int j = 0; j < 6; j++) {
				Sprite backSprite = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion("tb053.png"));
				backSprites.add(backSprite);
			}
			
		}
		
		if (containers.isEmpty()) {
			for (int j = 0; j < 6; j++) {
				FlopCardAndViewContainer container = new FlopCardAndViewContainer();
				containers.add(container);
			}
		}
		
		// 构造正面纹理
		for (int i = 0; i < source.length; i++) {
			Sprite[] fronts = null;
			// Two sprites per image, so each card of a pair owns its own sprite. A cleared soft
			// reference falls through to rebuilding and re-caching both.
			if (textures.get(source[i]) != null && textures.get(source[i]).get() != null) {// 取出来的卡片贴图,由于原本取出来的是一个纹理,需要生成两个,所以先到缓存中看看有没有
				fronts = textures.get(source[i]).get();
			} else {
				fronts = new Sprite[] {
						new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(source[i])),
						new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(source[i]))
				};
				textures.put(source[i], new SoftReference<Sprite[]>(fronts));
			}
			
			Sprite[] backs = null;
			// Background sprites live in the same cache map as fronts, keyed by their file name.
			if (textures.get(bgsource[i]) != null && textures.get(bgsource[i]).get() != null) {
				backs = textures.get(bgsource[i]).get();
			} else {
				backs = new Sprite[] {
						new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(bgsource[i])),
						new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(bgsource[i]))
				};
				textures.put(bgsource[i], new SoftReference<Sprite[]>(backs));
			}
			
			containers.get(i * 2).initSprites(backSprites.get(i * 2), backs[0], fronts[0]);
			// Both cards of pair i carry the same front id, source[i].
			containers.get(i * 2).setFrontForegroundId(source[i]);
			containers.get(i * 2 + 1).initSprites(backSprites.get(i * 2 + 1), backs[1], fronts[1]);
			containers.get(i * 2 + 1).setFrontForegroundId(source[i]);
		}
		
   	    // 随机顺序
		int[] serial = RandomUtil.randomSerial(6, 6);
		// The list is new on each call, but its elements are the shared static containers, taken
		// in the index order randomSerial returns.
		ArrayList<FlopCardAndViewContainer> cards = new ArrayList<FlopCardAndViewContainer>(6);
		for (int index : serial) {
			cards.add(containers.get(index));
		}
		
		return cards;
	}
	
	private static void initSource() {
		// Clearing first keeps a repeated call from adding the names twice.
		backgroundNameList.clear();
		backgroundNameList.add("jm_rare1.png");
		backgroundNameList.add("jm_rare3.png");
		backgroundNameList.add("jm_rare4.png");
		
		photoNameList.clear();
		photoNameList.add("cg_small_baolidongzhuo.png");
		photoNameList.add("cg_small_douniudianwei.png");
		photoNameList.add("cg_small_gangtiezhoutai.png");
		photoNameList.add("cg_small_haikecaocao.png");
		photoNameList.add("cg_small_haiwangguanyu.png");
		photoNameList.add("cg_small_hunshadiaochan.png");
		photoNameList.add("cg_small_huolicaoren.png");
		photoNameList.add("cg_small_nvpuliubei.png");
		photoNameList.add("cg_small_nvwangsunquan.png");
		photoNameList.add("cg_small_tumeizhangfei.png");
		photoNameList.add("cg_small_yueliangzhangliao.png");
	}
}
