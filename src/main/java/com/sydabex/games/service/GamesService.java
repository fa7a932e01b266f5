/*
 * Calls the gateway for the game catalogue and for game charges, and parses each JSON reply into a
 * GateWayCallResult envelope. Both methods read the 3DES key from the AppInfo singleton and
 * decrypt the envelope content only when the envelope reports success. getGames turns the
 * decrypted JSON array into a list of GameInfo and stores it as the result's data. chargeGame
 * stores the decrypted text back as the content. A NetworkErrorException becomes a network-error
 * result, and other exceptions are printed.
 */
package com.sydabex.games.service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sydabex.exception.NetworkErrorException;
import com.sydabex.gateway.GateWayCallResult;
import com.sydabex.gateway.GateWayRequest;
import com.sydabex.util.AppInfo;
import com.sydabex.util.Des3Util;

import java.util.ArrayList;

public class GamesService {
	
	public GateWayCallResult getGames(Context ctx){
		GateWayCallResult gwcr = null;
		String method = "game.getGamesInfo";
		try{
			AppInfo appInfo = AppInfo.getInstance();
			String key = appInfo.getDes3Key();
			GateWayRequest request = new GateWayRequest(ctx);
			// The catalogue call carries no parameters, so a fixed one-character string is
			// encrypted as the request body.
			String request_xml = Des3Util.encode("-",key);
			String result = request.requestFromServer(method, request_xml);
			gwcr = JSON.parseObject(result, GateWayCallResult.class);
			if(gwcr.isSuccess()){
				String content = gwcr.getContent();
				
				String arrayString = Des3Util.decode(content, key);
				JSONArray array = JSON.parseArray(arrayString);
				GameInfo gi = null;
				ArrayList<GameInfo> gameList = new ArrayList<GameInfo>();
				for(Object object : array){
					gi = JSON.parseObject(object.toString(), GameInfo.class);
					// relative image paths are resolved against the gateway host
					if(gi != null && gi.getUrl() != null && !gi.getUrl().trim().startsWith("http")){
						gi.setUrl("http://gateway.example/tel"+gi.getUrl());
					}
					gameList.add(gi);
				}
				gwcr.setData(gameList);
			}
		}catch(NetworkErrorException e){
			e.printStackTrace();
			gwcr = GateWayCallResult.createNetworkErrorInstance(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			gwcr = null;// no game list, though the envelope may have said success
		}
		return gwcr;
	}
	
	public GateWayCallResult chargeGame(Context ctx, String requestData){
		GateWayCallResult gwcr = null;
		String method = "game.charge";
		try{
			AppInfo appInfo = AppInfo.getInstance();
			String key = appInfo.getDes3Key();
			GateWayRequest request = new GateWayRequest(ctx);
			// requestData is sent unchanged, so the caller must encrypt it first; the key here
			// only decrypts the reply.
			String result = request.requestFromServer(method, requestData);
			gwcr = JSON.parseObject(result, GateWayCallResult.class);
			if(gwcr.isSuccess()){
				String content = gwcr.getContent();
				content = Des3Util.decode(content, key);
				gwcr.setContent(content);
			}
		}catch(NetworkErrorException e){
			e.printStackTrace();
			gwcr = GateWayCallResult.createNetworkErrorInstance(e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
		}
		return gwcr;
	}
}
