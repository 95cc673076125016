/*
 * Reads Android system properties by calling the hidden android.os.SystemProperties.get method
 * through reflection. The method is looked up once when the class loads, and any failure to find
 * or invoke it ends in the caller's default value.
 */
package qsbk.app.core.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertyReader {

	/**
	 * Resolved once at class load; if the class or method is not found this stays null.
	 */
	private static Method getStringProperty = getMethod(getClass("android.os.SystemProperties"));

	private static Class getClass(String name){
		Class cls = null;
		try{
			cls = Class.forName(name);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			try {
				// Second attempt through the system class loader after Class.forName fails.
				cls = ClassLoader.getSystemClassLoader().loadClass(name); //备用
			} catch (ClassNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		return cls;
	}

	private static Method getMethod(Class cls){
		Method method = null;
		try {
			// A null class throws here and is caught, leaving the method null.
			method = cls.getMethod("get", String.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return method;
	}

	public static String get(String name,String defValue){

		String value = defValue;
		try {
			// A null method makes invoke throw, which falls through to returning defValue. An
			// empty string is returned as is rather than being replaced by the default.
			value = (String) getStringProperty.invoke(null, name);
			if(!TextUtils.isEmpty(value)){
				value = value.trim();
			}
			return value;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return value;
	}

	public static String get(String name){
		return get(name, null);
	}
}
