package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 序列化 标记
 *
 * @Target( ) 用来约束注解的使用范围，取值在 ElementType 的枚举值中
 * ElementType.FIELD, FIELD用于描述域 即类成员变量。
 *
 * @Retention( ) 表示，注解保留的时长，生命周期
 */
@Documented // 表明这个注释是由 javadoc记录的
@Retention( RetentionPolicy.RUNTIME ) // 注释保留到运行时
@Target( ElementType.FIELD ) // 使用范围
public @interface SerializeFlags {
    boolean serialize() default true; // 序列化，是否启用

    boolean deserialize() default true; // 反序列化，是否启用
}
