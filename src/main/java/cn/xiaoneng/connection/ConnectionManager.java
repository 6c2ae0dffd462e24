package cn.xiaoneng.connection;

import java.util.HashMap;
import java.util.Map;

/**
 * Connection Manager, mqtt 长连接接口单例
 */
public class ConnectionManager {

	/**
	 * The instance of ConnectionsManager
	 */
	private static ConnectionManager instance;

	/**
	 * The set of mqtt connections
	 */
	private Map<String, MqttConnection> connections = null;
	/**
	 * The client id passed to every connection
	 */
	private String clientId = null;

	/**
	 * The application key
	 */
	private String appKey = null;

	private boolean initialized = false;

	private ConnectionManager() {
		this.connections = new HashMap<String, MqttConnection>();
		this.clientId = null;
		this.appKey = null;

	}

	/**
	 * Get the only instance of the ConnectionManager.
	 * 
	 * @return
	 */
	public static ConnectionManager getInstance() {
		// Lazy creation without synchronization; only single-threaded callers get exactly one
		// instance.
		if (instance == null) {
			instance = new ConnectionManager();

		}
		return instance;
	}

	public void init(String cppID, String key) {
		try {
			if (key == null || key.length() <= 0) {
				return;
			}

			if (cppID == null || cppID.length() <= 0) {
				return;
			}

			this.appKey = key;

			this.clientId = cppID;

			this.initialized = true;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Get the connection by the key of application.
	 * <p>
	 * A new connection will be created if there is no connection to the key has
	 * been created
	 * 
	 * @param id
	 * @return
	 */
	public MqttConnection getConnection(String id) {
		try {
			// Before init succeeds with non-empty values, no connection is ever created and null
			// is returned.
			if (this.initialized == false) {
				return null;
			}

			if (id == null || id.length() <= 0) {
				return null;
			}

			MqttConnection connection = this.connections.get(id);

			if (connection == null) {
				// Every connection shares the clientId given to init, so its client topic and will
				// topic are the same across keys.
				connection = new MqttConnection(this.clientId, id);
				this.connections.put(id, connection);

			}
			return connection;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void removeConnection(String key) {
		try {

			if (key == null || key.length() <= 0) {
				return;
			}

			if (this.connections.containsKey(key) == false) {
				return;
			}

			this.connections.remove(key);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
