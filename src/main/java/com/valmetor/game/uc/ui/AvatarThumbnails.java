/*
 * Shows one thumbnail slot of fixed size 132x152: a background, a viewport for an avatar sprite,
 * and three centred text labels. A new thumbnail starts locked and shows only the placeholder
 * label. setAvatarInfo clears that label, puts a scaled AvatarSprite into the viewport, and fills
 * in the attack score and the name. Each label is re-centred on the background after its text
 * changes, because its width depends on the text.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndLog;
import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.andengine.ext.layout.LayoutUtil;
import com.valmetor.andengine.ext.widget.Viewport;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.avatar.AvatarFigure;
import com.valmetor.game.uc.avatar.AvatarSprite;
import com.valmetor.game.uc.resource.ResourceFacade;
import com.valmetor.game.uc.stage.NpcFigure;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.ChangeableText;

public class AvatarThumbnails extends AndviewContainer {
	public static final String TAG = "AvatarThumbnails";
	private static final int WIDTH = 132;
	private static final int HEIGHT = 152;
	private Viewport mViewPort;
	Sprite background = new Sprite(0, 0, GameContext.getResourceFacade()
			.getTextureRegion("jm_rare1.png"));
	private ChangeableText mEmpty;
	private ChangeableText mAtkScore;
	private ChangeableText mNPCName;
	private String strmEmpty = "";
	private byte mIndex;

	public void setIndex(byte index) {
		this.mIndex = index;
	}

	public byte getIndex() {
		return mIndex;
	}

	public void setChangeText() {

	}

	public void refresh() {

	}

	public AvatarThumbnails() {
		super(WIDTH, HEIGHT);
		this.attachChild(background);
		// The viewport starts with no content and is centred with a 10-pixel margin on each side;
		// setAvatarInfo supplies its content later.
		mViewPort = new Viewport(WIDTH - 20, HEIGHT - 20,
				null, false);
		LayoutUtil.alignCenter(mViewPort, this.getWidth(), this.getHeight());
		mEmpty = new ChangeableText(0, 0, GameContext.getResourceFacade()
				.getDefaultFont(), "", 3);// 返回resourceFacade的默认的字体
		// The score and name labels start empty, with room for 20 characters each.
		mAtkScore = new ChangeableText(0, 0, ResourceFacade.font_brown_18, "",
				20);
		mNPCName = new ChangeableText(0, 0, ResourceFacade.font_brown_18, "",
				20);
		this.attachChild(mViewPort);
		setEmptyThumbnails(false);

		this.attachChild(mEmpty);
		this.attachChild(mAtkScore);
		this.attachChild(mNPCName);
	}

	public void setAvatarInfo(AvatarFigure avatarFigure) {

		// Passing true clears the placeholder label before the avatar is shown.
		setEmptyThumbnails(true);
		AvatarSprite avatarSprite = new AvatarSprite(avatarFigure);
		avatarSprite.setPosition(-85, 20);
		avatarSprite.setScale(0.8f);
		mViewPort.setContent(avatarSprite, false);
		setText(avatarFigure);

	}

	private void setText(AvatarFigure avatarFigure) {// 文字显示
		setAtkScore(avatarFigure);
		setName(avatarFigure);

	}

	private void setAtkScore(AvatarFigure avatarFigure) {
		mAtkScore.setText("总战力:" + avatarFigure.getAtkScore());
		// Centres the label on the background; for example, a 60-wide label on a 132-wide
		// background gets x = (132 - 60) / 2 = 36.
		float tempX = background.getWidth() - mAtkScore.getWidth();
		tempX = tempX / 2;
		float tempY = background.getHeight() - mAtkScore.getHeight();
		tempY = tempY / 2;
		mAtkScore.setPosition(tempX, tempY);
	}

	private void setName(AvatarFigure avatarFigure) {
		String nameString = "";
		// Only an NpcFigure supplies its own nickname; any other figure is labelled with the
		// current user's nickname.
		if (avatarFigure instanceof NpcFigure) {
			NpcFigure nf = (NpcFigure) avatarFigure;
			nameString = nf.getNickName();
		} else {
			nameString = GameContext.getUser().getNickName();
			AndLog.d(TAG, "名字" + nameString);
		}
		mNPCName.setText("名字" + nameString);
		float tempX = background.getWidth() - mNPCName.getWidth();
		tempX = tempX / 2;
		float tempY = background.getHeight() - mNPCName.getHeight();
		tempY = tempY / 2;
		// The name is centred the same way as the score, then moved 30 down so that it sits below
		// it.
		mNPCName.setPosition(tempX, tempY + 30);
	}

	public void setEmptyThumbnails(boolean show) {
		// False writes the placeholder string and true empties it; in both cases the label is
		// centred using its width after setText.
		if (show == false) {
			strmEmpty = "未开启";
		} else {
			strmEmpty = "";
		}
		mEmpty.setText(strmEmpty);
		float tempX = background.getWidth() - mEmpty.getWidth();
		tempX = tempX / 2;
		float tempY = background.getHeight() - mEmpty.getHeight();
		tempY = tempY / 2;
		mEmpty.setPosition(tempX, tempY);
	}

}
