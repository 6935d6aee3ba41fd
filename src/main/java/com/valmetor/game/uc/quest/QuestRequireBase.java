/*
 * Base requirement holding a requirement type and a finished flag; checkRequire always returns
 * false and only the constructor sets mFinished, leaving checking to subclasses.
 */
package com.valmetor.game.uc.quest;

/**
 *	任务要求基类
 */
public class QuestRequireBase implements IQuestRequire {
	protected boolean mFinished;			//是否完成
	protected int mRequireType; 			//要求的种类

	public QuestRequireBase(int requiretype){
		mRequireType = requiretype;
		mFinished = false;
	}

    @Override
    public boolean checkRequire(Object[] params) {
        return false;
    }

    @Override
    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public int getRequireType() {
        return mRequireType;
    }
}
