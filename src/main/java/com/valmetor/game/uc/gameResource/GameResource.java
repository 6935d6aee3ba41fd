/*
 * Holds one integer amount per resource type; initResource sets a starting amount.
 */
package com.valmetor.game.uc.gameResource;

import com.valmetor.game.IntegerAttribute;

public class GameResource extends IntegerAttribute<GameResourceType>
{

	void initResource( GameResourceType type, int number)
	{
		set(type, number);
	}
	
}
