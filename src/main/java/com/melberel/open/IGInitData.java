package com.melberel.open;

/**
 * 初始化成功的结果，交给游戏
 */
public class IGInitData {
}
