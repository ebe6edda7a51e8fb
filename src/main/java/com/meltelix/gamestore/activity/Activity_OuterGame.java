package com.meltelix.gamestore.activity;

/**
 * 游戏页
 */
public class Activity_OuterGame extends Activity_FullPage {
}
