package com.sylera.verticalclient.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.sylera.verticalclient.AppRunner;
import com.sylera.verticalclient.util.Constants;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppRunner.class)
public class ResourceManagerTest {

	private final JSONObject[] reply = new JSONObject[1];

	private JSONObject fetch(String url) {
		Context context = RuntimeEnvironment.getApplication();
		ResourceManager.getJSONObject(context, url, false, new ResourceCallback() {
			@Override
			public void GetResourceCallback(Object json) {
				reply[0] = (JSONObject) json;
			}
		});
		AppRunner.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		return reply[0];
	}

	@Test
	public void serverAnswersActivation() throws Exception {
		JSONObject json = fetch(ProtocolManager.getActiveClientUrl(RuntimeEnvironment.getApplication()));
		assertEquals("", json.optString("result56"));
		assertEquals(0, json.getJSONObject("error").getInt("code"));
	}

	@Test
	public void unreachableServerGivesTheResult56Fallback() {
		HashMap<String, Object> params = ProtocolManager.getCZWBJHVideoDataParams("", 0, 12);
		// Nothing listens on the test host's port.
		String url = ProtocolManager.getCompleteProtocol(RuntimeEnvironment.getApplication(),
				Constants.URL_PREFIX_TEST, params);
		JSONObject json = fetch(url);
		assertEquals("-2147483648", json.optString("result56"));
		assertNotNull(json.optString("msg"));
	}
}
