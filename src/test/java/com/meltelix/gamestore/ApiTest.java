/*
 * Tests the request helpers against a local echo server from the AppTest base. For each request it
 * receives, the server replies with JSON giving the method, path, query, cookie, body and
 * multipart part sizes. One test checks what each helper sends; the other stops the server and
 * checks how each helper reports the failed connection.
 */
package com.meltelix.gamestore;

import static org.junit.Assert.*;

import android.content.Context;

import com.meltelix.gamestore.api.ApiHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ApiTest extends AppTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** The stand-in server's echo of the request. */
	private static JSONObject echo(String reply) throws Exception {
		return new JSONObject(reply);
	}

	/**
	 * Checks the request was a POST to path with cookie c. Each field must appear as a whole pair
	 * in the body; wrapping the body in & stops appId=1 from matching appId=12.
	 */
	private static void assertForm(JSONObject echo, String path, String... fields) throws Exception {
		assertEquals("POST " + path + " c", echo.getString("method") + " " + echo.getString("path") + " " + echo.getString("cookie"));
		for (String field : fields) {
			assertTrue(echo.getString("body"), ("&" + echo.getString("body") + "&").contains("&" + field + "&"));
		}
	}

	@Test
	public void callsSendTheirValues() throws Exception {
		JSONObject version = echo(ApiHelper.checkUpdate(context, "sid=1", 3, 4, "ch", "dev", 1));
		assertEquals("GET /api/version sid=1", version.getString("method") + " " + version.getString("path") + " " + version.getString("cookie"));
		// The query keeps this field order; fields the test does not pass, such as product type
		// and client version, are filled in by ApiHelper.
		assertEquals("productType=app_game&clientVersion=1.0.0&deviceVersion=35&versionCode=1&priority=3"
				+ "&changeId=4&channel=ch&deviceId=dev&queryType=1", version.getString("query"));
		assertEquals("userToken=tok", echo(ApiHelper.getUserProfile(context, null, "tok")).getString("query"));
		// An empty token returns "" without sending a request, as the count of three below shows.
		assertEquals("", ApiHelper.getUserProfile(context, null, ""));
		assertEquals("appId=5&sceneType=6", echo(ApiHelper.getUgcInfoByAppId(context, null, 5, 6)).getString("query"));
		// Three requests so far: the version check, the profile with tok and the ugc info.
		assertEquals(3, server.requests.size());

		assertForm(echo(ApiHelper.sendGameStart(context, "c", "pkg", "1", "k", "t")), "/api/game/start",
				"appPackageName=pkg", "appId=1", "uniqueKey=k", "userToken=t");
		assertForm(echo(ApiHelper.sendGameExit(context, "c", "pkg", "2", "k", "t")), "/api/game/exit", "appId=2");
		// 名 is sent as its UTF-8 bytes, percent-encoded.
		assertForm(echo(ApiHelper.updateNickname(context, "c", "名")), "/api/user/nickname", "nickname=%E5%90%8D");
		assertForm(echo(ApiHelper.postWeiboAuthInfo(context, "c", "u", "a", 7200, "r").result), "/rest/auth/weibo",
				"uid=u", "accessToken=a", "expiresTime=7200", "refreshToken=r");
		assertForm(echo(ApiHelper.postWeixinAuthInfo(context, "c", "co", "st").result), "/rest/auth/weixin", "code=co", "state=st");

		assertEquals("[1]", echo(ApiHelper.sendAppList(context, "c", "[1]")).getString("body"));
		assertEquals("{\"g\":1}", echo(ApiHelper.getTwGameInfo(context, "c", "{\"g\":1}")).getString("body"));
		JSONObject qq = echo(ApiHelper.postTencentAuthInfo(context, "c", "{\"q\":1}").result);
		assertEquals("/rest/auth/qq {\"q\":1}", qq.getString("path") + " " + qq.getString("body"));

		JSONObject ugc = echo(ApiHelper.ugcx("c", "info", "text", "param", new String[] {"a.png"},
				new ArrayList<byte[]>(Arrays.asList(new byte[3]))));
		assertEquals("/api/ugc/publish c", ugc.getString("path") + " " + ugc.getString("cookie"));
		// Part sizes in bytes: text, param and info give 4, 5 and 4, and the a.png part carries
		// the 3-byte array.
		assertEquals("{\"text\":4,\"parameter\":5,\"ugcInfo\":4,\"a.png\":3}", ugc.getJSONObject("parts").toString());
		JSONObject avatar = echo(ApiHelper.uploadAvatar(null, new byte[2], null));
		assertEquals("/api/user/avatar {\"thumbImg\":2}", avatar.getString("path") + " " + avatar.getJSONObject("parts"));
		// A null cookie sends no Cookie header, so the echo has no cookie field.
		assertFalse(avatar.has("cookie"));
	}

	@Test
	public void unreachableServerGivesEmptyOrNull() throws Exception {
		// With the server down, the auth helpers return null, the other calls return "", and
		// checkUpdate throws.
		server.stop();
		assertNull(ApiHelper.postTencentAuthInfo(context, null, "{}"));
		assertNull(ApiHelper.postWeiboAuthInfo(context, null, "u", "a", 1, "r"));
		assertNull(ApiHelper.postWeixinAuthInfo(context, null, "c", "s"));
		assertEquals("", ApiHelper.sendAppList(context, null, "[]"));
		assertEquals("", ApiHelper.sendGameStart(context, null, "p", "1", "k", "t"));
		assertEquals("", ApiHelper.getUserProfile(context, null, "t"));
		try {
			ApiHelper.checkUpdate(context, null, 0, 0, "ch", "d", 0);
			// Reached only if checkUpdate swallowed the connection failure.
			fail("no error");
		} catch (Exception expected) {
		}
	}
}
