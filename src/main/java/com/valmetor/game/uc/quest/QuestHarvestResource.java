package com.valmetor.game.uc.quest;

public class QuestHarvestResource extends QuestBase { // 收获资源任务
    
    private int mHarvestType;
    
    @Override
    public boolean init(Object[] params) {
        if (!super.init(params)) {
            return false;
        }
        // Entry 0 is the quest id; entry 2, the finish value, holds the resource type to harvest.
        mHarvestType = Integer.parseInt(params[2].toString());
        return true;
    }

    /**
     * params[0] must exist and print as a decimal int, else this throws; any other harvest type
     * returns false.
     */
    public boolean checkQuest(Object[] params) {
        if (Integer.parseInt(params[0].toString()) == mHarvestType) {
            return doFinish();
        } 
        return false;
    }

}
