/*
 * Keeps a process-wide static registry that maps command types to handlers, plus one default
 * handler. addHandler and setDefaultCmdHandler fill it, and it is read when incoming messages are
 * dispatched.
 */
package com.tencent.cloud.task.sdk.core.handler;

import com.tencent.cloud.task.sdk.common.consts.CmdType;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 指令处理器工厂
 */
public final class CmdHandlerFactory {

	private static final ConcurrentHashMap<CmdType, CmdHandler> cmdHandlerMap = new ConcurrentHashMap<>();

	private static CmdHandler defaultCmdHandler;

	/**
	 * This version has no default fallback, and ConcurrentHashMap rejects a null key, so a null
	 * cmdType throws NullPointerException instead of returning null.
	 */
	public static CmdHandler getCmdHandler(CmdType cmdType) {
		return cmdHandlerMap.get(cmdType);
	}

	/**
	 * 通过命令类型从命令处理器Map中获取指定的命令处理器
	 *
	 * @param cmdType          - 命令类型
	 * @param defaultIfAbsent: 如果期望的命令处理器不存在，是否将默认的命令处理器返回
	 * @return 命令处理器，未找到时可能为null
	 */
	public static CmdHandler getCmdHandler(CmdType cmdType, boolean defaultIfAbsent) {
		if (cmdType == null) {
			return null;
		}

		CmdHandler handler = cmdHandlerMap.get(cmdType);
		// 未找到指定命令类型的命令处理器
		if (handler == null) {
			// 通过标志位查看是否返回默认命令处理器
			if (defaultIfAbsent) {
				handler = getDefaultCmdHandler();
			} else {
				handler = null;
			}
		}
		return handler;
	}

	/**
	 * 不覆盖已注册的命令处理器
	 */
	public static void addHandler(CmdType cmdType, CmdHandler cmdHandler) {
		// ConcurrentHashMap rejects null keys and values, so a null command type or a null handler
		// throws NullPointerException here.
		cmdHandlerMap.putIfAbsent(cmdType, cmdHandler);
	}

	public static CmdHandler getDefaultCmdHandler() {
		return defaultCmdHandler;
	}

	public static void setDefaultCmdHandler(CmdHandler defaultCmdHandler) {
		CmdHandlerFactory.defaultCmdHandler = defaultCmdHandler;
	}
}
