/*
 * Resolves a dotted "class.method" string to a Java method and calls it by reflection, passing the
 * stored Context and an optional JSONObject. A singleton caches, for each class, one target object
 * and the public methods that carry a given annotation. The target comes from a factory method or
 * from the no-argument constructor, and methods are keyed by name plus parameter simple names.
 * Cache entries are held through weak references, so they can vanish and are then rebuilt on a
 * later call.
 */
package com.nd.smartcan.commons.util.language;

import android.content.Context;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * AppFactory Class and Method Map
 */
public class ClassMap {

	private Context mContext = null;
	/**
	 * Keys are full class names. Once invokeMethod returns, nothing else holds the ClassInfo
	 * strongly, so any garbage collection may clear an entry.
	 */
	private HashMap<String, WeakReference<ClassInfo>> mObjectMap = new HashMap<String, WeakReference<ClassInfo>>();
	private static volatile ClassMap mInstance = null;

	
	private class ClassInfo {
		/**
		 * Because methods are keyed by getMethodKey, overloads with different parameter lists stay
		 * apart, and a later method with the same key replaces an earlier one.
		 */
		private HashMap<String, Method> methodMap = new HashMap<String, Method>();
		Object instance = null;

		public ClassInfo() {
		}

		public Method getMethod(String methodName, Class<?>[] parameterTypes) {
			return methodMap.get(getMethodKey(methodName, parameterTypes));
		}

		public void addMethod(String methodName, Method method) {
			Class<?>[] parameterTypes = method.getParameterTypes();
			String methodKey = getMethodKey(methodName, parameterTypes);

			methodMap.put(methodKey, method);
		}

		private String getMethodKey(String methodName, Class<?>[] parameterTypes) {
			String result = methodName;

			for(Class<?> classClass : parameterTypes){
				// E.g. "open" taking (Context, JSONObject) gives "open,Context,JSONObject". Simple
				// names are used, so classes in different packages with the same simple name
				// produce the same key.
				result += "," + classClass.getSimpleName();
			}

			return result;
		}
	}

	private ClassMap(Context context) {
		this.mContext = context;
	}


	/**
	 * Get the ClassMap Object(单例模式)
	 * @param context
	 * @return
	 */
	public static ClassMap getInstance(Context context) {
		// Double-checked locking on the volatile field means only the Context from the first call
		// is kept, and later Context arguments are ignored.
		if (mInstance == null) {
			synchronized (ClassMap.class) {
				if (mInstance == null) {
					mInstance = new ClassMap(context);
				}
			}
		}

		return mInstance;
	}

	/**
	 * 根据类名，从类型对象集合中取出类型实例对象
	 * @param className 类型名称
	 * @return 返回类型实例
	 */
	private ClassInfo getCachedClassInfo(String className) {
		WeakReference<ClassInfo> classInfoRef = mObjectMap.get(className);
		if (classInfoRef != null) {
			ClassInfo classInfo = classInfoRef.get();
			// A cleared reference is removed from the map, and null is returned so the caller
			// rebuilds the entry.
			if (classInfo != null)
				return classInfo;

			/**移除已经被回收的元素**/
			mObjectMap.remove(className);
		}

		return null;
	}

	/**
	 * 根据类名取得Class对象
	 * @param className 类型名称
	 * @return 类
	 */
	private Class<?> getClass(String className) {
		Class<?> cls = null;
		try {
			cls = Class.forName(className);
			return cls;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Get class Instance
	 *
	 * @return instance
	 */
	private Object getClassIntance(Class<?> clazz) {

		Object object = null;
		try {
			// Get the class instance
			object = clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return object;
	}
	
	/**
	 * 默认通过getInstance方法获取类的实例，再调用fullName对应的方法
	 * 如果需要调用其他，参考invokeMethod(String fullName, JSONObject object, 
	 * String instanceName, Class annotation)方法
	 * 
	 * @param fullName 类名
	 */
	public Object invokeMethod(String fullName, JSONObject object, Class annotation) {
		return invokeMethod(fullName, object, "getInstance", annotation);
	}

	/**
	 * @param fullName 类名
	 */
	public Object invokeMethod(String fullName, JSONObject object, String instanceName, Class annotation) {

		// 如果全名为空, 返回为空
		if(fullName == null || fullName.length() == 0){
			return null;
		}

		String[] splitData = new String[2];

		// 切分出方法名和类名
		int dotIndex = fullName.lastIndexOf(".");
		// The split is at the last dot, so "com.a.Foo.bar" gives class "com.a.Foo" and method
		// "bar"; a name with no dot, or whose only dot comes first, leaves splitData[0] null and
		// returns null.
		if(dotIndex > 0){
			splitData[0] = fullName.substring(0, dotIndex);
			splitData[1] = fullName.substring(dotIndex + 1);
		}

		// 如果没有切分出类名, 返回为空
		if(splitData[0] == null){
			return null;
		}

		String classFullName = splitData[0];
		String methodName = splitData[1];


		ClassInfo classInfo = getCachedClassInfo(classFullName);

		if (classInfo == null) {
			classInfo = new ClassInfo();

			Class<?> classClass = getClass(classFullName);
			if(classClass == null) {
				return null;
			}

			Method getInstanceMethod = ReflectHelper.getMethod(classClass, instanceName);
			// When a method named instanceName is found, it is invoked with the Class object as
			// its target. Otherwise the no-argument constructor is tried, and if that fails the
			// instance stays null.
			classInfo.instance = getInstanceMethod == null ? getClassIntance(classClass) : ReflectHelper.invoke(getInstanceMethod, classClass);


			// getMethods lists public methods, inherited ones included, and only those carrying
			// the annotation become callable.
			for (Method m : classClass.getMethods()) {
				Annotation methodAnnotation = m.getAnnotation(annotation);
				if (methodAnnotation != null)
					classInfo.addMethod(m.getName(), m);

			}

			// The entry is cached even when the instance is null or no method matched, and later
			// calls reuse it for as long as it stays reachable.
			mObjectMap.put(classFullName, new WeakReference<ClassInfo>(classInfo));

		}
		// The lookup signature is (Context) without a JSON object and (Context, JSONObject) with
		// one, so a target method must declare exactly that parameter list.
		Class<?>[] parameterTypes = object == null ? new Class<?>[1] : new Class<?>[2];
		parameterTypes[0] = Context.class;

		// 如果object不为空
		if(object != null){
			parameterTypes[1] = JSONObject.class;
		}

		// 获取对应参数类型的方法
		Method method = classInfo.getMethod(methodName, parameterTypes);

		// method 为空, 就返回
		if (method == null) {
			return null;
		}

		if(object == null){
			return mContext != null ? ReflectHelper.invoke(method, classInfo.instance, mContext) : ReflectHelper.invoke(method, classInfo.instance);
		} else {
			return mContext != null ? ReflectHelper.invoke(method, classInfo.instance, mContext, object) : ReflectHelper.invoke(method, classInfo.instance, object);
		}

	}

	

}
