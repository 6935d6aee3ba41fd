/*
 * Maps game resource types to the placeholder tokens "#0" to "#4" for rich text. As a RichText
 * TextConvertor, it also supplies that token list and builds an icon sprite for each token index.
 * A token's position in RESOURCE_TEXT is the index that createAndView switches on, so the two must
 * stay aligned.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.widget.RichText;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.gameResource.GameResourceType;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.myext.AndView;

public class ResourceTextConvertor implements RichText.TextConvertor
{
	private static ResourceTextConvertor instance = new ResourceTextConvertor();
	private static final String[] RESOURCE_TEXT = { "#0", "#1", "#2", "#3", "#4" };

	public static final ResourceTextConvertor getInstance()
	{
		return instance;
	}

	/**
	 * Food gives "#0", army "#1", gold "#2" and money "#3"; any other type, including null, throws
	 * a RuntimeException.
	 */
	public static final String getReplacedText(GameResourceType pType)
	{
		String text;
		if (pType == GameResourceType.food)
		{
			text = RESOURCE_TEXT[0];
		}
		else if (pType == GameResourceType.army)
		{
			text = RESOURCE_TEXT[1];
		}
		else if (pType == GameResourceType.gold)
		{
			text = RESOURCE_TEXT[2];
		}
		else if(pType == GameResourceType.money)
		{
			text = RESOURCE_TEXT[3];
		}
		else
		{
			throw new RuntimeException("Game resource is not recognized!type is " + pType);
		}
		return text;
	}
	
	public static final String getBuildingText()
	{
		return RESOURCE_TEXT[4];
	}

	@Override
	public String[] getText()
	{
		return RESOURCE_TEXT;
	}

	@Override
	public AndView createAndView(int pIndex)
	{
		String texutreID = "";
		// For example, the building token "#4" is at index 4 and becomes a tb005.png sprite.
		switch (pIndex)
		{
		case 0:
			texutreID = "tb012.png";
			break;
		case 1:
			texutreID = "tb011.png";
			break;
		case 2:
			texutreID = "tb013.png";
			break;
		case 3:
			texutreID = "tb047.png";
			break;
		case 4:
			texutreID = "tb005.png";
			break;
		default:
			break;
		}
		Sprite speaker = new Sprite(0, 0, GameContext.getResourceFacade().getTextureRegion(texutreID));
		return speaker;
	}

}
