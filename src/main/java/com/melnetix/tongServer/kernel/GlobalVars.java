package com.melnetix.tongServer.kernel;

/**
 * 中央注册类，用于暂存某些信息
 *
 */
public class GlobalVars {
	/**
	 * 中央监控服务是否正常初始化完成
	 */
    public static boolean kernelStartupCompleted = false;
}
