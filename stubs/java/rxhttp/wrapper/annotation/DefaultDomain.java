// Small stand-in for RxHttp's @DefaultDomain annotation (library rxhttp, which no registry here serves).
// In the real library rxhttp-compiler reads it; this stand-in's RxHttp reads ApiConfig.baseUrl directly.
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the static String field that holds the base URL relative request paths are resolved against. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface DefaultDomain {
}
