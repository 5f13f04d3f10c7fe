/*
 * Wraps Gson to convert between objects and JSON, mapping camelCase fields to snake_case keys
 * (userName to user_name) on every call. Each call builds a new Gson instance. Failures are
 * swallowed: toJson gives null, parseList gives null, and parseObject falls back to a newly
 * constructed instance.
 */
package com.cylerix.android.keepsafe.util

import android.text.TextUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class JsonUtil {

    companion object {
        fun toJson(ob: Any): String? {
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = builder.create()
            var json: String? = null
            try {
                json = gson.toJson(ob)
            } catch (e: Throwable) {
            }
            return json
        }

        fun <T> parseList(type: Class<T>, content: String): ArrayList<T>? {
            if (TextUtils.isEmpty(content)) {
                // An empty string gives an empty list, whereas a parse failure below gives null.
                return ArrayList<T>()
            }

            // 创建Gson实例，并设置字段名字的映射
            val builder = GsonBuilder()
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = builder.create()
            // 解析出List<Entity>形式的Type类型
            val listType = object : ParameterizedType {
                override fun getActualTypeArguments(): Array<Type> {
                    return arrayOf<Type>(type)
                }

                override fun getRawType(): Type {
                    return ArrayList::class.java
                }

                override fun getOwnerType(): Type? {
                    return null
                }
            }
            // Logs the whole input string at info level.
            LogUtil.logInfo("JsonUtil", "content为:$content，listType为$listType")
            var r: ArrayList<T>? = null
            try {
                r = gson.fromJson<ArrayList<T>>(content, listType) as ArrayList<T>
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return r
        }

        fun <T> parseObject(type: Class<T>, jsonstring: String): T? {
            val builder = GsonBuilder()
            // 字段名字的映射
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            val gson = builder.create()
            var entity: T? = null
            try {
                entity = gson.fromJson<T>(jsonstring, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (entity == null) {
                // Reached when parsing fails or yields null. It needs a public no-argument
                // constructor, otherwise getConstructor throws.
                entity = type.getConstructor().newInstance()
            }
            return entity
        }
    }

}
