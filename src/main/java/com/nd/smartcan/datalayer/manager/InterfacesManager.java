/*
 * Keeps a process-wide map from names to any objects. putInterface on the lazily created singleton
 * stores an entry, and the static getInterface and getSdk both read the same map.
 */
package com.nd.smartcan.datalayer.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 * @ignore
 *
 */
public class InterfacesManager {
	private volatile static InterfacesManager interfacesManager;
	/**
	 * The map is static, so every instance shares it. Storing a name again replaces the object
	 * held under it, and a name never stored reads as null.
	 */
	public static Map<String, Object> interfaces = new HashMap<String, Object>();
	public static Object getInterface(String name){
		return interfaces.get(name);
	}
	
	public static Object getSdk(String name){
		return interfaces.get(name);
	}
	/**
	 * 获取共享管理器
	 */
	public static InterfacesManager getInstance() {
		if (interfacesManager == null) {
			synchronized (InterfacesManager.class) {
				if (interfacesManager == null) {
					interfacesManager = new InterfacesManager();
				}
			}
		}
		return interfacesManager;
	}
	public void putInterface(String name,Object interf){
		interfaces.put(name, interf);
	}
}
