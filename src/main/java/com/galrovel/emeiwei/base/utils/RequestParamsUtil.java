package com.galrovel.emeiwei.base.utils;

import com.alibaba.fastjson.JSON;
import com.galrovel.emeiwei.base.pojo.BaseResult;
import com.lidroid.xutils.http.RequestParams;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * Turns a bean into body parameters: one parameter per non-null field (named as the field),
 * its text value, and a list as its JSON array text. Fields of BaseResult are not sent.
 */
public class RequestParamsUtil {

    public static RequestParams addBodyParameter(Object bean) {
        RequestParams params = new RequestParams();
        if (bean == null) {
            return params;
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class && c != BaseResult.class;
             c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(bean);
                } catch (Exception e) {
                    LogControl.showD("RequestParamsUtil " + field.getName() + ": " + e);
                    continue;
                }
                if (value == null) {
                    continue;
                }
                String text = value instanceof Collection ? JSON.toJSONString(value) : String.valueOf(value);
                params.addBodyParameter(field.getName(), text);
            }
        }
        return params;
    }
}
