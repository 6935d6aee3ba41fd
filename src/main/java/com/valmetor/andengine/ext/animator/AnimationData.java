package com.valmetor.andengine.ext.animator;

/**
 * Index chain used by Animator: animation index and frame index give a frame ID through
 * getAFrameID. Frame ID and slot give a module ID through getFModuleID. The module ID gives an
 * image index through getModuleImage. getDuration is scaled by 1,000,000 into nanoseconds by
 * Animation, so it is in milliseconds. Rotation is in degrees. The mirror bits are tested against
 * Animator.MIRROR_VER (1) and MIRROR_HORI (2). Image IDs get ".png" appended when it is missing.
 */
public interface AnimationData {
    /**
     * 获取 ImageID<br>
     * 用于从外部载入文件<br>
     * 若该 AnimationData 不需要外部资源<br>
     * 则返回长度为0的字符数组
     * @return ImageID
     */
    String[] getImageID();
    /**
     * 获取动作总数
     * @return 
     */
    int getAnimationCount();
    /**
     * 获取某动作的总帧数
     * @param animationIndex 动作ID
     * @return
     */
    int getAFrameCount(int animationIndex);
    /**
     * 获取某动作某帧的 FrmID
     * @param animationIndex 动作ID
     * @param frameIndex 帧ID
     * @return
     */
    int getAFrameID(int animationIndex,int frameIndex);
    /**
     * 获取某一帧的持续时间
     * @param animationIndex 动作ID
     * @param frameIndex 帧ID
     * @return
     */
    int getDuration(int animationIndex,int frameIndex);
    /**
     * 获取帧总数
     * @return
     */
    int getFrameCount();
    /**
     * 获取某一帧的组成 Module 数
     * @param frameIndex 帧ID
     * @return
     */
    int getFModuleCount(int frameIndex);
    /**
     * 获取某帧某 module 到(相对)帧中心点水平距离
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    int getFModuleX(int frameIndex,int moduleIndex);
    /**
     * 获取某帧某 module 到(相对)帧中心点垂直距离
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    int getFModuleY(int frameIndex,int moduleIndex);
    /**
     * 获取某帧某 module 模块ID
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    int getFModuleID(int frameIndex,int moduleIndex);
    /**
     * 获取某帧某 module 旋转中心x
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    int getFModuleRotationX(int frameIndex,int moduleIndex);
    /**
     * 获取某帧某 module 旋转中心y
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    int getFModuleRotationY(int frameIndex,int moduleIndex);
    /**
     * 获取某帧某 module 旋转角度
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    float getFModuleRotation(int frameIndex,int moduleIndex);
    /**
     * 获取某帧某 module 翻转
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    int getFModuleMirror(int frameIndex,int moduleIndex);
    /**
     * 获取某帧某 module 通用缩放
     * @param frameIndex 帧ID
     * @param moduleIndex
     * @return
     */
    int getFModuleScale(int frameIndex,int moduleIndex);
    /**
     * 获取模块总数
     * @return
     */
    int getModuleCount();
    /**
     * 获取模块在图片内的水平位移
     * @param moduleIndex
     * @return 
     */
    int getModuleX(int moduleIndex);
    /**
     * 获取模块在图片内的垂直位移
     * @param moduleIndex
     * @return 
     */
    int getModuleY(int moduleIndex);
    /**
     * 获取模块的宽度
     * @param moduleIndex
     * @return 
     */
    int getModuleW(int moduleIndex);
    /**
     * 获取模块的高度
     * @param moduleIndex
     * @return 
     */
    int getModuleH(int moduleIndex);
    /**
     * 获取模块所在图片ID
     * @param moduleIndex
     * @return 
     */
    int getModuleImage(int moduleIndex);
    
}
