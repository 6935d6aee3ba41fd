/*
 * Quest contract: checks string parameters, reports completion, and gives a numeric type.
 */
package com.valmetor.game.uc.quest;

public interface IQuest {
    // 检查是否完成此任务
    boolean checkQuest(String[] params);
    
    boolean isFinished();
    
    int getQuestType();
}
