/*
 * Holds an award's numeric type and its value as a string, both set once by the constructor and
 * readable through getters only.
 */
package com.valmetor.game.uc.quest;

public class QuestAward {
    private int mAwardType;
    private String mAwardValue;
    
    public QuestAward(int awardType, String awardValue) {
        mAwardType = awardType;
        mAwardValue = awardValue;
    }
    
    public int getAwardType() {
        return mAwardType;
    }
    
    public String getAwardValue() {
        return mAwardValue;
    }
}
