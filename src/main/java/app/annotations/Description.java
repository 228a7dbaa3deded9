/*
 * Runtime-retained, javadoc-documented annotation for fields and methods that carries a required
 * text value and an optional list of alternate strings, empty unless given.
 */
package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注释，描述注解
 */
@Documented // 表明这个注释是由 javadoc记录的
@Retention( RetentionPolicy.RUNTIME ) // 注释保留到运行时
@Target( { ElementType.FIELD, ElementType.METHOD } ) // 使用范围
public @interface Description {

    String[] alternate() default {};

    String value();

}
