/*
 * Builds the level-up dialog and hands it to DialogQueue. show reads the avatar's level and pairs
 * a title with a panel from getContent. That panel stacks a heading, food and army rows comparing
 * the caps of level - 1 with those of level, and a row for the new building level cap. getView
 * lays out each old-to-new row from left to right.
 */
package com.valmetor.game.uc.ui;

import com.valmetor.andengine.ext.AndviewContainer;
import com.valmetor.game.International;
import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.R;
import com.valmetor.game.uc.map.fight.Player;
import com.valmetor.game.uc.persistance.LevelUpTable;
import com.valmetor.game.uc.resource.ResourceFacade;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;

public class LevelUpDialog {

	public static void show() {
		int level = GameContext.getUser().getAvatarFigure().getAttrib(Player.Attrib.level);
		
		// The title is formatted with the level, and the dialog is enqueued through DialogQueue
		// rather than drawn here.
		LRSGDialog dialog = new LRSGDialog(
				International.getString(R.string.level_up, level), getContent(level));
		DialogQueue.enqueue(dialog);
	}

	private static AndviewContainer getContent(int level) {

		ResourceFacade resource = GameContext.getResourceFacade();

		Font font = ResourceFacade.font_white_22;
		LevelUpTable table = GameContext.getConfigTableFacade().LevelUpTable;

		// y starts 10 above the top edge and grows by each row's height, so the rows sit directly
		// under one another with no gaps.
		int y = -10;

		Text textIncrease = new Text(0, 0, font, International
				.getString(R.string.property_increase));
		// Values for level - 1 and level give the before and after caps; at level 1 this asks the
		// table for level 0.
		Text textFood = new Text(0, 0, font, ":" + table.getMaxFood(level - 1));
		Text textNewFood = new Text(0, 0, font, ":" + table.getMaxFood(level));

		Text textArmy = new Text(0, 0, font, ":" + table.getMaxArmy(level - 1));
		Text textNewArmy = new Text(0, 0, font, ":" + table.getMaxArmy(level));

		Text textBuilding = new Text(0, 0, font, ":"
				+ International.getString(R.string.building_level_increase,
						table.getMaxBuildingLevel(level)));

		// Each row attaches its own icon and arrow instances, so no entity is placed in two
		// containers.
		Sprite[] food = new Sprite[2];
		Sprite[] army = new Sprite[2];
		Sprite[] flag = new Sprite[2];

		for (int i = 0; i < food.length; i++) {
			food[i] = new Sprite(0, 0, 32, 32, resource
					.getTextureRegion("tb012.png"));
			army[i] = new Sprite(0, 0, 32, 32, resource
					.getTextureRegion("tb011.png"));
			flag[i] = new Sprite(0, 0, 32, 32, resource
					.getTextureRegion("tb019.png"));
			// The flag icon turned 90 degrees serves as the arrow between the old and new values.
			flag[i].setRotation(90);
		}

		Sprite building = new Sprite(0, 0, 32, 32, resource
				.getTextureRegion("tb005.png"));

		AndviewContainer content = new AndviewContainer(460, 170);

		// rows are stacked top to bottom, each centered horizontally
		textIncrease.setPosition((content.getWidth() - textIncrease.getWidth()) / 2, y);
		content.attachChild(textIncrease);
		y += textIncrease.getHeight();
		
		AndviewContainer container = getView(food[0], textFood,
				flag[0], food[1], textNewFood);
		container.setPosition((content.getWidth() - container.getWidth()) / 2, y);
		content.attachChild(container);
		y += container.getHeight();
				
		container = getView(army[0], textArmy, flag[1],
				army[1], textNewArmy);
		container.setPosition(
				(content.getWidth() - container.getWidth()) / 2, y);
		content.attachChild(container);
		y += container.getHeight();
		
		// The building row has no arrow: its width is just the icon plus the text, and its height
		// is the icon's.
		AndviewContainer buildcontainer = new AndviewContainer(building
				.getWidth()
				+ textBuilding.getWidth(), building.getHeight());

		buildcontainer.attachChild(building);
		textBuilding.setPosition(building.getWidth(), 0);
		buildcontainer.attachChild(textBuilding);

		buildcontainer.setPosition((content.getWidth() - buildcontainer
				.getWidth())
				/ 2, y);
		
		content.attachChild(buildcontainer);

		return content;
	}

	private static AndviewContainer getView(Sprite textureRegionOld,
			Text textOld, Sprite textureRegionArrow, Sprite textureRegionNew,
			Text textNew) {

		// A staticWidth of 60 reserves exactly the two 30-pixel separators placed around the
		// arrow, so the row width matches the laid-out content.
		int staticWidth = 60;
		int separate = 30;
		AndviewContainer viewContainer = new AndviewContainer(textureRegionOld
				.getWidth()
				+ textOld.getWidth()
				+ textureRegionArrow.getWidth()
				+ textureRegionNew.getWidth()
				+ textNew.getWidth()
				+ staticWidth, textureRegionOld.getHeight());

		// x advances left to right: with 32-pixel icons and texts 40 wide, the pieces start at 0,
		// 32, 102, 164 and 196, and the row is 236 wide.
		int x = 0;
		viewContainer.attachChild(textureRegionOld);
		x += textureRegionOld.getWidth();
		textOld.setPosition(x, 0);
		viewContainer.attachChild(textOld);

		x += textOld.getWidth() + separate;

		textureRegionArrow.setPosition(x, 0);
		viewContainer.attachChild(textureRegionArrow);

		x += textureRegionArrow.getWidth() + separate;

		textureRegionNew.setPosition(x, 0);
		viewContainer.attachChild(textureRegionNew);

		x += textureRegionNew.getWidth();
		textNew.setPosition(x, 0);
		viewContainer.attachChild(textNew);

		return viewContainer;

	}

}
