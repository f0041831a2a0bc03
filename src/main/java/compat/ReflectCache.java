package compat;

import java.lang.reflect.Method;

/** Methods looked up once by reflection: the extended form (three arguments) where there is one, else the base form. */
public final class ReflectCache {
    public static Method extendedMethod;
    public static Method baseMethod;
}
