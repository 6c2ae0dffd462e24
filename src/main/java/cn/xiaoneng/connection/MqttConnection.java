/*
 * Holds one MQTT long connection, made with the fusesource callback API, and shares it among
 * several ConnectionApi listeners keyed by their app id. The constructor derives the topics, then
 * calls createConnection, which registers run() with the TaskScheduler, configures the client and
 * calls connect. When connect succeeds, it subscribes the client's own topic under the private
 * appId; handleTopicResult then moves the status to CONNECTED. Status changes go through
 * setStatus, which stamps the time and notifies listeners of a coarse 0/1/2 state. Listeners
 * receive incoming messages and can publish, subscribe and unsubscribe through this object. When
 * the last listener is removed, the connection disconnects and unregisters itself from
 * ConnectionManager.
 */
package cn.xiaoneng.connection;

import android.text.TextUtils;
import android.util.Log;

import cn.xiaoneng.util.Logger2;
import cn.xiaoneng.util.TaskScheduler;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.fusesource.mqtt.client.QoS;
import org.fusesource.mqtt.client.MQTT;

/**
 * 长连接接口实现，这里采用MQTT 协议
 */
public class MqttConnection implements org.fusesource.mqtt.client.Listener, Runnable {
	/**
	 * The status of mqtt connection
	 */
	private static final int MQTTCON_STATUS_IDLE = 5;
	/**
	 * The field starts at 0, which is CREATE, because IDLE is 5; the constructor sets IDLE
	 * explicitly before createConnection moves it to CREATE.
	 */
	private static final int MQTTCON_STATUS_CREATE = 0;
	/**
	 * CONNECT1 means connect() has been issued and no listener callback has arrived yet; run()
	 * drops it back to IDLE after activityTimeout.
	 */
	private static final int MQTTCON_STATUS_CONNECT1 = 1;
	/**
	 * CONNECT2 is set by onConnected or by a failed subscription to clientTopic; the next run()
	 * moves it to CONNECT3.
	 */
	private static final int MQTTCON_STATUS_CONNECT2 = 2;
	private static final int MQTTCON_STATUS_CONNECT3 = 3;

	/**
	 * Only reached through handleTopicResult(true, clientTopic), so the transport being up is not
	 * enough.
	 */
	private static final int MQTTCON_STATUS_CONNECTED = 4;

	/**
	 * The key of application, which is used to create connection
	 */
	private String key = null;
	/**
	 * The client id of mqtt.
	 */
	private String clientId = null;

	/**
	 * The connection status, one of the MQTTCON_STATUS_* values.
	 */
	private int status = 0;

	/**
	 * The timestamp of status changed
	 */
	private long statusTime = 0;

	/**
	 * The timestamp of connect begin
	 */
	private long connectStartTime = 0;

	/**
	 * The state of listener
	 * <p>
	 * state = 0 : Disconnected; state = 1 : Connectting; state = 2 : Connected
	 */
	private int listenerState = 0;

	/**
	 * subscribe topics
	 */
	private String clientTopic = null;
	/**
	 * Registered as the broker's will and also published, retained, by disconnect().
	 */
	private String willTopic = null;
	private String willPayload = null;

	/**
	 * The interval of timer
	 */
	private long retryInterval = 1000;
	/**
	 * At the status of MQTTCON_STATUS_CONNECT1 and MQTTCON_STATUS_CONNECT2 and
	 * MQTTCON_STATUS_CONNECT3 , it's may the connect is being established.
	 */
	private long activityTimeout = 20000;

	/**
	 * 180000 ms equals the literal 180 seconds that createConnection passes to setKeepAlive; this
	 * field itself is not read there.
	 */
	private long keepAliveInterval = 180000;

	private final int maxRetry = 1;
	private final long sendTimeout = 1000000;
	private final long receiveTimeout = 3000000;

	/**
	 * mqtt client
	 */
	private MQTT client = null;

	/**
	 * mqtt connection
	 */
	private org.fusesource.mqtt.client.CallbackConnection connection = null;

	/**
	 * AppId keyID
	 */
	private String appId = null;

	/**
	 * Schedules the periodic status check
	 */
	private TaskScheduler reconnector = null;

	/**
	 * Keyed by ConnectionApi.getAppId(); ConcurrentHashMap iterators are weakly consistent, so
	 * callbacks can iterate while listeners are added or removed.
	 */
	private ConcurrentHashMap<String, ConnectionApi> subscribers = null;

	/**
	 * Set once, inside synchronized(this) in removeSubscriber; afterwards onConnected and
	 * onDisconnected only log.
	 */
	private boolean destroyed = false;

	/**
	 * Written by the listener callbacks, and checked by createConnection before it creates a
	 * callback connection.
	 */
	private boolean connected = false;

	/**
	 * constructor with appKey
	 * 
	 * @param clientId
	 * @param appId
	 */
	public MqttConnection(String clientId, String appId) {
		Logger2.info("MQTTConnection  进入MQTTConnection，开始初始化");
		// With an empty id the object stays unconfigured: no map, scheduler, client or topics are
		// created.
		if (clientId == null || clientId.length() <= 0) {
			return;
		}

		if (appId == null || appId.length() <= 0) {
			return;
		}

		try {

			this.key = appId;
			this.clientId = clientId;
			// For example, clientId "abc" gives clientTopic "C/abc" and willTopic "S/WILL/abc".
			this.clientTopic = "C/" + this.clientId;
			this.willTopic = "S/WILL/" + this.clientId;
			this.willPayload = "{}";
			this.status = MQTTCON_STATUS_IDLE;

			// Per-instance key built from the current millis; subscribe callbacks compare against
			// it to tell the connection's own subscription from listener subscriptions.
			this.appId = "MQTTCONNECTION_APPID_" + System.currentTimeMillis();
			this.client = null;

			this.subscribers = new ConcurrentHashMap<String, ConnectionApi>();
			// Must exist before createConnection, which adds this object as a task first.
			this.reconnector = new TaskScheduler();

			this.createConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * create connection
	 */
	private void createConnection() {
		try {
			// Makes creation happen once per client; disconnect() nulls client.
			if (this.client != null) {
				return;
			}
			this.reconnector.addTask(this, this.retryInterval);

			// Moving from IDLE to CREATE stamps statusTime and connectStartTime and notifies
			// listeners of state 1.
			this.setStatus(MQTTCON_STATUS_CREATE);

			// Configure the mqtt client options
			this.client = new MQTT();
			// The key passed in as appId is used as the broker host.
			this.client.setHost(this.key);
			this.client.setClientId(this.clientId);

			this.client.setCleanSession(true);
			this.client.setKeepAlive((short) 180);
			this.client.setUserName("MQTT_USERNAME");
			this.client.setPassword("MQTT_PASSWORD");

			this.client.setWillTopic(this.willTopic);
			this.client.setWillMessage(this.willPayload);
			this.client.setWillQos(QoS.AT_MOST_ONCE);
			this.client.setWillRetain(false);
			this.client.setVersion("3.1.1");
			this.client.setUseLocalHost(false);

			this.client.setReconnectAttemptsMax(0L);
			this.client.setConnectAttemptsMax(0L);
			this.client.setReconnectDelay(1000000L);
			this.client.setReconnectDelayMax(3000000L);
			this.client.setReconnectBackOffMultiplier(1.0);
			this.client.setSendBufferSize(256 * 512);
			this.client.setReceiveBufferSize(256 * 512);
			this.client.setTrafficClass(8);
			this.client.setMaxReadRate(0);
			this.client.setMaxWriteRate(0);

			// The listener callbacks and the connect and subscribe callbacks run on this queue,
			// named after the client id.
			this.client.setDispatchQueue(org.fusesource.hawtdispatch.Dispatch
					.createQueue(this.clientId));

			if (this.getConnected()) {
				return;
			}
			this.connection = this.client.callbackConnection();
			Logger2.info("MQTTConnection mqtt 初始化成功   开启监听");
			// The listener is attached before connect() so that onConnected and onFailure reach
			// this object.
			this.connection.listener(this);

			this.connect();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * make the connection connect
	 */
	void connect() {
		// Only IDLE or CREATE may start a connect, so a repeated call during CONNECT1 to CONNECTED
		// does nothing.
		if (this.status != MQTTCON_STATUS_IDLE
				&& this.status != MQTTCON_STATUS_CREATE) {
			return;
		}
		this.setStatus(MQTTCON_STATUS_CONNECT1);

		Logger2.info("MQTTConnection mqtt准备连接!");
		this.connection.connect(new org.fusesource.mqtt.client.Callback<Void>() {
			@Override
			public void onSuccess(Void v) {
				// The result arrives in subscribe's callback and, because the key is appId, is
				// routed to handleTopicResult.
				subscribe(appId, clientTopic);
				Logger2.info("MQTTConnection mqtt连接成功  开始订阅   topic : " + clientTopic );
			}

			@Override
			public void onFailure(Throwable value) {
				Logger2.info("MQTTConnection mqtt连接失败");
			}
		});
	}

	/**
	 * disconnect connection
	 */
	public void disconnect() {
		try {
			if (this.client == null) {
				return;
			}
			// Setting IDLE first lets listeners receive state 0 before the teardown.
			this.setStatus(MQTTCON_STATUS_IDLE);

			if (this.client != null) {
				if (this.connection != null) {

					// Sends the will payload retained at QoS AT_MOST_ONCE with no completion
					// callback, before the disconnect request.
					this.connection.publish(this.willTopic,
							this.willPayload.getBytes(), QoS.AT_MOST_ONCE,
							true, null);
					Logger2.info("MQTTConnection mqtt 断开成功");
					this.connection.disconnect(new org.fusesource.mqtt.client.Callback<Void>() {
						@Override
						public void onSuccess(Void v) {
							Logger2.info("MQTTConnection mqtt 断开成功onSuccess");
						}

						@Override
						public void onFailure(Throwable value) {
							Logger2.info("MQTTConnection mqtt 断开失败onFailure");
						}
					});
					// Clearing connection and client makes publish a no-op and lets
					// createConnection build a new client.
					this.connection = null;
				}
				this.client = null;

				this.reconnector.removeTask(this);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * notify the status of library
	 */
	private void notifyStateChanged(int status) {
		// IDLE maps to 0, CREATE and CONNECT1 to CONNECT3 map to 1, CONNECTED maps to 2; any other
		// value gives -1 and is ignored.
		int converted_state = -1;

		switch (status) {
		case MQTTCON_STATUS_IDLE: {
			converted_state = 0;
		}
			break;

		case MQTTCON_STATUS_CREATE:
		case MQTTCON_STATUS_CONNECT1:
		case MQTTCON_STATUS_CONNECT2:
		case MQTTCON_STATUS_CONNECT3: {
			converted_state = 1;
		}
			break;
		case MQTTCON_STATUS_CONNECTED: {
			converted_state = 2;
		}
			break;

		}
		if (converted_state < 0) {
			return;
		}

		// Listeners hear only real changes; for example, CONNECT2 to CONNECT3 maps 1 to 1, so no
		// callback fires.
		if (converted_state == this.listenerState) {
			return;
		}

		this.listenerState = converted_state;
		for (Map.Entry<String, ConnectionApi> entry : this.subscribers.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			entry.getValue().onStateChanged(this.listenerState);
		}

	}

	/**
	 * A no-op for an unchanged status, so run()'s setStatus(this.status) neither restamps the time
	 * nor notifies.
	 */
	private void setStatus(int _status) {
		if (this.status == _status) {
			return;
		}
		// Get current time
		this.statusTime = System.currentTimeMillis();

		this.status = _status;
		// connectStartTime is set by the first non-connected status and reset to 0 on CONNECTED.
		if (this.connectStartTime == 0 && _status != MQTTCON_STATUS_CONNECTED) {
			this.connectStartTime = System.currentTimeMillis();
		}

		if (_status == MQTTCON_STATUS_CONNECTED) {
			// Reaching CONNECTED stops the scheduled status checks.
			this.reconnector.removeTask(this);
			this.connectStartTime = 0;
		}
		this.notifyStateChanged(_status);
	}

	/**
	 * For example, a status set at 1000 ms and checked at 21000 ms gives 20000 >= 20000, so it has
	 * timed out; a statusTime of 0 never times out.
	 */
	private boolean isTimedOut() {
		long now = System.currentTimeMillis();
		if (this.statusTime > 0
				&& (now - this.statusTime) >= this.activityTimeout) // 间隔时间超过直到请求超时
		{
			return true;
		}
		return false;
	}

	/**
	 * status check for connect
	 */
	@Override
	public void run() {
		try {
			this.setStatus(this.status);

			// CONNECTED and CREATE need no timeout handling.
			if (this.status == MQTTCON_STATUS_CONNECTED
					|| this.status == MQTTCON_STATUS_CREATE) {
				return;
			}

			switch (this.status) {
			// No connect callback within 20 s sends the status back to IDLE.
			case MQTTCON_STATUS_CONNECT1: {

				if (!this.isTimedOut()) {
					return;
				}
				this.setStatus(MQTTCON_STATUS_IDLE);
			}
				break;
			case MQTTCON_STATUS_CONNECT2: {
				// Changing status restamps statusTime, which starts the CONNECT3 timeout window.
				this.setStatus(MQTTCON_STATUS_CONNECT3);
				return;
			}
			// After the timeout it goes back to CONNECT2; with no break it falls into the IDLE
			// case, where the fresh statusTime makes isTimedOut false and returns.
			case MQTTCON_STATUS_CONNECT3: {
				if (!this.isTimedOut()) {
					return;
				}
				this.setStatus(MQTTCON_STATUS_CONNECT2);
			}
			case MQTTCON_STATUS_IDLE: {
				if (!this.isTimedOut()) {
					return;
				}
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When process subscribe result, this method will be called to change the
	 * status of topic.
	 * 
	 * @param Ok
	 *            is success
	 * @param topic
	 */
	public void handleTopicResult(boolean Ok, String topic) {

		if (topic == null) {
			return;
		}
		try {
			// Only results for clientTopic change the status; other topics are ignored here.
			if (!topic.equals(this.clientTopic)) {
				return;
			}

			// A failed subscription returns to CONNECT2, which run() cycles through CONNECT3 and
			// back.
			if (Ok) {
				this.setStatus(MQTTCON_STATUS_CONNECTED);
			} else {
				this.setStatus(MQTTCON_STATUS_CONNECT2);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected() {
		Logger2.info("MQTTConnection mqtt已经连接，_status=" + status);
		// Recorded before the destroyed check, so getConnected reflects the transport even after
		// destruction.
		connected = true;
		if (destroyed) {
			Logger2.info("MQTTConnection onConnected 已经销毁本实例");
			return;
		}
		Log.i("mqttTest", "已连接");
		this.setStatus(MQTTCON_STATUS_CONNECT2);
	}

	@Override
	public void onDisconnected() {

		Logger2.info("MQTTConnection mqtt失去连接");
		this.connected = false;
		if (destroyed) {
			Logger2.info("MQTTConnection onDisconnected 已经销毁本实例");
			return;
		}
		Log.i("mqttTest", "失去连接");
		// broadcastStatus sends 0 to every listener without updating listenerState;
		// setStatus(IDLE) may then notify 0 again if listenerState was not already 0.
		this.broadcastStatus(0);
		this.setStatus(MQTTCON_STATUS_IDLE);

	}

	@Override
	public void onFailure(Throwable throwable) {
		Logger2.info("MQTTConnection mqtt连接失败");
		this.broadcastStatus(0);
		// When already IDLE, a failure only broadcasts 0; otherwise the task is removed and added
		// again with retryInterval.
		if (this.status == MQTTCON_STATUS_IDLE) {
			return;
		}

		this.setStatus(MQTTCON_STATUS_IDLE);
		this.reconnector.removeTask(this);
		this.reconnector.addTask(this, retryInterval);

	}

	private void broadcastStatus(int s) {
		for (ConnectionApi api : this.subscribers.values()) {
			if (api == null) {
				continue;
			}
			api.onStateChanged(s);
		}

	}

	@Override
	public void onPublish(org.fusesource.hawtbuf.UTF8Buffer topic, org.fusesource.hawtbuf.Buffer body,
			Runnable ack) {
		Logger2.info("MQTTConnection mqtt监听中。。。。。");
		try {
			// The body is decoded with the platform default charset.
			String dat = new String(body.toByteArray());

			String t = topic.toString();
			if (TextUtils.isEmpty(t) == false) {
				// findMatchingKeys returns at most one key, the first listener reporting the
				// topic; when none matches, every listener gets the message.
				Set<String> ids = this.findMatchingKeys(t);
				if (ids != null && ids.size() > 0) {
					for (String id : ids) {
						ConnectionApi api = this.subscribers.get(id);
						if (api == null) {
							continue;
						}

						api.onMessage(t, dat);
					}
				} else {
					for (ConnectionApi api : this.subscribers.values()) {
						if (api == null) {
							continue;
						}

						api.onMessage(t, dat);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the message is acknowledged even when decoding or a listener
			// throws.
			ack.run();
		}

	}

	/**
	 * Publish message
	 * 
	 * @param key
	 * @param topic
	 * @param message
	 * @param qos
	 */
	public void publish(final String key, String topic, final String message,
			QoS qos) {
		try {
			// Before the connection exists or after disconnect(), nothing is sent and no status
			// callback fires.
			if (this.connection == null) {
				return;
			}

			if (topic == null || message == null || qos == null) {
				return;
			}

			// Messages are published retained; the listener is looked up by key at completion, so
			// one removed in the meantime gets no onStatus.
			this.connection.publish(topic, message.getBytes(), qos, true,
					new org.fusesource.mqtt.client.Callback<Void>() {
						@Override
						public void onSuccess(Void value) {
							ConnectionApi api = subscribers.get(key);
							if (api == null) {
								return;
							}
							if (api != null) {
								api.onStatus(true, message);
							}
						}

						@Override
						public void onFailure(Throwable value) {
							ConnectionApi api = subscribers.get(key);
							if (api == null) {
								return;
							}
							if (api != null) {
								api.onStatus(false, message);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void subscribe(String key, String topics) {
		try {

			String[] array = new String[1];
			array[0] = topics;
			this.subscribe(key, array);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Subscribe topic(s)
	 * 
	 * @param key
	 * @param topics
	 */
	public void subscribe(final String key, final String[] topics) {
		if (topics == null) {
			return;
		}

		try {
			List<org.fusesource.mqtt.client.Topic> filters = new ArrayList<org.fusesource.mqtt.client.Topic>();
			for (int i = 0; i < topics.length; i++) {
				// Null and empty topics are skipped; if none remain, no request is sent.
				if (topics[i] == null || topics[i].length() == 0) {
					continue;
				}
				// Every filter is requested at QoS AT_LEAST_ONCE.
				filters.add(new org.fusesource.mqtt.client.Topic(topics[i], QoS.AT_LEAST_ONCE));
				Logger2.info("MQTTConnection  topics: " + topics[i].toString());
			}
			if (filters.size() == 0) {
				return;
			}

			this.connection.subscribe(
					filters.toArray(new org.fusesource.mqtt.client.Topic[filters.size()]),
					new org.fusesource.mqtt.client.Callback<byte[]>() {
						@Override
						public void onSuccess(byte[] qoses) {
							Logger2.info("MQTTConnection  mqtt 订阅成功");

							// With a null key the request is still sent, but its result reaches no
							// one.
							if (key == null) {
								return;
							}
							// Results for the internal appId go to handleTopicResult per topic;
							// any other key gets onSubscribeResult with the original array,
							// including entries that were skipped.
							if (appId.equals(key)) {
								for (int i = 0; i < topics.length; i++) {
									if (topics[i] == null) {
										continue;
									}
									handleTopicResult(true, topics[i]);
								}
							} else {
								ConnectionApi api = subscribers.get(key);
								if (api == null) {
									return;
								}
								api.onSubscribeResult(true, topics);
							}
						}

						@Override
						public void onFailure(Throwable value) {
							Logger2.info("MQTTConnection  mqtt 订阅失败");
							if (key == null) {
								return;
							}

							if (appId.equals(key)) {
								for (int i = 0; i < topics.length; i++) {
									if (topics[i] == null) {
										continue;
									}
									handleTopicResult(false, topics[i]);
								}
							} else {
								ConnectionApi api = subscribers.get(key);
								if (api == null) {
									return;
								}
								api.onSubscribeResult(false, topics);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unsubscribe(String key, String topics) {
		try {
			String[] array = new String[1];
			array[0] = topics;
			this.unsubscribe(key, array);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unsubscribe topic(s)
	 * 
	 * @param key
	 * @param topics
	 */
	public void unsubscribe(final String key, final String[] topics) {
		try {
			if (topics == null || topics.length == 0) {
				return;
			}

			List<org.fusesource.hawtbuf.UTF8Buffer> filters = new ArrayList<org.fusesource.hawtbuf.UTF8Buffer>();
			for (int i = 0; i < topics.length; i++) {
				// The outcome is only logged; no listener is told whether unsubscribing worked.
				if (topics[i] == null || topics[i].length() == 0) {
					continue;
				}
				Logger2.info("MQTTConnection mqtt 反订阅topic=" + topics[i]);
				filters.add(org.fusesource.hawtbuf.UTF8Buffer.utf8(topics[i]));
			}

			this.connection.unsubscribe(
					filters.toArray(new org.fusesource.hawtbuf.UTF8Buffer[filters.size()]),
					new org.fusesource.mqtt.client.Callback<Void>() {
						@Override
						public void onSuccess(Void v) {

							Logger2.info("MQTTConnection mqtt 取消订阅成功");
						}

						@Override
						public void onFailure(Throwable value) {
							Logger2.info("MQTTConnection mqtt 取消订阅失败");
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * map the status of mqtt to the listener state
	 * 
	 * @param s
	 * @return
	 */
	private int mapStatus(int s) {
		// Unlike notifyStateChanged, CREATE maps to 0 here, so a listener added during CREATE is
		// told 0.
		int converted = -1;

		switch (s) {
		case MQTTCON_STATUS_CREATE:
		case MQTTCON_STATUS_IDLE: {
			converted = 0;
		}
			break;

		case MQTTCON_STATUS_CONNECT1:
		case MQTTCON_STATUS_CONNECT2:
		case MQTTCON_STATUS_CONNECT3: {
			converted = 1;
		}
			break;
		case MQTTCON_STATUS_CONNECTED: {
			converted = 2;
		}
			break;

		}
		return converted;
	}

	/**
	 * Registers a listener and tells it the current state.
	 * 
	 * @param api
	 */
	public void addSubscriber(ConnectionApi api) {
		if (api == null) {
			return;
		}

		try {
			// A listener whose id is already present replaces the earlier one.
			String key = api.getAppId();
			if (key == null) {
				return;
			}

			this.subscribers.put(key, api);

			// The new listener hears the current state directly; listenerState is left unchanged.
			int converted = this.mapStatus(this.status);
			if (converted >= 0) {
				api.onStateChanged(converted);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * find the key according to the Topic
	 * 
	 * @param topic
	 * @return
	 */
	private Set<String> findMatchingKeys(String topic) {
		Set<String> find = new HashSet<String>();
		try {
			// If the topic is null, it returns all the keys
			if (topic == null) {
				// ConcurrentHashMap extends AbstractMap, and keySet() returns a live view of the
				// map's keys rather than a copy.
				return ((AbstractMap<String, ConnectionApi>) this.subscribers).keySet();
			}

			for (ConnectionApi api : this.subscribers.values()) {
				if (api == null) {
					continue;
				}
				// Only the key of the first listener handling the topic is
				// returned.
				if (api.isSubscribed(topic)) {
					String key = api.getAppId();
					if (key == null) {
						continue;
					}

					// The first match ends the search, so the set holds at most one key.
					find.add(key);
					return find;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return find;
	}

	/**
	 * Removes a listener, unsubscribes the topics nobody else needs and closes
	 * the connection when the last listener is gone.
	 * 
	 * @param api
	 */
	public void removeSubscriber(ConnectionApi api) {
		try {
			if (this.subscribers == null) {
				return;
			}
			if (api == null) {
				return;
			}

			String key = api.getAppId();
			if (key == null) {
				return;
			}
			// Removing the listener first keeps its own key out of the later matches. For example,
			// with A and B both on topic T, removing A leaves B matching, so T stays subscribed;
			// removing B afterwards unsubscribes T.
			this.subscribers.remove(key); // remove from subscribers tables
			Set<String> topics = api.getSubscribedTopics();

			if (topics != null) {
				for (String topic : topics) {
					if (topic == null) {
						continue;
					}
					Set<String> sets = this.findMatchingKeys(topic);
					if (sets == null) {
						continue;
					}
					sets.remove(key);
					if (sets.size() > 0) {
						continue;
					}
					this.unsubscribe(key, topic);
				}
			}

			// The synchronized check of destroyed makes the disconnect and unregistering happen
			// once; afterwards ConnectionManager.getConnection(key) creates a fresh connection.
			if (this.subscribers.size() == 0) {
				synchronized (this) {
					if (this.destroyed == true) {
						return;
					}
					this.destroyed = true;
					this.disconnect();
					ConnectionManager.getInstance().removeConnection(this.key);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private boolean getConnected() {
		return this.connected;
	}

}
