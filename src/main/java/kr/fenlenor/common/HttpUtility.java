/*
 * Sends one GET to a session-check URL with the session as the Cookie header and the token as a
 * Bearer Authorization header, and reports the HTTP status.
 */
package kr.fenlenor.common;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtility {
	
	/**
	 * 세션 확인 요청: 응답 코드를 돌려주고, 요청이 실패하면 -1을 돌려준다.
	 */
	public static Integer checkSession(String url, String session, String accessToken){
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Cookie", session);
			conn.setRequestProperty("Authorization", "Bearer " + accessToken);
			return conn.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from a malformed URL to a refused connection, becomes -1, which no HTTP
			// status uses; the finally block still disconnects.
			return -1;
		} finally {
			if(conn != null){
				conn.disconnect();
			}
		}
	}
}
