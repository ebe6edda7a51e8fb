/*
 * Wraps the raw reply text of a login request; toString gives that text back unchanged.
 */
package cn.hlmy.wxgame.bean;

/**
 * 登录接口的返回
 */
public class LoginResultWrapper {

	public final String result;

	public LoginResultWrapper(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return result;
	}
}
