package com.tencent.qqgame.Utils;

import com.xqms.androidxqms.Utils;

public class AIManager {
	public native static void onSaveAlbum(boolean succ);
	
	public native static void onPickPicture(boolean succ,int x,int y,String path);
	public static boolean initAI(String arg){
		System.out.println("AIManager:initAI:"+arg);
		// openAI runs only when the engine accepts arg, and true comes back before the started
		// thread has done anything.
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
		// Every open, close and send call starts its own thread and returns at once, so their work
		// can run in any order.
		Runnable runable =new MyRunable(0,"","","");
		Thread thread = new Thread(runable);
		thread.start();
	}
	public static void closeAI(){
		System.out.println("AIManager:closeAI!");
		Runnable runable =new MyRunable(1,"","","");
		Thread thread = new Thread(runable);
		thread.start();
	}
	public static void sendAI(String word,String city,String birthday){
		System.out.println("AIManager:sendAI:"+word+"  "+city+"  "+birthday);
		Runnable runable =new MyRunable(2,word,city,birthday);
		Thread thread = new Thread(runable);
		thread.start();
	}
	
	public static String getReply(){
		
		String reply = Utils.EngineReply();
		System.out.println("AIManager:getReply:"+reply);
		return reply;
	}
	
	public static int getCoreNum(){
		// Never less than one, and may differ between calls.
		return Runtime.getRuntime().availableProcessors();
	}
}
