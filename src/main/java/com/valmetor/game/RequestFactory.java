/*
 * Each call builds a new Request with two fields already added: the command's id and the current
 * token from GameContext, under their matching field types.
 */
package com.valmetor.game;

import com.valmetor.game.uc.GameContext;
import com.valmetor.game.uc.net.CommandID;
import com.valmetor.socketclient.message.Field;
import com.valmetor.socketclient.message.FieldType;
import com.valmetor.socketclient.message.Request;

public class RequestFactory {

	public static Request createRequest(CommandID cmd) {
		Request request = new Request();
		request.addField(new Field(FieldType.CmdID.getValue(),cmd.getCmdID()));
		request.addField(new Field(FieldType.Token.getValue(),GameContext.getToken()));
		return request;
	}
}
