package com.valmetor.game.uc.quest;

public class QuestHarvestResource extends QuestBase { // 收获资源任务
    
    private int mHarvestType;
    
    @Override
    public boolean init(Object[] params) {
        return super.init(params);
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
