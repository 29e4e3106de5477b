/*
 * Bridges native callers to an engine reached through Utils: initAI stores an init array and then
 * opens the engine, while open, close and send each run an AITask on a fresh thread, tagged with
 * code 0, 1 or 2. Results are not returned by those calls but read afterwards through getReply.
 */
package com.tencent.qqgame.Utils;

import com.xqms.androidxqms.Utils;

public class AIManager {
	public native static void onSaveAlbum(boolean succ);
	
	public native static void onPickPicture(boolean succ,int x,int y,String path);
	public static boolean initAI(String arg){
		System.out.println("AIManager:initAI:"+arg);
		// openAI runs only if the init array is accepted; otherwise nothing starts and false is
		// returned.
		if(Utils.EngineSetInitArray(arg))
		{
			openAI();
			return true;
		}
		else
		{
			return false;
		}
	}
	public static String getAIKey(String arg){
		System.out.println("AIManager:getAIKey:"+arg);
		String key = Utils.EngineGetInitArray(arg);
		System.out.println("AIManager:getAIKeyResult:"+key);
		return key;
	}
	
	public static void openAI(){
		System.out.println("AIManager:openAI!");
		// Each call starts its own thread, so successive open, close and send calls have no
		// guaranteed ordering between them.
		new Thread(new AITask(0,"","","")).start();
	}
	public static void closeAI(){
		System.out.println("AIManager:closeAI!");
		new Thread(new AITask(1,"","","")).start();
	}
	public static void sendAI(String command,String command2,String command3){
		System.out.println("AIManager:sendAI:"+command+"  "+command2+"  "+command3);
		new Thread(new AITask(2,command,command2,command3)).start();
	}
	
	public static String getReply(){
		
		// Reads the reply immediately, without waiting for any thread started by sendAI.
		String reply = Utils.EngineReply();
		System.out.println("AIManager:getReply:"+reply);
		return reply;
	}
	
	public static int getCoreNum(){
		return Runtime.getRuntime().availableProcessors();
	}
}
