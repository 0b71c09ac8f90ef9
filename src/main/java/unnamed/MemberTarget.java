package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Can be applied to a method parameter, field or method.
 */
@Target({ElementType.PARAMETER, ElementType.METHOD, ElementType.FIELD})
public @interface MemberTarget {}
