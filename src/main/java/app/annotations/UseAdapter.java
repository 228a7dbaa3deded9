package app.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Target( ) 指定注解使用范围：类型, 成员变量
 *
 * @Retention( ) 指定注解生命周期，参数为 RUNTIME（运行时）
 */
@Target( { ElementType.TYPE, ElementType.FIELD } )
@Retention( RetentionPolicy.RUNTIME )
public @interface UseAdapter {

    /**
     * 指定 适配器，是否 空值安全
     */
    Class<?> value();

    boolean nullSafe() default true;
}
