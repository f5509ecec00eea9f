package com.galdelia.android;

import java.lang.reflect.Method;

/**
 * Reflective invoke, for services that may be missing at run time.
 */
public class Reflector
{
    // Calls a method of the target; with no arguments the method takes none
    public static Object call(Object target, String methodName, Object[] args) throws Exception
    {
        Class[] types = new Class[(args == null) ? 0 : args.length];

        for (int i = 0; i < types.length; i++) {
            types[i] = args[i].getClass();
        }

        return call(target, methodName, types, args);
    }

    // Calls a method of the target with the given parameter types
    public static Object call(Object target, String methodName, Class[] types, Object... args)
            throws Exception
    {
        Method method = target.getClass().getMethod(methodName, types);

        // A public method of a class that is not public still needs this
        method.setAccessible(true);

        return method.invoke(target, args);
    }

    // Calls a static method of the named class
    public static Object call(String className, String methodName, Class[] types, Object[] args)
            throws Exception
    {
        return Class.forName(className).getMethod(methodName, types).invoke(null, args);
    }
}
