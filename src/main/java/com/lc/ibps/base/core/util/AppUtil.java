/*
 * A Spring bean that stores the ApplicationContext in a static field when the container
 * initialises it, so static code can then look up beans and environment properties.
 */
package com.lc.ibps.base.core.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * <pre>
 * Spring上下文工具类：取bean和配置属性
 * </pre>
 */
@Component
public class AppUtil implements ApplicationContextAware {

    /**
     * Null until Spring calls setApplicationContext, so any lookup before that throws
     * NullPointerException.
     */
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> beanClass) {
        return context.getBean(beanClass);
    }

    public static Object getBean(String beanName) {
        return context.getBean(beanName);
    }

    /**
     * @param key          属性名
     * @param type         属性类型
     * @param defaultValue 未配置时的默认值
     * @return 属性值
     */
    public static <T> T getProperty(String key, Class<T> type, T defaultValue) {
        // Resolves the key through the Spring Environment and converts it to type; defaultValue is
        // returned when the key is absent.
        return context.getEnvironment().getProperty(key, type, defaultValue);
    }
}
