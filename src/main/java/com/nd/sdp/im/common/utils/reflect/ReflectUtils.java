/*
 * Creates objects, reads and writes fields and resolves generic type arguments through reflection,
 * printing caught reflective failures and returning null or false. Construction uses either a
 * no-argument constructor or the first declared constructor whose parameters accept the runtime
 * classes of the given arguments. Field lookup climbs from the object's runtime class through its
 * superclasses, stopping before Object, so subclass fields are found first. getTypicalClass feeds
 * createTypicalInstance.
 */
package com.nd.sdp.im.common.utils.reflect;

import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class ReflectUtils {

	/**
	 * Uses the runtime class of target, not its declared type, so a subclass instance yields a new
	 * instance of that subclass; the class needs an accessible no-argument constructor.
	 */
	public static <T> T createNoArgumentInstance(T target) {

		if (null != target) {
			Class<? extends Object> cls = target.getClass();

			try {
				return (T) cls.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static <T> T createNoArgumentInstanceFromClass(Class<T> cls) {

		if (null != cls) {
			try {
				// setAccessible lets a private no-argument constructor be used; Class.newInstance
				// is tried only when none is declared.
				Constructor<T> constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				
				return constructor.newInstance();
			} catch (NoSuchMethodException e1) {
				try {
					return cls.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static <T> T createByConstructor(T target, Object... args) {

		if (null != target) {
			Class cls = target.getClass();

			try {
				Constructor<T> constructor;
				// With arguments, the first constructor of equal arity in getDeclaredConstructors
				// order whose parameters accept every argument is used.
				if (null != args && args.length > 0) {
					int argsLength = args.length;
					Constructor[] constructors = cls.getDeclaredConstructors();
					for (Constructor cts : constructors) {
						Class<?>[] ctsParams = cts.getParameterTypes();
						if (ctsParams.length != argsLength)
							continue;

						boolean match = true;
						for (int i = 0; i < argsLength; i++) {
							// Each argument must be non-null because its class is read here, and a
							// boxed Integer does not match a primitive int parameter.
							if (!isChild(args[i].getClass(), ctsParams[i])) {
								match = false;
								break;
							}
						}
						if (match) {
							cts.setAccessible(true);
							return (T) cts.newInstance(args);
						}
					}
					// No matching constructor becomes an InstantiationException, which the catch
					// below turns into a null return.
					throw new InstantiationException("parameter not match");
				} else {
					constructor = cls.getDeclaredConstructor();
					constructor.setAccessible(true);
				}

				return constructor.newInstance();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static <T> T createByConstructor(Class<T> cls, Object... args) {

		if (null != cls) {
			try {
				Constructor<T> constructor;
				if (null != args && args.length > 0) {
					int argsLength = args.length;
					Constructor[] constructors = cls.getDeclaredConstructors();
					for (Constructor cts : constructors) {
						Class<?>[] ctsParams = cts.getParameterTypes();
						if (ctsParams.length != argsLength)
							continue;

						boolean match = true;
						for (int i = 0; i < argsLength; i++) {
							Class arg = args[i].getClass();
							if (!ctsParams[i].isAssignableFrom(arg)) {
								match = false;
								break;
							}
						}
						if (match) {
							cts.setAccessible(true);
							return (T) cts.newInstance(args);
						}
					}
					throw new InstantiationException("parameter not match");
				} else {
					constructor = cls.getDeclaredConstructor();
					constructor.setAccessible(true);
				}

				return constructor.newInstance();
			} catch (NoSuchMethodException e1) {
				e1.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * True when parCls equals cls or is a supertype or interface of it; an Object argument class
	 * matches only an Object parameter.
	 */
	public static boolean isChild(Class cls, Class parCls) {

		if (cls == parCls) {
			return true;
		}

		if (cls == Object.class) {
			return false;
		}

		return parCls.isAssignableFrom(cls);
	}

	/**
	 * The result is cast unchecked, so a type mismatch surfaces only where the caller assigns it.
	 */
	public static <T> T createInstanceByName(String className) {

		if (null != className) {
			Class<?> cls;
			try {
				cls = Class.forName(className);

				return (T) cls.newInstance();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		return null;
	}

	public static <T> T getFieldByType(Object target, Class<T> cls) {

		if (null == target || null == cls) {
			return null;
		}

		Class tCls = target.getClass();
		// Matches the field's exact declared type, so fields typed as a supertype or subtype of
		// cls are skipped; among several fields of that type, the unspecified getDeclaredFields
		// order decides.
		while (tCls != Object.class) {
			Field[] fields = tCls.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				if (field.getType() == cls) {
					try {
						return (T) field.get(target);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				}
			}

			tCls = tCls.getSuperclass();
		}

		return null;
	}

	public static boolean setValue(Object target, String name, Object value) {
		if (null == target || TextUtils.isEmpty(name)) {
			return false;
		}
		Class tCls = target.getClass();
		while (tCls != Object.class) {
			Field[] fields = tCls.getDeclaredFields();
			// A subclass field shadows a same-named superclass field, and a value of the wrong
			// type makes field.set throw IllegalArgumentException, which is not caught.
			for (Field field : fields) {
				if (field.getName().equals(name)) {
					try {
						field.setAccessible(true);
						field.set(target, value);
						
						return true;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (ClassCastException e) {
						e.printStackTrace();
					}
				}
			}

			tCls = tCls.getSuperclass();
		}

		return false;
	}

	// Walks up the hierarchy to the first generic superclass and returns its first type argument
	public static <T> Class<T> getTypicalClass(Class cls) {
		Class mCls = cls;
		Type type = mCls.getGenericSuperclass();
		// getGenericSuperclass gives a plain Class when the superclass has no type arguments: for
		// C extends A and A extends B<String>, A is skipped and String is returned.
		while (type instanceof Class) {
			mCls = mCls.getSuperclass();
			type = mCls.getGenericSuperclass();
			if (mCls == Object.class) {
				break;
			}
		}

		ParameterizedType pt = (ParameterizedType) type;
		// The first type argument must be a concrete class; a type variable or a nested generic
		// type fails this cast.
		return (Class<T>) pt.getActualTypeArguments()[0];
	}

	public static <T> T createTypicalInstance(Class cls) {
		Class<T> cls1 = getTypicalClass(cls);

		try {
			return cls1.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return null;
	}
}
