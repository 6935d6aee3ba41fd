/*
 * Keeps a static pool of UI resources per key, held through soft references so the garbage
 * collector can reclaim them. cache adds a resource under a key unless that same object is already
 * listed. get returns the first live resource that is not busy, after resetting it, and drops
 * cleared references it meets on the way. The map is a plain static HashMap with no locking.
 */
package com.valmetor.game.uc.avatar;

import com.valmetor.andengine.ext.AndLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * AvatarSprite的缓存管理.
 * 
 */
public final class AvatarCache {

    private static final String TAG = "AvatarCache";

    public static final int AVATAR_PART_SPRITE_MAX = 5;

    /**
     * Key lists are created on first cache and are never removed from the map, even when all their
     * references have been cleared.
     */
    private static Map<String, ArrayList<SoftReference<IUIResource>>> avatarMap = new HashMap<String, ArrayList<SoftReference<IUIResource>>>();

    @SuppressWarnings("unchecked")
    public static final void cache(String key, IUIResource val) {
        AndLog.d(TAG, "put: " + key);
        ArrayList<SoftReference<IUIResource>> lst = avatarMap.get(key);
        if (lst == null) {
            lst = new ArrayList<SoftReference<IUIResource>>();
            avatarMap.put(key, lst);
        }
        // 列表里存的是软引用，需比较其引用的对象
        for (SoftReference<IUIResource> ref : lst) {
            // Compares by identity, not equals, so a distinct but equal resource is still added.
            if (ref.get() == val) {
                return;
            }
        }
        lst.add(new SoftReference<IUIResource>(val));
    }

    @SuppressWarnings("unchecked")
    public static final IUIResource get(String key) {
        IUIResource ret = null;
        ArrayList<SoftReference<IUIResource>> lst = avatarMap.get(key);
        if (lst != null) {
            int i = 0;
            // Example: for [busy, cleared, free], index 0 is busy so i becomes 1, the cleared
            // entry at 1 is removed, and the free one now at index 1 is returned.
            while (i < lst.size()) {
                SoftReference<IUIResource> tmp = lst.get(i);
                IUIResource res = tmp.get();
                if (res != null) {
                    if (! res.isBusy()) {
                        ret = res;
                        break;
                    }
                    i++;
                }
                else {
                    // 已被回收的引用移除后，下一个元素落到当前下标
                    lst.remove(tmp);
                }
            }
        }
        if (ret != null) {
            AndLog.d(TAG, "cached: " + key);
            // reset runs only on a hit, and before the resource is handed back, so callers get a
            // resource already reset by this method.
            ret.reset();
        }
        return ret;
    }

    public static final void releaseResource(String key, Object val) {
    }
}
