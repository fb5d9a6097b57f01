package com.pribevan.mars;

import static org.junit.Assert.assertEquals;

import com.pribevan.mars.OneStore.UJOneStoreInterface;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;

public class OneStoreOrderTest extends PaymentTestBase
{
	// what reached UJOneStoreInterface.Callback: "method data,data"
	private final List<String> results = new CopyOnWriteArrayList<>();

	/**
	 * Waits for the oldest recorded callback and removes it, so each callback is matched once, in
	 * arrival order.
	 */
	private String Next()
	{
		Await(() -> !results.isEmpty());
		return results.remove(0);
	}

	@Before
	public void RecordCallbacks()
	{
		// Records each call as the method name minus "doOneStoreEvent", a space, then its String[]
		// argument joined by commas. For example,
		// doOneStoreEventCreateOrderSucceeded("onestore.gem", "p") gives "CreateOrderSucceeded
		// onestore.gem,p".
		UJOneStoreInterface.Callback = (UJOneStoreInterface.MessageProcess) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { UJOneStoreInterface.MessageProcess.class },
			(proxy, method, args) -> results.add(method.getName().substring("doOneStoreEvent".length()) + " " + String.join(",", (String[]) args[0])));
	}

	@Test
	public void CreateOrderThenVerifyIsRefusedAndListsNothing()
	{
		// The game asks for product "7", which the server maps to "onestore.gem".
		server.AddProduct(7, "onestore.gem");
		UJOneStoreInterface store = UJOneStoreInterface.Instance();
		store.RequestAllProductID();
		assertEquals("RequestAllProductIDSucceeded onestore.gem", Next());
		// the arguments fill itemId, serverID, characterID, characterName, extraInformation in this order
		store.RequestCreateOrder("7", "s1", "c1", "Ann", "");
		// Splitting on space or comma gives the event, the product id and the developer payload.
		String[] created = Next().split("[ ,]");
		assertEquals("CreateOrderSucceeded", created[0]);
		assertEquals("onestore.gem", created[1]);
		// The purchase data carries the order's developer payload, as a real purchase would.
		String purchaseData = "{\"developerPayload\":\"" + created[2] + "\",\"productId\":\"onestore.gem\"}";
		// the server holds no OneStore key, so it refuses every purchase at its signature check: nothing is delivered
		store.RequestVerifyOrder("onestore-order-1", purchaseData);
		assertEquals("VerifyOrderFailed 67013", Next());
		store.RequestUJOrderList("s1", "c1", "Ann");
		// No order is listed, since none was delivered.
		assertEquals("RequestUJOrderListSucceeded 0", Next());
	}

	// a reply the SDK cannot read (here an empty one) fails the order instead of leaving it waiting
	@Test
	public void CreateOrderWithAnUnreadableReplyFails()
	{
		server.SetEmptyMarsReplies(true);
		UJOneStoreInterface.Instance().RequestCreateOrder("7", "s1", "c1", "Ann", "");
		// The trailing space remains because the empty data joins to "".
		assertEquals("CreateOrderFailed ", Next());
	}
}
