package com.dm.codelib.utils;

import static org.junit.Assert.assertEquals;

import com.dm.llbx.SdkTest;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.junit.Test;

public class HttpConnentTest extends SdkTest {

	@Test
	public void postGivesTheBodyOn200AndNoOnARefusedConnection() throws Exception {
		// An empty form is enough; the server answers this path with the body "OK".
		assertEquals("OK", HttpConnent.doHttpPost(server.baseUrl() + "mobileapi/4",
				new ArrayList<NameValuePair>(), 0));

		int closed;
		// Binding port 0 picks a free port; closing it leaves nothing listening, so the connection
		// is refused and the post gives "NO".
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		assertEquals("NO", HttpConnent.doHttpPost("http://127.0.0.1:" + closed + "/",
				new ArrayList<NameValuePair>(), 0));
	}
}
