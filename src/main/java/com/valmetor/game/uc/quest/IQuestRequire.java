/*
 * Requirement contract: checks object parameters, reports completion, and gives a numeric type.
 */
package com.valmetor.game.uc.quest;

public interface IQuestRequire {

    // 检查任务要求
    boolean checkRequire(Object[] params);

    boolean isFinished();
    
    int getRequireType();
}
