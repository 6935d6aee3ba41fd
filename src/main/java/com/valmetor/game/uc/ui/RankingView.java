/*
 * A ranking row that splits its width into equal columns, one per caption, and centres each
 * caption inside its column. Drawing paints the optional background first, then the captions, then
 * any attached children.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.uc.resource.ResourceFacade;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.text.Text;

public class RankingView extends AndviewContainer
{
	private Text[] mContents;
	
	private AndviewContainer mBackground; // 底图

	public RankingView(final float pWidth, float pHeight, final String[] pCaptions)
	{
		super(pWidth, pHeight);
		mContents = new Text[pCaptions.length];
		mBackground = UiTools.getBlackGrayRect(pWidth, pHeight);
		initContents(pCaptions);
	}

	private void initContents(final String[] pCaptions)
	{
		final float py = 0f;
		// For a width of 600 and 3 captions, itemWidth is 200; a caption 80 wide at index 1 lands
		// at x = 200 + (200 − 80) / 2 = 260 and is centred vertically.
		final float itemWidth = mWidth / pCaptions.length;
		for (int i = 0; i < pCaptions.length; i++)
		{
			mContents[i] = getText(pCaptions[i]);
			mContents[i].setPosition(py + i * itemWidth + (itemWidth - mContents[i].getWidth()) / 2.0f, (mHeight - mContents[i]
					.getHeight()) / 2.0f);
		}
	}

	private Text getText(String pCaption)
	{
		return new Text(0.0f, 0.0f, ResourceFacade.font_white_22, pCaption);
	}

	public void setBackground(AndviewContainer pBackground)
	{
		mBackground = pBackground;
	}

	@Override
	protected void doDraw(GL10 pGL, Camera pCamera)
	{
		// A null background, set through setBackground, simply skips that layer.
		if (mBackground != null)
			mBackground.onDraw(pGL, pCamera);

		for (Text content : mContents)
			content.onDraw(pGL, pCamera);
		super.doDraw(pGL, pCamera);
	}
}
