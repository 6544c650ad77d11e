/*
 * Wraps one private SharedPreferences file with static typed getters and setters, opening the file
 * by name on each call. put chooses the editor method from the runtime type of the value and saves
 * through SharedPreferencesCompat, which calls apply when it can find it and commit otherwise.
 * Most methods reach the file through UnityApplication.mInstance; clear, contains and getAll take
 * a Context instead. The single-key getters catch exceptions and return their default, so a key
 * stored under a different type reads back as the default.
 */
package com.evrovex;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "place_siege";

    /**
     * 保存数据的方法,根据传入的值的类型判断是何数据类型
     */
    public static void put(String key, Object value) {
        // A null key is stored under "" and a null value as an empty string, so the editor
        // receives neither a null key nor a null value from here.
        if (key == null) {
            key = "";
        }
        if (value == null) {
            value = "";
        }
        SharedPreferences sp = UnityApplication.mInstance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Types are checked in order. Any other type, such as Double, is saved as its toString()
        // and must be read back as a string; for example, put("k", 2.5d) stores "2.5".
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }

    public static String getString(String key) {
        // A missing key reads as "".
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        try {
            SharedPreferences sp = UnityApplication.mInstance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getString(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            SharedPreferences sp = UnityApplication.mInstance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getBoolean(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public static long getLong(String key) {
        try {
            SharedPreferences sp = UnityApplication.mInstance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            // A missing key and a key of another type both read as 0, so a stored 0 cannot be told
            // apart from no value.
            return sp.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getInt(String key) {
        try {
            SharedPreferences sp = UnityApplication.mInstance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            return sp.getInt(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static void putDouble(String key, double value) {
        // SharedPreferences has no double type, so the value goes in as a string; for example, 0.1
        // becomes "0.1" and getDouble parses it back.
        put(key, value + "");
    }

    public static double getDouble(String key) {
        try {
            // A missing key gives "0", which parses to 0.0; a non-numeric string throws
            // NumberFormatException, which is caught and gives 0.
            return Double.parseDouble(getString(key, "0"));
        } catch (Exception e) {
            e.printStackTrace();
            return 0d;
        }
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        try {
            SharedPreferences sp = UnityApplication.mInstance.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            SharedPreferencesCompat.apply(editor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除所有数据
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the file, including the stored device ID and the isAgree flag
        // written by other classes.
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否已经存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     * 反射查找apply的方法
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once, when the nested class is first used; it is null if Editor has no public
         * apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {

            }
            return null;
        }

        /**
         * Calls apply when it was found and the call succeeds. If lookup failed or invoking it
         * throws one of the caught exceptions, it falls back to commit. apply returns at once and
         * writes to disk in the background, while commit blocks until the write is done.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
            editor.commit();
        }
    }

}
