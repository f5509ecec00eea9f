/*
 * Finds a resource id by reflection. It loads the class named by the package plus a resolved
 * suffix, picks the nested class whose name part after a resolved separator equals type, and reads
 * the static int field called name. Caught failures are printed and leave the result 0, as does a
 * type with no matching nested class.
 */
package com.calvonia.adplugincore;

import com.solbevio.puzzlegame.dnmquest.StringResolver;

public class ResourceHelper {
	@SuppressWarnings("unchecked")
	public static int getResourceId(String packageName,String type,String name) {
		Class typeClass = null;
		int id = 0;
		try {
			Class<?> clazz=Class.forName(packageName+StringResolver.resolve("AAAAAtZX"));
			
			Class<?>[] classes=clazz.getClasses();
			for (int n=0; n<classes.length; n++) {
				if (classes[n].getName().split(StringResolver.resolve("AAAAAqQh"))[1]
						.equals(type)) {
					typeClass = classes[n];
					break;
				}
			}
			if (typeClass != null)
				id = typeClass.getField(name).getInt(typeClass);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return id;
	}

}
