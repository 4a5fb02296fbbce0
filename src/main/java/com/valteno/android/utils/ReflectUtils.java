package com.valteno.android.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Reflection utilities.
 */
public final class ReflectUtils {
   
    public static String resolveClassName(String className) {
        // className must not be null. Names starting with "com." are used as is. Any other name is
        // looked up as a string resource whose value is the class name.
        return
    		className.startsWith("com.") ?
				className : AppResources.getStringByName(className);
    }
   
    public static Class<?> loadClass(String className) {
        Class<?> retval = null;
        
        String resolved = resolveClassName(className);
        try {
            // An unknown class gives null rather than an exception.
            retval = Class.forName(resolved);
        } catch (ClassNotFoundException e) {
        }
        
        return retval;
    }
   
    public static Constructor<?> getNoArgConstructor(String className) {
        Constructor<?> retval = null;
       
        Class<?> clazz = loadClass(className);
        if(clazz != null) {
            try {
                // getConstructor finds only a public no-argument constructor. Anything else gives
                // null.
                retval = clazz.getConstructor();
            } catch (NoSuchMethodException e) {
            }
        }
       
        return retval;
    }
   
    public static Object newInstance(String className) {
        Object retval = null;
       
        Constructor<?> ctor = getNoArgConstructor(className);
        if(ctor != null) {
            // Every reflective failure is logged and turned into null.
            try {
                retval = ctor.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
                retval = null;
            } catch (IllegalAccessException e) {
            	e.printStackTrace();
                retval = null;
            } catch (IllegalArgumentException e) {
            	e.printStackTrace();
                retval = null;
            } catch (InvocationTargetException e) {
            	e.printStackTrace();
                retval = null;
            }
        }
       
        return retval;
    }
   
    // Predicates

    public static interface Matcher {
        public boolean matches(Object apple);
    }

    /**
     * Checks whether two object references match. Returns true if both
     * references are the same instance (or both null), or if the candidate is
     * an instance of the given type and the matcher accepts it.
     * @param apple - first object to check. Need not be the same type as candidate.
     * @param candidate - second object to check. Need not be the same
     * type as apple.
     * @param type - type the candidate must be an instance of. Not null.
     * @param matcher - matcher the candidate is passed to, possibly null.
     * @return true if both objects are the same instance or the matcher accepts
     * the candidate, false otherwise.
     */
    public static boolean isMatch(
            Object apple, Object candidate, Class<?> type, Matcher matcher) {
        // apple only takes part in the identity test and is never passed to the matcher. With a
        // null matcher, only identical references match. type must not be null when candidate is
        // not null.
        boolean retval = false;

        // Test same reference or both null
        if(apple == candidate) {
            retval = true;
        }
        // Instance types equal
        else if(candidate != null && type.isInstance(candidate)) {
            if(matcher != null) {
                retval = matcher.matches(candidate);
            }
        }

        return retval;
    }

}
