package com.pribevan.mars;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribevan.mars.core.LoginMgr;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.core.net.NetworkAgentBase;
import com.pribevan.mars.example.MainActivity;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.server.MarsServer;
import com.pribevan.mars.unity.UnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

// Starts the Mars server stand-in and the SDK on a game activity as a Unity game does, and records what reaches the game.
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase
{
	protected MarsServer server;
	protected MainActivity activity;
	// each message the game received: {type, msg, data...}
	protected final List<String[]> messages = new CopyOnWriteArrayList<>();

	@Before
	public void StartSdk()
	{
		// Port 18080; the portal URLs checked in UJWebPortalTest carry this port.
		server = MarsServer.Start(18080);
		// the SDK's wait dialog singleton would hold a dialog of the previous test's activity
		SetStatic(WaitProgress.class, "_instance", null);
		activity = Robolectric.setupActivity(MainActivity.class);
		UnityPlayer.SetMessageListener((gameObject, method, message) ->
		{
			// Limit -1 keeps trailing empty fields: "22@@@a###" gives {gameObject, "22", "a", ""},
			// and "22@@@" gives just {gameObject, "22"}.
			String[] parts = message.split("@@@", -1);
			String[] data = parts[1].isEmpty() ? new String[0] : parts[1].split("###", -1);
			String[] all = new String[data.length + 2];
			all[0] = gameObject;
			all[1] = parts[0];
			System.arraycopy(data, 0, all, 2, data.length);
			messages.add(all);
		});
		// The listener is in place before UnityPlugin starts, so its first message is not lost.
		new UnityPlugin(activity);
		// Each test starts only once the settings reply has reached the game.
		AwaitMessage("1", "22");
	}

	@After
	public void StopServer()
	{
		// the SDK's network agents outlive a test: their requests end here, before the server and the main looper's queue go
		Await(() ->
		{
			// The agents' fields are private; the test ends only when every agent's _queue and
			// _runningTask are empty.
			for (Object agent : ((Map<?, ?>) GetField(NetMgr.Instance(), NetMgr.class, "_agentList")).values())
				if (!((List<?>) GetField(agent, NetworkAgentBase.class, "_queue")).isEmpty() || !((List<?>) GetField(agent, NetworkAgentBase.class, "_runningTask")).isEmpty())
					return false;
			return true;
		});
		server.Stop();
	}

	/**
	 * Reflection failures become AssertionError so they fail the test with no checked exception to
	 * declare.
	 */
	private static Object GetField(Object target, Class<?> cls, String field)
	{
		try
		{
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			return f.get(target);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	protected static void SetStatic(Class<?> cls, String field, Object value)
	{
		try
		{
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			// A null target sets a static field; an instance field here throws.
			f.set(null, value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	// a guest one-click login as the game calls it; waits for the after-login requests too (DSS key, phone status)
	protected String[] GuestLogin()
	{
		LoginMgr.Instance().LoginByOneClickV2();
		String[] data = AwaitMessage("1", "1");
		// Consumed here so a test's own later awaits do not match these after-login messages.
		AwaitMessage("7", "1");
		return data;
	}

	protected void Await(BooleanSupplier condition)
	{
		// Up to 3000 passes of 10 ms, about 30 s plus idle time; the main looper runs posted work
		// each pass.
		for (int i = 0; i < 3000; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	// waits for the message type/msg to reach the game and returns its data
	protected String[] AwaitMessage(String type, String msg)
	{
		String[][] found = new String[1][];
		Await(() ->
		{
			for (String[] m : messages)
				if (m[0].equals(type) && m[1].equals(msg))
				{
					// The match is removed so a later wait for the same type/msg needs a new
					// message; CopyOnWriteArrayList allows removal while iterating.
					messages.remove(m);
					found[0] = java.util.Arrays.copyOfRange(m, 2, m.length);
					return true;
				}
			return false;
		});
		return found[0];
	}

	// the rest of the last SDK log line holding the given text, or null
	protected static String Logged(String text)
	{
		String found = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MARS"))
			if (item.msg.contains(text))
				found = item.msg.substring(item.msg.indexOf(text) + text.length());
		return found;
	}
}
