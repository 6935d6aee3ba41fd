package com.valmetor.game.uc;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.game.uc.avatar.AssistantFigure;
import com.valmetor.game.uc.avatar.Equip;
import com.valmetor.game.uc.avatar.PreviewAvatarSprite;
import com.valmetor.game.uc.building.BuildingUpdateSuccess;
import com.valmetor.game.uc.event.GameEvent;
import com.valmetor.game.uc.event.GameEventListener;
import com.valmetor.game.uc.guide.GuideSystem;
import com.valmetor.game.uc.music.MyMusicManager;
import com.valmetor.game.uc.ui.AvatarInfoPanel;
import com.valmetor.game.uc.ui.Backpack;
import com.valmetor.game.uc.ui.DressUpPack;
import org.anddev.andengine.entity.modifier.MoveYModifier;

/**
 * Home scene that wires the backpack and dress-up listeners. The avatar info panel slides between
 * y 3 and the rest position in AVATAR_INFO_POSITION.
 */
public class HomeScene extends AbstractHomeScene implements GameEventListener, BuildingUpdateSuccess.BuildingUpdateSucessListener {
    /** 佣兵信息和事件的面板初始位置*/
    private final float[] AVATAR_INFO_POSITION = new float[] {280, 59};
    /** 佣兵信息的面板*/
    private AvatarInfoPanel mAvatarInfoPanel;

    /**
     * Returns two listeners. The first checks who owns each equip. The second treats every equip
     * as a plain preview-then-wear.
     */
    private Backpack.BackpackListener[] getBackpackListener() {
        return new Backpack.BackpackListener[] {
            new Backpack.BackpackListener() {
                @Override
                public void onReturnClicked() {
                    mPreviewAvatarSprite.unPrechange();
                    mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                    // Slides the panel from y 59 to 3 over 0.2 s. The preview handlers run the
                    // reverse, 3 to 59.
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
                	AndLog.d("HomeScene","EquipUserId:"+rhs.getUserId());
                	AndLog.d("HomeScene","ChiefId:"+GameContext.getUser().getID());
                	// Ownership decides the branch. An equip owned by the current user (and not by
                	// id 10000) is taken off at once, with no preview. The other two branches act
                	// the same: preview the equip.
                	if(rhs.getUserId() != 10000 && rhs.getUserId() == GameContext.getUser().getID()){
                		GameContext.getUser().getAvatarFigure().takeOff(rhs);
                		mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                		mPreviewAvatarSprite.refresh();
                		mPreviewAvatarSprite.synchParts();
                		if(GameContext.mContext.getBackpack() != null){
                			GameContext.mContext.getBackpack().setCanClick(true);
                		}
                		GameContext.toast("脱掉装备！");
                		GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update, (int)GameContext.getUser().getID());
                	}else if(rhs.getUserId() != 10000 && rhs.getUserId() != GameContext.getUser().getID()){
                		setFunctionsVisibility(false);
                		mAvatarInfoPanel.setEquip(rhs);
                		mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, 3, AVATAR_INFO_POSITION[1]));
                		mPreviewAvatarSprite.prechange(rhs);
                    }else{
                    	setFunctionsVisibility(false);
                    	mAvatarInfoPanel.setEquip(rhs);
                    	mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, 3, AVATAR_INFO_POSITION[1]));
                    	mPreviewAvatarSprite.prechange(rhs);
                    }
                }

                @Override
                public void onDismissed() {
                    // A zero-duration modifier puts y at 59 at once. setPosition then pins both x
                    // and y, so the next slide always starts from rest.
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0, 3, AVATAR_INFO_POSITION[1]));
                    mAvatarInfoPanel.setPosition(AVATAR_INFO_POSITION[0], AVATAR_INFO_POSITION[1]);
                    hideAvatarInfoPanel();
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	int pos = -1;
        			switch (rhs.getPosition()) {
        			case weapon:
        				pos = MyMusicManager.CHANGE_WEAPON;
        				break;
        			case body:
        				pos = MyMusicManager.CHANGE_CLOTHES;
        				break;
        			case horse:
        				pos = MyMusicManager.CHANGE_HORSE;
        				break;
        			case head:
        				pos = MyMusicManager.CHANGE_HELMET;
        				break;
        			case hair:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case mouth:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case eye:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			}
        			// pos stays -1 for any position not listed in the switch, and play is still
        			// called with it.
        			MyMusicManager.getInstance().play(pos);

                	 // An id 10000 equip goes straight onto the user. An equip owned by another id
                	 // is first taken off that assistant, then put on the user. An equip the
                	 // current user owns only plays the sound here.
                	 if(rhs.getUserId() == 10000){
         				mPreviewAvatarSprite.unPrechange();
         				GameContext.getUser().getAvatarFigure().change(rhs);
         				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
         				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
         				setFunctionsVisibility(true);
         			}else if(rhs.getUserId() != 10000 && rhs.getUserId() != GameContext.getUser().getID()){
         				// The take_off_assistant_equip event goes out before assistant.takeOff
         				// runs. avatar_update for the assistant id is sent last, after the user's
         				// figure has changed.
         				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.take_off_assistant_equip, rhs.getUserId(),rhs);
         				
         				int assistantId = rhs.getUserId();
         				AssistantFigure assistant = null;
         				assistant = GameContext.getUser().getAssistant(assistantId);
         				AndLog.d("HomeScene","AssistantName:"+assistant.getNickName());
         				
         				assistant.takeOff(rhs);
         				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.refresh_avatar_info_view, (int)assistant.getUser().getID());
        						
         				mPreviewAvatarSprite.unPrechange();
         				GameContext.getUser().getAvatarFigure().change(rhs);
         				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
         				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
         				
         				setFunctionsVisibility(true);
         				GameContext.getGameEventDispatcher().dispatchEvent(GameEvent.avatar_update, (int)assistant.getUser().getID());
         			}
                }
            },
            new Backpack.BackpackListener() {
                @Override
                public void onReturnClicked() {
                    mPreviewAvatarSprite.unPrechange();
                    mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
					setFunctionsVisibility(false);

                    mAvatarInfoPanel.setEquip(rhs);
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, 3, AVATAR_INFO_POSITION[1]));

                    mPreviewAvatarSprite.prechange(rhs);
                    if(GameContext.mContext.getBackpack() != null){
          				GameContext.mContext.getBackpack().setCanClick(true);
          			}
                }

                @Override
                public void onDismissed() {
                    mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0, 3, AVATAR_INFO_POSITION[1]));
                    mAvatarInfoPanel.setPosition(AVATAR_INFO_POSITION[0], AVATAR_INFO_POSITION[1]);
                    hideAvatarInfoPanel();
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	// A null equip means nothing was chosen, so the preview is only undone and the
                	// panel restored.
                	if(rhs != null){
                    	int pos = -1;
            			switch (rhs.getPosition()) {
            			case weapon:
            				pos = MyMusicManager.CHANGE_WEAPON;
            				break;
            			case body:
            				pos = MyMusicManager.CHANGE_CLOTHES;
            				break;
            			case horse:
            				pos = MyMusicManager.CHANGE_HORSE;
            				break;
            			case head:
            				pos = MyMusicManager.CHANGE_HELMET;
            				break;
            			case hair:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case mouth:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case eye:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			}
            			MyMusicManager.getInstance().play(pos);

        				final Equip cur = rhs;
       				mPreviewAvatarSprite.unPrechange();
       				if(rhs != null)
       					GameContext.getUser().getAvatarFigure().change(cur);
       				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
       				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
       				
       				setFunctionsVisibility(true);
                	}else{
                	 mPreviewAvatarSprite.unPrechange();
	     				mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
	     				mAvatarInfoPanel.registerEntityModifier(new MoveYModifier(0.2f, AVATAR_INFO_POSITION[1], 3));
	      				setFunctionsVisibility(true);
                	}
                }
            }
        };
    }


    private DressUpPack.DressUpListener[] getDressUpListener() {
        return new DressUpPack.DressUpListener[] {
            new DressUpPack.DressUpListener() {
                @Override
                public void onReturnClicked() {
                	AndLog.d("HomeScene", "onReturnClicked");
                	// The static cancelChange flag is set before unPrechange, so it is already in
                	// place when the preview is undone.
                	PreviewAvatarSprite.cancelChange = true;
                    mPreviewAvatarSprite.unPrechange();
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
               	 	 // Unlike the backpack, every equip not owned by id 10000 is taken off
               	 	 // directly, with no check against the current user id.
               	 	 if(rhs.getUserId() != 10000){
        					   // sameEquip is true only while the equip is taken off and the
        					   // sprite refreshed. It is reset to false afterwards, so it stays
        					   // true if any of these calls throws.
        					   PreviewAvatarSprite.sameEquip = true;
        						GameContext.getUser().getAvatarFigure().takeOff(rhs);
                        		mAvatarInfoPanel.refresh(GameContext.getUser().getAvatarFigure());
                        		mPreviewAvatarSprite.refresh();
                        		mPreviewAvatarSprite.synchParts();
                        		GameContext.toast("脱掉装备！");
                        		AndLog.e("HomeScene", "脱掉装备");
                        		PreviewAvatarSprite.sameEquip = false;
                             } else {
                    	setFunctionsVisibility(false);
                        mPreviewAvatarSprite.prechange(rhs);
                             }
                }

                // Nothing to restore: the dress-up listeners never move the info panel.
                @Override
                public void onDismissed() {
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	// Only hair, mouth and eye map to a sound. Any other position plays -1.
                	int pos = -1;
        			switch (rhs.getPosition()) {
        			case hair:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case mouth:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			case eye:
        				pos = MyMusicManager.CHANGE_HAIR;
        				break;
        			}
        			MyMusicManager.getInstance().play(pos);
                    mPreviewAvatarSprite.unPrechange();
                    GameContext.getUser().getAvatarFigure().change(rhs);
                    setFunctionsVisibility(true);
                }
            },
            new DressUpPack.DressUpListener() {
                @Override
                public void onReturnClicked() {
                	AndLog.d("HomeScene", "onReturnClicked");
                	PreviewAvatarSprite.cancelChange = true;
                    mPreviewAvatarSprite.unPrechange();
                    setFunctionsVisibility(true);
                }

                @Override
                public void onPreviewClicked(Equip rhs) {
                    setFunctionsVisibility(false);
                    mPreviewAvatarSprite.prechange(rhs);
                }

                @Override
                public void onDismissed() {
                }

                @Override
                public void onOkClicked(Equip rhs) {
                	// The preview is undone first, even when no equip is given.
                	mPreviewAvatarSprite.unPrechange();
                	if(rhs != null){
                		int pos = -1;
            			switch (rhs.getPosition()) {
            			case hair:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case mouth:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			case eye:
            				pos = MyMusicManager.CHANGE_HAIR;
            				break;
            			}
            			MyMusicManager.getInstance().play(pos);
                    GameContext.getUser().getAvatarFigure().change(rhs);
                	}
                    setFunctionsVisibility(true);
                    // Only this listener advances the guide system, after the choice is applied
                    // and the functions are shown again.
                    GuideSystem.getInstance().update();
                    GuideSystem.getInstance().show();
                }
            }
        };
    }
}
